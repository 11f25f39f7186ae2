package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Job 20: the module's Forward command mails the selected task (subject and notes as text) to the mail client. */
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
            f.refresh();

            DialogSteps.select(f, "Quarterly review");
            DialogSteps.command(f, "ForwardAction");
            File outbox = new File(System.getProperty("task.outbox"));
            Fixture.waitFor(() -> outbox.list() != null && outbox.list().length == 1);
            String mail = Files.readString(outbox.listFiles()[0].toPath());
            assertTrue(mail.contains("Subject: Task: Quarterly review\n"), mail);
            assertTrue(mail.contains("Bring <figures> & charts"), mail);
            assertEquals(-1, mail.indexOf("<html"), mail);
        }
    }
}
