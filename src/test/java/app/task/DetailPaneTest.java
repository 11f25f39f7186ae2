/*
 * Adds two tasks, selects one and waits for the detail pane to show it, then types a two-line note
 * with markup characters into the pane's editable text pane and clicks the add-note button. The
 * stored note must come back HTML-escaped with a line break, the read-only view must show it as
 * typed, and the input must be empty again.
 */
package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task2.Task;
import javax.swing.JTextPane;
import org.junit.jupiter.api.Test;

/** The detail pane shows the selected task; a note added there is stored with it. */
class DetailPaneTest {

    private static String text(JTextPane pane) {
        // Reads the whole document text; the checked exception is wrapped so the method can be
        // used inside the predicates given to Fixture.find.
        try {
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void addNoteInTheDetailPane() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            addTask(f, 1, 0, "Call Dan", 1, 0);
            addTask(f, 1, 0, "Book flights", 1, 0);
            f.refresh();
            TaskDetailPanel pane = f.module.taskPanel.detailPane;
            int code = select(f, "Call Dan").getCode();
            Fixture.waitFor(() -> Fixture.find(pane, JTextPane.class, p -> text(p).startsWith("Call Dan")) != null);
            JTextPane input = Fixture.edt(() -> Fixture.find(pane, JTextPane.class, p -> p.isEditable()));
            Fixture.run(() -> input.setText("Ask about the invoice <b>& fees</b>\nThanks")); // plain text, two lines
            assertTrue(Fixture.edt(() -> pane.addNoteButton.isEnabled()));
            Fixture.run(() -> pane.addNoteButton.doClick());
            Fixture.waitFor(() -> {
                // Each poll loads a fresh Task from the store, so the condition holds only once
                // the note has actually been saved.
                Task t = new Task(f.app);
                t.loadTask(0, code, 0, 0);
                return t.taskData.notes != null && t.taskData.notes.contains("Ask about the invoice &lt;b&gt;&amp; fees&lt;/b&gt;<br>Thanks");
            });
            Fixture.waitFor(() -> Fixture.find(pane, JTextPane.class, p -> !p.isEditable()
                    && text(p).contains("Ask about the invoice <b>& fees</b>")) != null);
            assertEquals("", Fixture.edt(() -> text(input)));
        }
    }
}
