/*
 * Drives TaskDetailPanel2 through the module as a user would, then reads the task back with
 * Task.loadTask to check what reached the server. Helpers open a new or listed task, click buttons
 * by action command, reach private controls by reflection and wait for the dialog to close. The
 * tests cover a save refused for a bad date and then completed, an existing task edited, printed
 * and deleted, a reminder stored and then dropped with the due date, and linked contacts and an
 * attachment that come back when the task is reopened.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task2.Task;
import com.uvc.utils.LocaleUtils;
import java.awt.Window;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

/** The task dialog (TaskDetailPanel2) opened by the module, saved to the server. */
class TaskDialogTest {

    /**
     * Both are midnight values from GregorianCalendar, so they can be compared with equals against
     * the dates stored from the date-only fields.
     */
    static final Date START = new GregorianCalendar(2020, Calendar.MARCH, 4).getTime();
    static final Date DUE = new GregorianCalendar(2030, Calendar.MARCH, 8).getTime();

    /** Opens the dialog of a new task (the module's New Task command) once it is loaded. */
    static TaskDetailPanel2 openNew(Fixture f) throws Exception {
        DialogSteps.command(f, "NewTaskAction");
        return DialogSteps.dialog();
    }

    /** Selects the listed task and opens it in the dialog (the module's Edit command). */
    static TaskDetailPanel2 open(Fixture f, String subject) throws Exception {
        DialogSteps.select(f, subject);
        DialogSteps.command(f, "EditTaskAction");
        return DialogSteps.dialog();
    }

    /** Clicks the dialog's toolbar button of the command (as the user does). */
    static void click(TaskDetailPanel2 p, String command) throws Exception {
        // The search starts at the root pane, so a toolbar button anywhere in the dialog is found
        // by its action command.
        Fixture.run(() -> Fixture.find(p.getRootPane(), AbstractButton.class,
                b -> command.equals(b.getActionCommand())).doClick());
    }

    static Object field(Object panel, String name) throws Exception {
        // getDeclaredField only sees fields declared on TaskDetailPanel2 itself, so a wrong name,
        // or a field inherited from a superclass, throws NoSuchFieldException.
        java.lang.reflect.Field field = TaskDetailPanel2.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    static void typeNotes(TaskDetailPanel2 p, String text) throws Exception {
        // Only the first JEditorPane under the note editor is used. The text is inserted at the
        // document's end, so any existing content stays.
        JEditorPane notes = Fixture.find(p.noteEditor, JEditorPane.class, x -> true);
        notes.getDocument().insertString(notes.getDocument().getLength(), text, null);
    }

    static String date(Date d) {
        // The dates are formatted with the program's own locale format, so the typed text is
        // exactly what the date fields parse.
        return LocaleUtils.getDateFormat().format(d);
    }

    /** The task as the program reads it back from the server. */
    static Task load(Fixture f, int code) {
        Task t = new Task(f.app);
        // The load must succeed, otherwise the returned task would hold nothing from the server.
        assertTrue(t.loadTask(0, code, 1, 0));
        return t;
    }

    /** Saves with Save & Close and waits until the dialog is closed; the saved task's code. */
    static int saveClose(TaskDetailPanel2 p) throws Exception {
        click(p, "SaveCloseAction");
        // The code is read only after the dialog is hidden, when the save has finished and
        // assigned it.
        Fixture.waitFor(() -> !p.isShowing());
        return p.getItem().getCode();
    }

    @Test
    void newTaskIsSavedAndListed() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDetailPanel2 p = openNew(f);
            assertEquals("Untitled - Task", Fixture.edt(() -> ((java.awt.Frame) p.getTopLevelAncestor()).getTitle()));
            Fixture.run(() -> {
                try {
                    p.subjectField.setText("Write report");
                    p.startDatePicker.getDateField().setText(date(START));
                    // "31/31/x" is not a date in any day/month order, so Save & Close must be
                    // refused.
                    p.dueDatePicker.getDateField().setText("31/31/x");
                    p.priorityCombo.setSelectedIndex(2);
                    ((JComboBox) field(p, "statusCombo")).setSelectedIndex(4);
                    ((JSpinner) field(p, "percentSpinner")).setValue(50.0);
                    ((JTextField) field(p, "totalWorkField")).setText("3");
                    ((JTextField) field(p, "actualWorkField")).setText("1.5");
                    typeNotes(p, "Bring the figures");
                    p.privateBox.setSelected(true);
                } catch (Exception e) {
                    // The lambda cannot throw the checked exceptions from reflection, so they are
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            });
            click(p, "SaveCloseAction");
            f.waitForDialog("Invalid date");
            // The dialog is still open and the list still empty, which shows the refused save
            // stored nothing.
            assertTrue(p.isShowing());
            assertTrue(f.listed().isEmpty());

            Fixture.run(() -> p.dueDatePicker.getDateField().setText(date(DUE)));
            int code = saveClose(p);
            f.refresh();
            assertEquals(java.util.List.of("Write report"), f.listed());
            app.task2.TaskData t = load(f, code).taskData;
            assertEquals("Write report", t.subject);
            assertEquals(START, t.startDate);
            assertEquals(DUE, t.dueDate);
            assertEquals(2, t.priority);
            assertEquals(4, t.status);
            assertEquals(50f, t.completedPercentage);
            // Work typed as 3 and 1.5 is stored as 180 and 90, i.e. 60 per unit: 3 × 60 = 180 and
            // 1.5 × 60 = 90.
            assertEquals(180, t.totalWork);
            assertEquals(90, t.actualWork);
            assertTrue(t.notes.contains("Bring the figures"), t.notes);
            // The private check box sets the lowest bit of accessType.
            assertEquals(1, t.accessType & 1);
            assertEquals(1, t.userCode);
        }
    }

