/*
 * Builds a daily task through the task dialog and checks the stored pattern, then completes it and
 * checks that a follow-up task is created. Picking index 5 in the six-entry pattern combo stores
 * recurrence type 5 with interval 1. An end date two days before today is first refused with a
 * message, and the "End by" box is then cleared so the save succeeds. Setting the status combo to
 * index 1 on the reopened task makes the save store two tasks: the done one with status 1 and
 * pattern 0, and an active copy that keeps pattern 5 and starts exactly one day later.
 */
package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.task2.Task;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import org.junit.jupiter.api.Test;

/** A daily pattern set in the dialog; completing the task in the dialog stores its next occurrence. */
class RecurrenceTest {

    @Test
    void completingARecurringTaskStoresItsNextOccurrence() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            command(f, "NewTaskAction");
            TaskDetailPanel2 d = dialog();
            Fixture.run(() -> {
                d.subjectField.setText("Water plants");
                Fixture.find(d.recurrencePanel, JComboBox.class, c -> c.getItemCount() == 6).setSelectedIndex(5); // Daily
            });
            JCheckBox endBy = Fixture.edt(() -> Fixture.find(d.recurrencePanel, JCheckBox.class, b -> "End by".equals(b.getText())));
            Fixture.run(() -> {
                endBy.doClick();
                // The date spinner is found by its SpinnerDateModel. Two days back is 2 × 86400000
                // ms before now, which puts the end before a start of today.
                Fixture.find(d.recurrencePanel, JSpinner.class, x -> x.getModel() instanceof SpinnerDateModel)
                        .setValue(new Date(System.currentTimeMillis() - 2 * 86400000L)); // before the start (today)
            });
            // The answer is registered before the save so the refusal message is closed with OK
            // instead of staying open.
            f.answer("The end date must not be before the start date.", "OK");
            // The save is sent straight to actionPerformed. Because the end date is refused, the
            // dialog stays open for the next step.
            Fixture.run(() -> d.actionPerformed(new ActionEvent(d, 0, "SaveCloseAction")));
            f.waitForDialog("The end date must not be before the start date.");
            // The second click unticks "End by", so the following save carries no end date and
            // passes the check.
            Fixture.run(() -> endBy.doClick());
            saveAndClose(d);
            List<Task> tasks = stored(f, 1);
            assertEquals(1, tasks.size());
            assertEquals(5, tasks.get(0).recurrence.type);
            assertEquals(1, tasks.get(0).recurrence.interval);

            // The list is reloaded before selecting, so the newly saved task can be found by its
            // subject.
            f.refresh();
            select(f, "Water plants");
            command(f, "EditTaskAction");
            TaskDetailPanel2 e = dialog();
            f.answer("The task was completed and its next occurrence was created.", "OK");
            // The status combo is found by its action command. Index 1 is the status that the
            // completed copy is later stored with.
            Fixture.run(() -> Fixture.find(e, JComboBox.class, c -> "StatusComboAction".equals(c.getActionCommand())).setSelectedIndex(1));
            saveAndClose(e);
            f.waitForDialog("The task was completed and its next occurrence was created.");
            tasks = stored(f, 1);
            assertEquals(2, tasks.size());
            Task done = tasks.get(0);
            Task next = tasks.get(1);
            // The completed task keeps status 1 but loses its pattern (type 0), so only the new
            // copy recurs.
            assertEquals(1, done.taskData.status);
            assertEquals(0, done.recurrence.type);
            assertEquals("Water plants", next.taskData.subject);
            assertEquals(0, next.taskData.status);
            assertEquals(5, next.recurrence.type);
            // 86400000 ms is one day, so the new occurrence starts exactly one day after the
            // completed one.
            assertEquals(86400000L, next.taskData.startDate.getTime() - done.taskData.startDate.getTime());
            // the "All" view lists both: the completed one and the next, which starts tomorrow
            Fixture.run(() -> Fixture.find(f.frame, JComboBox.class, c -> "FilterAction".equals(c.getActionCommand())).setSelectedIndex(1));
            waitForListed(f, List.of("Water plants", "Water plants"));
        }
    }
}
