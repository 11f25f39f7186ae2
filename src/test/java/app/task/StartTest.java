package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task.store.FolderTaskStore;
import app.task2.Task;
import com.uvc.MainApplication;
import java.util.Arrays;
import java.util.Date;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;

/** Job 1: the main window opens for the logged-in user with the checked folders' tasks and the record count. */
class StartTest {

    @Test
    void mainWindowListsTheCheckedFoldersTasks() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            for (String subject : new String[] {"Call plumber", "Pay rent"}) { // stored before the next start
                Task t = new Task(f.app);
                t.taskData.userCode = 1;
                t.taskData.subject = subject;
                t.taskData.startDate = new Date(System.currentTimeMillis() - 3600000);
                assertTrue(FolderTaskStore.saveTask(f.pool, t, true, 1, true));
            }
            MainApplication app = Fixture.edt(() -> new MainApplication(f.pool));
            JFrame frame = Fixture.edt(() -> {
                JFrame w = app.createWindow();
                w.setVisible(true);
                return w;
            });
            TaskModulePanel m = app.getModulePanel();
            Fixture.waitFor(() -> m.taskPanel.statusLabel.getText().startsWith("2 "));
            assertEquals(Arrays.asList("Call plumber", "Pay rent"), Fixture.listed(m));
            assertEquals(1, f.pool.getUserIDCode());
            assertTrue(frame.isShowing() && m.getQuickTaskPanel().isShowing());
            Fixture.run(() -> frame.dispose());
        }
    }
}
