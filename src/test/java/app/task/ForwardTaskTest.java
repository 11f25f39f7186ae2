/*
 * Creates one task with notes holding < and & through the detail dialog, and another through
 * DialogSteps. Runs ForwardAction on both and reads the mails written to the task.outbox
 * directory. Checks both subject lines, that the notes arrive as typed and that no HTML is sent.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The module's Forward command mails the selected task (subject and notes as text) to the mail client. */
class ForwardTaskTest {

    @Test
    void forwardedTaskIsMailedWithSubjectAndNotes() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDetailPanel2 p = TaskDialogTest.openNew(f);
            Fixture.run(() -> {
                try {
                    p.subjectField.setText("Quarterly review");
                    TaskDialogTest.typeNotes(p, "Bring <figures> & charts");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            TaskDialogTest.saveClose(p);
            DialogSteps.addTask(f, 1, 0, "Budget", 1, 0);
            f.refresh();

            TaskListEditTest.select(f, "ForwardAction", TaskListEditTest.row(f, "Quarterly review").task, TaskListEditTest.row(f, "Budget").task);
            File outbox = new File(System.getProperty("task.outbox"));
            // list() is null until the directory exists, so that case is polled past as well.
            Fixture.waitFor(() -> outbox.list() != null && outbox.list().length == 2); // one mail per selected task
            File[] mails = outbox.listFiles();
            // The two files are joined because listFiles gives no fixed order, so the checks don't
            // depend on which mail comes first.
            String mail = Files.readString(mails[0].toPath()) + Files.readString(mails[1].toPath());
            assertTrue(mail.contains("Subject: Task: Budget\n"), mail);
            assertTrue(mail.contains("Subject: Task: Quarterly review\n"), mail);
            assertTrue(mail.contains("Bring <figures> & charts"), mail);
            assertEquals(-1, mail.indexOf("<html"), mail);
        }
    }
}
