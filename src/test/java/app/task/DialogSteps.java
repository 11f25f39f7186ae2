package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task.store.FolderTaskStore;
import app.task2.Task;
import com.uvc.ui.tree.TreeTable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Steps the list-view and dialog tests share: add and select tasks, drive the task dialog, read the store. */
final class DialogSteps {

    private DialogSteps() {
    }

    /** Selects the listed task with this subject (expanding groups); returns it. */
    static common.data.TaskData select(Fixture f, String subject) throws Exception {
        return Fixture.edt(() -> {
            JTree tree = ((TreeTable) f.module.taskPanel.getTable()).getTree();
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                Object last = path.getLastPathComponent();
                if (last instanceof FolderNode && subject.equals(((FolderNode) last).task.subject)) {
                    tree.setSelectionPath(path);
                    return ((FolderNode) last).task;
                }
            }
            throw new AssertionError("not listed: " + subject);
        });
    }

    /** Waits until the list shows n tasks (a refresh runs in the background). */
    static void waitForListed(Fixture f, int n) throws Exception {
        Fixture.waitFor(() -> {
            try {
                return f.listed().size() == n;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits until the list shows these subjects (a refresh runs in the background). */
    static void waitForListed(Fixture f, List<String> expected) throws Exception {
        try {
            Fixture.waitFor(() -> {
                try {
                    return f.listed().equals(expected);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, f.listed());
        }
    }

    /** Saves a task and puts it into the module's cache, as the task dialog's save does. */
    static void addTask(Fixture f, int user, int folder, String subject, int priority, int taskType) throws Exception {
        Task t = new Task(f.app);
        t.taskData.userCode = user;
        t.taskData.taskGroupCode = folder;
        t.taskData.subject = subject;
        t.taskData.priority = priority;
        t.taskData.taskType = taskType;
        t.taskData.startDate = new java.util.Date(System.currentTimeMillis() - 3600000);
        assertTrue(FolderTaskStore.saveTask(f.pool, t, true, user, true));
        Fixture.run(() -> f.module.updateItem(new RecurringTask(t), true, false));
    }

    /** Runs one of the module's action commands. */
    static void command(Fixture f, String command) throws Exception {
        Fixture.run(() -> f.module.actionPerformed(new ActionEvent(f.module, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** The open task dialog, once its loader has filled it. */
    static TaskDetailPanel2 dialog() throws Exception {
        Fixture.waitFor(() -> openDialog() != null && openDialog().recurrencePanel != null && openDialog().isShowing());
        return Fixture.edt(DialogSteps::openDialog);
    }

    static TaskDetailPanel2 openDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof TaskModulePanel.TaskWindow && w.isDisplayable()) {
                return ((TaskModulePanel.TaskWindow) w).panel;
            }
        }
        return null;
    }

    /** Clicks Save & Close in the dialog and waits until it has closed. */
    static void saveAndClose(TaskDetailPanel2 d) throws Exception {
        Fixture.run(() -> d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "SaveCloseAction")));
        Fixture.waitFor(() -> openDialog() == null);
    }

    /** The stored tasks of the user's folder 0 (and those assigned to the user), read through Task.loadTask. */
    static List<Task> stored(Fixture f, int user) {
        List<Task> out = new ArrayList<Task>();
        for (String code : f.query("TS_SelectFolderTasks", user, 0)) {
            Task t = new Task(f.app);
            t.loadTask(0, Integer.parseInt(code), 0, 0);
            out.add(t);
        }
        return out;
    }
}