    @Test
    void existingTaskIsEditedPrintedAndDeleted() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDetailPanel2 p = openNew(f);
            Fixture.run(() -> {
                p.subjectField.setText("Call supplier");
                p.startDatePicker.getDateField().setText(date(START));
            });
            int code = saveClose(p);
            f.refresh();

            TaskDetailPanel2 e = open(f, "Call supplier");
            // The reopened dialog shows the start date in the same format it was typed in.
            assertEquals(date(START), Fixture.edt(() -> e.startDatePicker.getDateField().getText()));
            Fixture.run(() -> e.startDatePicker.getDateField().setText("13/45/26")); // a bad date, no other change
            click(e, "SaveCloseAction");
            f.waitForDialog("Invalid date");
            assertTrue(e.isShowing());
            Fixture.run(() -> {
                e.startDatePicker.getDateField().setText(date(START));
                e.subjectField.setText("Call the supplier");
                e.priorityCombo.setSelectedIndex(0);
            });
            // SaveAction saves without closing. The end of the save is detected by waiting until
            // the glass pane is hidden again.
            Fixture.run(() -> e.actionPerformed(new java.awt.event.ActionEvent(e, 0, "SaveAction")));
            Fixture.waitFor(() -> !e.getRootPane().getGlassPane().isVisible());
            Fixture.run(() -> e.parentInterface.doClose(true)); // saved: closing asks nothing
            assertTrue(Fixture.edt(() -> !e.isShowing()));
            // The code is unchanged, so the edit updated the same record instead of creating
            // another.
            assertEquals(code, e.getItem().getCode());
            f.refresh();
            assertEquals(java.util.List.of("Call the supplier"), f.listed());
            assertEquals("Call the supplier", load(f, code).taskData.subject);
            assertEquals(0, load(f, code).taskData.priority);

