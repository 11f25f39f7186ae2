package app.task;

import static app.task.RecurringTask.matchesWindow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

/** Rules: RecurringTask.matchesWindow (the list filters) and isDueInWindow. */
class RecurringTaskRulesTest {

    private static final Date WS = new GregorianCalendar(2026, 2, 10).getTime(); // the window starts at midnight

    private static Date h(int hours) {
        return new Date(WS.getTime() + hours * 3600000L);
    }

    /** A task with the status (day code), start, due and on-hold-until (pattern end) dates. */
    private static RecurringTask task(int status, Date start, Date due, Date hold) {
        return new RecurringTask(1, 1, 1, 2, 0, "", "T", status, 0, 1, start, due, 0, "", "", 0, null, null, 0, 0, hold,
                0, 0, 0, null, 0);
    }

    @Test
    void matchesWindowByPeriod() {
        assertTrue(matchesWindow(-1, WS, 0, h(10), null, null));      // started within the day
        assertFalse(matchesWindow(-1, WS, 0, h(24), null, null));     // starts tomorrow
        assertTrue(matchesWindow(-1, WS, 4, h(-48), h(-24), null));   // -1 ignores the end
        assertFalse(matchesWindow(0, WS, 0, h(-48), h(-24), null));   // active: ended before the window
        assertFalse(matchesWindow(0, WS, 1, h(-1), null, null));      // completed is not active
        assertTrue(matchesWindow(2, WS, 2, h(48), null, h(72)));      // active + on hold: start and hold ignored
        assertFalse(matchesWindow(0, WS, 0, h(-1), null, h(48)));     // on hold past today
        assertTrue(matchesWindow(0, WS, 0, h(-1), null, h(-1)));      // hold over
        assertTrue(matchesWindow(0, null, 0, h(100), null, null));    // no window
        assertTrue(matchesWindow(1, WS, 3, null, null, null));        // all
        assertTrue(matchesWindow(3, WS, 0, null, h(24 * 6), null));   // due within 7 days
        assertFalse(matchesWindow(3, WS, 0, null, h(24 * 8), null));
        assertFalse(matchesWindow(3, WS, 1, null, h(24), null));
        assertTrue(matchesWindow(4, WS, 0, null, h(-1), null));       // overdue
        assertFalse(matchesWindow(4, WS, 0, null, h(1), null));
        assertTrue(matchesWindow(5, WS, 1, null, null, null));        // completed
        assertFalse(matchesWindow(5, WS, 0, null, null, null));
        assertFalse(matchesWindow(6, WS, 0, null, null, null));
    }

    @Test
    void isDueInWindowByPeriodAndDueDate() {
        assertTrue(task(0, h(10), null, null).isDueInWindow(0, false, false, false, WS));
        assertFalse(task(0, null, null, null).isDueInWindow(0, false, false, false, WS));
        assertFalse(task(1, h(10), null, null).isDueInWindow(0, false, false, false, WS));
        assertTrue(task(1, h(10), null, null).isDueInWindow(0, false, false, true, WS));   // noRecurrence: day code ignored
        assertFalse(task(0, h(-240), h(120), null).isDueInWindow(1, false, false, false, WS)); // due in 5 days
        assertTrue(task(0, h(-240), h(120), null).isDueInWindow(1, true, false, false, WS));   // ... within the 6 days before
        assertTrue(task(0, h(72), h(12), null).isDueInWindow(2, false, false, false, WS));     // not started, due today
        assertFalse(task(0, h(72), h(120), null).isDueInWindow(2, false, false, false, WS));
        assertTrue(task(0, h(-5), null, null).isDueInWindow(1, false, true, false, WS));       // no due: by start
        assertFalse(task(0, h(30), null, null).isDueInWindow(1, false, true, false, WS));
    }
}
