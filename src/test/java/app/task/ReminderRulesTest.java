package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.task2.Task;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The rules of Task.isNotificationDue, by notification type, for the notifier. */
class ReminderRulesTest {

    static final Date T1 = new Date(1000000000000L);
    static final Date T2 = new Date(T1.getTime() + 3600000L);
    static final Date T3 = new Date(T2.getTime() + 3600000L);

    /** isNotificationDue for a task of this status, start and due date. */
    static boolean due(int type, int status, Date start, Date dueDate, Date prevUpdate, Date utc, Date local) {
        Task t = new Task(null);
        t.taskData.status = status;
        t.taskData.startDate = start;
        t.taskData.dueDate = dueDate;
        return t.isNotificationDue(type, prevUpdate, utc, local);
    }

    @Test
    void notificationTypes() {
        // 1: every task
        assertEquals(true, due(1, 3, T3, null, T1, T1, T1));
        // 0: active tasks already started (or without start)
        assertEquals(true, due(0, 0, null, null, T1, T1, T1));
        assertEquals(true, due(0, 0, T1, null, T1, T2, T1));
        assertEquals(false, due(0, 0, T3, null, T1, T2, T3));
        assertEquals(false, due(0, 2, T1, null, T1, T2, T2));
        // 2: active or on hold, started
        assertEquals(true, due(2, 2, T1, null, T1, T2, T1));
        assertEquals(false, due(2, 3, T1, null, T1, T2, T1));
        assertEquals(false, due(2, 0, T2, null, T1, T2, T3));
        // 3: active and overdue by the local date (not the UTC date)
        assertEquals(true, due(3, 0, null, T2, T1, T1, T3));
        assertEquals(false, due(3, 0, null, T2, T3, T3, T1));
        assertEquals(false, due(3, 0, null, null, T3, T3, T3));
        assertEquals(false, due(3, 1, null, T1, T3, T3, T3));
        // 4: active and already overdue at the previous update
        assertEquals(true, due(4, 0, null, T2, T3, T1, T1));
        assertEquals(false, due(4, 0, null, T2, T1, T3, T3));
        assertEquals(false, due(4, 0, null, null, T3, T3, T3));
        // 5: completed tasks
        assertEquals(true, due(5, 1, null, null, T1, T1, T1));
        assertEquals(false, due(5, 0, null, null, T1, T1, T1));
        // any other type
        assertEquals(false, due(6, 0, null, null, T1, T1, T1));
    }
}
