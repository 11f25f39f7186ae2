package app.task2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;
import com.uvc.data.UserInfoData;
import com.uvc.gui.recipient.RecipientRef;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import javax.swing.SwingUtilities;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;
import server.ServerPool;

/** Rules: Task.advanceRecurrence for each recurrence type and the end date; Task.buildRecipientCodes / buildRecipientNames. */
class TaskRulesTest {

    private static java.util.Date day(int month, int day) {
        return new GregorianCalendar(2026, month - 1, day).getTime();
    }

    /** The next start advanceRecurrence gives a task of alice starting Tuesday 10 March 2026, or null when it stops. */
    private static java.util.Date next(MainApplication app, int type, int interval, int days, int monthOffset, java.util.Date end) {
        Task t = new Task(app);
        t.taskData.userCode = 1;
        t.taskData.subject = "Recurring";
        t.taskData.startDate = day(3, 10);
        t.taskData.dueDate = day(3, 12);
        t.recurrence.type = (short) type;
        t.recurrence.interval = (short) interval;
        t.recurrence.daysOfWeek = (short) days;
        t.recurrence.monthOffset = (short) monthOffset;
        t.recurrence.hasEndDate = end != null;
        t.recurrence.endDate = end;
        if (!t.advanceRecurrence()) {
            assertEquals(day(3, 10), t.taskData.startDate); // nothing moved
            return null;
        }
        // the due date keeps its distance from the start; the occurrence is stored as a new open task
        assertEquals(2 * 86400000L, t.taskData.dueDate.getTime() - t.taskData.startDate.getTime());
        Task stored = new Task(app);
        assertTrue(stored.loadTask(0, t.taskData.code, 0, 0));
        assertEquals(t.taskData.startDate, stored.taskData.startDate);
        assertEquals(0, stored.taskData.status);
        return t.taskData.startDate;
    }

    @Test
    void advanceRecurrenceMovesToTheNextOccurrenceOfEachType() throws Exception {
        ServerPool pool = new ServerPool(Files.createTempDirectory("taskrules").resolve("db").toString());
        assertTrue(pool.login("alice"));
        AtomicReference<MainApplication> app = new AtomicReference<MainApplication>();
        SwingUtilities.invokeAndWait(() -> app.set(new MainApplication(pool)));
        try {
            MainApplication a = app.get();
            assertEquals(day(3, 12), next(a, 1, 1, 4 | 16, 0, null));   // weekly Tue+Thu: Thursday
            assertEquals(day(3, 11), next(a, 1, 1, 8, 0, null));        // weekly Wed only: tomorrow
            assertEquals(day(3, 24), next(a, 1, 2, 4, 0, null));        // every 2nd week on Tuesday
            assertNull(next(a, 1, 1, 0, 0, null));                      // no weekday: stops
            assertEquals(day(4, 13), next(a, 2, 1, 1, 1, null));        // monthly: second Monday of next month
            assertEquals(day(4, 24), next(a, 2, 4, 5, 1, null));        // monthly: last Friday of next month
            assertEquals(day(5, 10), next(a, 3, 2, 0, 0, null));        // every 2 months
            assertEquals(new GregorianCalendar(2027, 2, 10).getTime(), next(a, 4, 1, 0, 0, null)); // yearly
            assertEquals(day(3, 13), next(a, 5, 3, 0, 0, null));        // every 3 days
            assertEquals(day(3, 13), next(a, 5, 3, 0, 0, day(3, 13)));  // ends that day: still one more
            assertNull(next(a, 5, 3, 0, 0, day(3, 12)));                // past the end date: stops
            assertNull(next(a, 0, 1, 0, 0, null));                      // not recurring
        } finally {
            pool.close();
        }
    }

    private static RecipientRef ref(int code, String name) {
        return new RecipientRef(name, new UserInfoData(0, code, name, name, "", "", 0, name, 0, 0));
    }

    @Test
    void recipientCodesAndNamesLeaveOutTheOwnerAndReportOnlyChanges() {
        RecipientRef alice = ref(1, "Alice");
        RecipientRef bob = ref(2, "Bob");
        RecipientRef carol = ref(3, "Carol");
        RecipientRef dan = ref(4, "Dan");
        Task t = new Task(null);
        t.taskData.userCode = 1;
        assertNull(t.buildRecipientCodes(new RecipientRef[] {alice}));             // none before, none now
        assertEquals("2,3", t.buildRecipientCodes(new RecipientRef[] {alice, bob, carol}));
        assertEquals("To:\rBob;Carol\r", t.buildRecipientNames("To:", new RecipientRef[] {bob, alice, carol}));
        assertEquals("", t.buildRecipientNames("To:", new RecipientRef[] {alice}));

        t.recipientCodes.addAll(Arrays.asList(2, 3));                              // as loadRecipients leaves them
        assertNull(t.buildRecipientCodes(new RecipientRef[] {carol, bob}));        // same users: no change
        assertEquals("2,4", t.buildRecipientCodes(new RecipientRef[] {bob, dan})); // one swapped
        assertEquals("2", t.buildRecipientCodes(new RecipientRef[] {alice, bob})); // one dropped
        assertEquals("", t.buildRecipientCodes(new RecipientRef[0]));              // all dropped
    }
}