            TaskDetailPanel2 d = open(f, "Call the supplier");
            // The click is queued with invokeLater rather than run and waited for, because it
            // opens a further dialog that the poll below must find and operate.
            javax.swing.SwingUtilities.invokeLater(() -> Fixture.find(d.getRootPane(), AbstractButton.class,
                    b -> "PrintAction".equals(b.getActionCommand())).doClick());
            // The task.printDir system property names the directory the printed pages are written
            // to.
            java.io.File out = new java.io.File(System.getProperty("task.printDir"));
            Object[] printPanel = new Object[1];
            // Each poll searches every showing JDialog for a "Print" button. When found, it keeps
            // that dialog's TaskPrintPanel and clicks the button. The poll stops once the output
            // directory holds any file.
            Fixture.waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    AbstractButton print = w.isShowing() && w instanceof javax.swing.JDialog ? Fixture.find(
                            ((javax.swing.JDialog) w).getContentPane(), AbstractButton.class, b -> "Print".equals(b.getText())) : null;
                    if (print != null) {
                        printPanel[0] = Fixture.find(w, task.print.TaskPrintPanel.class, x -> true);
                        print.doClick();
                    }
                }
                String[] pages = out.list();
                return pages != null && pages.length > 0;
            });
            assertTrue(out.list()[0].endsWith(".png"));
            // The private selectedTasks field shows which tasks were sent to print; exactly one,
            // the edited task, is expected.
            java.lang.reflect.Field selected = task.print.TaskPrintPanel.class.getDeclaredField("selectedTasks");
            selected.setAccessible(true);
            common.data.TaskData[] tasks = (common.data.TaskData[]) selected.get(printPanel[0]);
            assertEquals("Call the supplier", tasks.length == 1 ? tasks[0].subject : java.util.Arrays.toString(tasks));

            // After deletion the dialog closes, the list empties and the store holds no task.
            click(d, "DeleteAction");
            Fixture.waitFor(() -> !d.isShowing());
            DialogSteps.waitForListed(f, 0);
            assertTrue(DialogSteps.stored(f, 1).isEmpty());
        }
    }

    @Test
    void reminderSetInTheDialogIsStored() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDetailPanel2 p = openNew(f);
            Fixture.run(() -> {
                p.subjectField.setText("Renew passport");
                p.dueDatePicker.getDateField().setText(date(DUE));
                p.dueDatePicker.getDateField().postActionEvent(); // Enter in the field
                Fixture.find(p.reminderPanel, JCheckBox.class, b -> b.getText().startsWith("Remind")).doClick();
                Fixture.find(p.reminderPanel, JSpinner.class, x -> true).setValue(90);
                Fixture.find(p.reminderPanel, JCheckBox.class, b -> b.getText().contains("instant")).doClick();
            });
            int code = saveClose(p);
            common.RecipientHelper r = load(f, code).reminder;
            assertEquals(1, r.type);
            assertEquals(new Date(DUE.getTime() - 90 * 60000L), r.utcDate);
            assertTrue(r.instantMessageEnabled);

            f.refresh();
            TaskDetailPanel2 e = open(f, "Renew passport");
            assertTrue(Fixture.edt(() -> Fixture.find(e.reminderPanel, JCheckBox.class, b -> b.getText().startsWith("Remind")).isSelected()));
            assertEquals(90, Fixture.edt(() -> Fixture.find(e.reminderPanel, JSpinner.class, x -> true).getValue()));
            // Ticking "no due date" clears the due date, and with it the reminder that was tied to
            // it.
            Fixture.run(() -> e.noDueDateBox.doClick());
            saveClose(e);
            assertEquals(null, load(f, code).taskData.dueDate);
            assertEquals(0, load(f, code).reminder.type);
        }
    }

    /** Clicks the dialog's button of the command that opens a modal dialog, and returns that dialog. */
    static javax.swing.JDialog clickModal(TaskDetailPanel2 p, String command) throws Exception {
        // The click is queued rather than run and waited for, because it opens a modal dialog. The
        // poll then returns the first showing modal JDialog.
        javax.swing.SwingUtilities.invokeLater(() -> Fixture.find(p.getRootPane(), AbstractButton.class,
                b -> command.equals(b.getActionCommand())).doClick());
        javax.swing.JDialog[] found = new javax.swing.JDialog[1];
        Fixture.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).isModal()) {
                    found[0] = (javax.swing.JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    void linkedContactsAndAttachmentsAreSavedWithTheTask() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            java.io.File file = new java.io.File(f.dir, "minutes.txt");
            // A real file is written in the fixture directory so the file chooser can select it
            // and its path can be compared later.
            java.nio.file.Files.writeString(file.toPath(), "minutes");
            TaskDetailPanel2 p = openNew(f);
            Fixture.run(() -> p.subjectField.setText("Follow up"));

            javax.swing.JDialog contacts = clickModal(p, "ContactAction");
            Fixture.run(() -> {
                Fixture.find(contacts.getContentPane(), javax.swing.JList.class, x -> true).setSelectionInterval(0, 1);
                Fixture.find(contacts.getContentPane(), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            });
            javax.swing.JDialog files = clickModal(p, "AttachAction");
            Fixture.run(() -> {
                javax.swing.JFileChooser chooser = Fixture.find(files.getContentPane(), javax.swing.JFileChooser.class, x -> true);
                chooser.setSelectedFiles(new java.io.File[] {file});
                // approveSelection accepts the chosen file as the chooser's approve button would.
                chooser.approveSelection();
            });
            // The test waits until the attachment panel holds the file before saving, so the save
            // includes it.
            Fixture.waitFor(() -> p.attachmentPanel.getAttachmentCount() == 1);
            int code = saveClose(p);

            app.task2.TaskData t = load(f, code).taskData;
            assertTrue(t.contactLinks.endsWith("Dan Dawson;Eve Evans"), t.contactLinks);
            assertEquals(0x1000, t.bitFlags & 0x1000); // the list's attachment mark, read again after a restart
            f.refresh();
            TaskDetailPanel2 e = open(f, "Follow up");
            Fixture.waitFor(() -> e.attachmentPanel.getAttachmentCount() == 1);
            // The reopened attachment keeps the exact path of the chosen file.
            assertEquals(file.getPath(), e.attachmentPanel.getAttachments()[0].getPath());
            assertTrue(Fixture.edt(() -> e.contactPanel.isVisible()
                    && Fixture.find(e.contactPanel, AbstractButton.class, b -> "Eve Evans".equals(b.getText())) != null));
            Fixture.run(() -> e.parentInterface.doClose(true)); // unchanged, with the attachment mark: closing asks nothing
            assertTrue(Fixture.edt(() -> !e.isShowing()));
        }
    }
}
