/*
 * Stores two tasks, then builds MainApplication on the fixture's pool and shows its window. The
 * test waits until the status label's count starts with "2 ", then checks the listed subjects in
 * order, the logged-in user code 1 and that both the frame and the quick task panel are showing.
 * The frame is disposed before the fixture closes.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;
import java.util.Arrays;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;

/** The main window opens for the logged-in user with the checked folders' tasks and the record count. */
class StartTest {

    @Test
    void mainWindowListsTheCheckedFoldersTasks() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            // Both tasks are written before MainApplication is created, so the new window has to
            // read them from the store.
            DialogSteps.addTask(f, 1, 0, "Call plumber", 1, 0); // stored before the next start
            DialogSteps.addTask(f, 1, 0, "Pay rent", 1, 0);
            MainApplication app = Fixture.edt(() -> new MainApplication(f.pool));
            JFrame frame = Fixture.edt(() -> {
                JFrame w = app.createWindow();
                w.setVisible(true);
                return w;
            });
            TaskModulePanel m = app.getModulePanel();
            // The test polls the status label until it reports two records, so the list compared
            // on the next line is complete.
            Fixture.waitFor(() -> m.taskPanel.statusLabel.getText().startsWith("2 "));
            assertEquals(Arrays.asList("Call plumber", "Pay rent"), Fixture.listed(m));
            assertEquals(1, f.pool.getUserIDCode());
            assertTrue(frame.isShowing() && m.getQuickTaskPanel().isShowing());
            Fixture.run(() -> frame.dispose());
        }
    }
}
