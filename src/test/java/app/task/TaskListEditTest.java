/*
 * Drives the task module through a running Fixture as alice and checks the stored task records
 * after each user action: quick-entry adds, ticking a task done, tree-table cell edits, the Delete
 * key, and the move and duplicate commands, with Undo and Redo through the application's
 * UndoManager. Helpers find a row by subject (find, row), edit a cell the way the table does
 * (edit), and select rows and fire a command or key press within one run on the Swing thread
 * (select, pressDelete). Stored state is read back with load, state and inFolder. Results appear
 * later, so the tests poll with waitFor and call f.refresh() before reading f.listed().
 */
package app.task;

import static app.task.Fixture.run;
import static app.task.Fixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task2.Task;
import app.task2.TaskData;
import com.uvc.gui.DateTimePicker;
import com.uvc.gui.HintTextField;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.ui.tree.TreeTableNode;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;
import org.junit.jupiter.api.Test;

/** Quick-add and tick, table cell edits with Undo/Redo, delete, move and duplicate. */
class TaskListEditTest {

    /** The table row of the task with this subject, or null. */
    static FolderNode row(Fixture f, String subject) throws Exception {
        return Fixture.edt(() -> find(f.module.taskPanel.treeModel.getRootNode(), subject));
    }

    private static FolderNode find(TreeTableNode node, String subject) {
        for (Object child : node.getChildren()) {
            // A child that is itself a TreeTableNode is searched recursively; any other child is
            // cast straight to FolderNode, so the search is depth-first and the first match wins
            // when subjects repeat.
            FolderNode found = child instanceof TreeTableNode ? find((TreeTableNode) child, subject) : (FolderNode) child;
            // Rows whose task code is 0 are skipped, so only a row whose task has been given a
            // code can match.
            if (found != null && subject.equals(found.task.subject) && found.task.getCode() != 0) {
                return found;
            }
        }
        return null;
    }

    /** The stored record of the task. */
    static TaskData load(Fixture f, int code) {
        Task t = new Task(f.app);
        // The test fails with the message "task <code>" if the record cannot be loaded.
        assertTrue(t.loadTask(0, code, 0, 0), "task " + code);
        return t.taskData;
    }

    /** True when the task is stored and not deleted in alice's folder 0. */
    static boolean inFolder(Fixture f, common.data.TaskData task) {
        // The query for user code 1 and folder 0 returns task codes as strings, so the code is
        // converted to a string before the membership check.
        return f.query("TS_SelectFolderTasks", 1, 0).contains(String.valueOf(task.getCode()));
    }

    /** Adds a task in the table's quick-entry row and returns its list item. */
    static common.data.TaskData add(Fixture f, String subject) throws Exception {
        TaskTableModel2 m = f.module.taskPanel.treeModel;
        // The lambda is retried until the quick-entry row exists, and the subject is written to
        // column 1 only on the attempt that finds it, so it is entered once.
        waitFor(() -> { // the quick-entry row, once no refresh is rebuilding the rows
            Object quickRow = m.findNode(null, m.getRootNode());
            if (quickRow != null) {
                m.setCellValue(subject, quickRow, 1);
            }
            return quickRow != null;
        });
        // The second wait lasts until a row with this subject and a nonzero code appears, meaning
        // the new task has been given a code.
        waitFor(() -> find(m.getRootNode(), subject) != null);
        return row(f, subject).task;
    }

    /**
     * Edits the task's cell in model column col as the table does: the editor is prepared, set
     * gives it the new value, and the edit is committed. Hidden columns use the column's editor.
     */
    static void edit(Fixture f, common.data.TaskData task, int col, Consumer<Component> set) throws Exception {
        run(() -> {
            TaskTableModel2 m = f.module.taskPanel.treeModel;
            FolderTreeView table = f.module.taskPanel.table;
            FolderNode node = m.findNode(task, m.getRootNode());
            // The tree row index comes from the node's path, because the table's row numbers
            // follow the tree's expansion.
            int row = table.getTree().getRowForPath(new TreePath(m.buildPath(node, 0)));
            // A model column that is not shown in the view converts to -1, which selects the
            // hidden-column branch below.
            int view = table.convertColumnIndexToView(col);
            if (view >= 0) {
                assertTrue(table.editCellAt(row, view));
                set.accept(table.getEditorComponent());
                // The edit is committed only if it is still open, because the set callback may
                // already have ended it.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
            } else {
                // For a hidden column, the column's own editor is filled with the current cell
                // value, and its result is written to the model directly.
                TableCellEditor editor = m.columns[col].editor;
                set.accept(editor.getTableCellEditorComponent(table, m.getCellValue(node, col), true, row, col));
                m.setCellValue(editor.getCellEditorValue(), node, col);
            }
        });
    }

    /** The stored subject, priority, due date, categories, status and % complete. */
    static String state(Fixture f, int code) {
        TaskData d = load(f, code);
        // For example, "Call Robert|2|<due millis>|Urgent|2|40.0"; a missing due date shows as
        // "null". Equal strings mean equal stored fields.
        return d.subject + "|" + d.priority + "|" + (d.dueDate == null ? null : d.dueDate.getTime()) + "|"
                + d.categoryLinks + "|" + d.status + "|" + d.completedPercentage;
    }

    @Test
    void quickAddedTaskIsStoredListedAndTickedDone() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            QuickTaskPanel q = f.module.getQuickTaskPanel();
            waitFor(() -> q.folders != null);
            HintTextField field = Fixture.find(q, HintTextField.class, x -> true);
            run(() -> {
                // The surrounding spaces check that the subject is trimmed, since the row is then
                // found as "Buy milk".
                field.setText("  Buy milk ");
                field.postActionEvent();
            });
            waitFor(() -> q.taskList.getModel().getSize() == 1);
            // The table is refreshed first so that row() can find the new task.
            f.refresh();
            int code = row(f, "Buy milk").task.getCode();
            // A quick-added task is stored in folder 0.
            assertEquals(0, load(f, code).taskGroupCode);
            assertTrue(f.listed().contains("Buy milk"), f.listed().toString());
            // The entry field is cleared after the add.
            assertEquals("", field.getText());

            run(() -> {
                Rectangle cell = q.taskList.getCellBounds(0, 0);
                // A press 4 pixels inside the top-left corner of the first list cell ticks the
                // task.
                q.taskList.dispatchEvent(new MouseEvent(q.taskList, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        MouseEvent.BUTTON1_DOWN_MASK, cell.x + 4, cell.y + 4, 1, false, MouseEvent.BUTTON1));
            });
            // Ticking stores status 1, 100% complete and a completion date.
            waitFor(() -> load(f, code).status == 1);
            assertEquals(100f, load(f, code).completedPercentage);
            assertTrue(load(f, code).completedDate != null);
            // Either outcome is accepted: the list drops the done item, or it shows the item
            // checked.
            waitFor(() -> q.taskList.getModel().getSize() == 0
                    || ((RecipientRef) q.taskList.getModel().getElementAt(0)).isChecked());
        }
    }

    @Test
    void quickAddedTaskIsListedForAWhileInAViewItIsNotDueIn() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            QuickTaskPanel q = f.module.getQuickTaskPanel();
            waitFor(() -> q.folders != null);
            run(() -> { // the Overdue tasks view; a task without a due date is not due in it
                // The comment above names view type "4" as the Overdue view; q.viewType == 4 below
                // confirms the setting took effect.
                f.module.userPreferences.getUserProperties(com.uvc.services.UserPreferenceDataInterface.StoreType.REMOTESTORE)
                        .setValue(null, "DashboardTaskViewType", "4");
                q.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
            });
            Fixture.settle();
            HintTextField field = Fixture.find(q, HintTextField.class, x -> true);
            run(() -> {
                field.setText("Water the plants");
                field.postActionEvent();
            });
            // The new task stays listed even though it has no due date in this view.
            waitFor(() -> q.viewType == 4 && q.taskList.getModel().getSize() == 1);
        }
    }

    @Test
    void tableCellEditsAreStoredAndUndoneAndRedone() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            common.data.TaskData task = add(f, "Call Bob");
            // The month argument is 0-based, so this is 15 March 2027.
            Date due = new GregorianCalendar(2027, 2, 15).getTime();
            List<Consumer<Component>> edits = Arrays.asList(
                    c -> ((JTextField) c).setText("Call Robert"),                      // 1 subject
                    c -> ((JComboBox) c).setSelectedIndex(2),                          // 2 priority
                    c -> ((DateTimePicker) c).setDate(due),                            // 4 due date
                    c -> ((JComboBox) c).setSelectedItem(item((JComboBox) c, "Urgent")), // 5 category
                    c -> ((JSlider) c).setValue(40),                                   // 9 % complete
                    c -> ((JComboBox) c).setSelectedIndex(2));                         // 8 status (on hold: no longer listed)
            // The model column numbers are in the same order as the edits list above.
            int[] columns = {1, 2, 4, 5, 9, 8};
            List<String> states = new ArrayList<String>();
            // states.get(0) holds the state before any edit, and states.get(i + 1) the state after
            // edit i.
            states.add(state(f, task.getCode()));
            for (int i = 0; i < columns.length; i++) {
                edit(f, task, columns[i], edits.get(i));
                String last = states.get(i);
                // The wait ends once the stored state differs from the previous state, so each
                // edit must change something.
                waitFor(() -> !state(f, task.getCode()).equals(last));
                Fixture.settle(); // the edit is on the undo list before the next one
                states.add(state(f, task.getCode()));
            }
            assertEquals("Call Robert|2|" + due.getTime() + "|Urgent|2|40.0", states.get(6));

            UndoManager undo = f.app.getUndoManager();
            // Six undos walk back through states 5 to 0, one undo per edit, so each cell edit is a
            // separate undo entry.
            for (int i = 5; i >= 0; i--) {
                run(undo::undo);
                String expected = states.get(i);
                waitFor(() -> state(f, task.getCode()).equals(expected));
            }
            f.refresh();
            // With the "on hold" status undone, the task is listed again.
            assertTrue(f.listed().contains("Call Bob"), f.listed().toString());
            // Redo replays the edits in order, and each must restore the matching stored state 1
            // to 6.
            for (int i = 1; i <= 6; i++) {
                run(undo::redo);
                String expected = states.get(i);
                waitFor(() -> state(f, task.getCode()).equals(expected));
            }
        }
    }

    /** Selects the tasks' rows and runs the action in the same event, so no refresh rebuilds the rows in between. */
    static void select(Fixture f, Runnable action, common.data.TaskData... tasks) throws Exception {
        run(() -> {
            TaskTableModel2 m = f.module.taskPanel.treeModel;
            TreePath[] paths = new TreePath[tasks.length];
            for (int i = 0; i < tasks.length; i++) {
                // The tree path is built from the task's current node, which findNode must locate
                // in the present rows.
                paths[i] = new TreePath(m.buildPath(m.findNode(tasks[i], m.getRootNode()), 0));
            }
            f.module.taskPanel.table.getTree().setSelectionPaths(paths);
            action.run();
        });
    }

    /** Selects the tasks' rows and gives the module the command. */
    static void select(Fixture f, String command, common.data.TaskData... tasks) throws Exception {
        // The command string is passed as an ACTION_PERFORMED event to the module, as a menu item
        // would send it.
        select(f, () -> f.module.actionPerformed(new ActionEvent(f.module, ActionEvent.ACTION_PERFORMED, command)), tasks);
    }

    /** Selects the tasks' rows and presses the Delete key in the table. */
    static void pressDelete(Fixture f, common.data.TaskData... tasks) throws Exception {
        FolderTreeView table = f.module.taskPanel.table;
        select(f, () -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)), tasks);
    }

    @Test
    void deleteKeyDeletesTasksUndoRestoresThemAndACategoryGroupAsks() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            common.data.TaskData a = add(f, "Old files");
            common.data.TaskData b = add(f, "Tax return");
            // Both rows are selected before the key press, so both tasks are deleted together.
            pressDelete(f, a, b);
            waitFor(() -> !inFolder(f, a) && !inFolder(f, b));
            f.refresh();
            assertEquals(Arrays.asList(), f.listed());
            run(f.app.getUndoManager()::undo);
            waitFor(() -> inFolder(f, a) && inFolder(f, b));
            run(f.app.getUndoManager()::redo); // deletes again, as one undo entry
            waitFor(() -> !inFolder(f, a) && !inFolder(f, b));
            f.refresh();
            // After the redo, there is something to undo and nothing to redo.
            assertTrue(f.app.getUndoManager().canUndo() && !f.app.getUndoManager().canRedo());
            run(f.app.getUndoManager()::undo);
            waitFor(() -> inFolder(f, a) && inFolder(f, b));
            f.refresh();
            assertEquals(2, f.listed().size(), f.listed().toString());
            // One undo empties the undo list, so the deletion of both tasks is a single entry and
            // the quick-adds left no entry.
            assertTrue(!f.app.getUndoManager().canUndo() && f.app.getUndoManager().canRedo());

            // Grouped by category: the first answer removes the task from its category, the second deletes it.
            edit(f, a, 5, c -> ((JComboBox) c).setSelectedItem(item((JComboBox) c, "Business")));
            waitFor(() -> "Business".equals(load(f, a.getCode()).categoryLinks));
            edit(f, b, 5, c -> ((JComboBox) c).setSelectedItem(item((JComboBox) c, "Business")));
            waitFor(() -> "Business".equals(load(f, b.getCode()).categoryLinks));
            // Per the comment above, index 1 of the GroupByAction combo groups the table by
            // category.
            run(() -> Fixture.find(f.frame, JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(1));
            f.refresh();
            // Answers for the "Delete selected tasks?" prompt are given before the Delete key is
            // pressed.
            f.answer("Delete selected tasks?", "Remove from category");
            f.answer("Delete selected tasks?", "OK");
            pressDelete(f, a);
            // Choosing "Remove from category" clears the category links but keeps the task in the
            // folder, which the next line checks.
            waitFor(() -> "".equals(load(f, a.getCode()).categoryLinks));
            assertTrue(inFolder(f, a));
            f.refresh();
            f.answer("Delete selected tasks?", "OK");
            pressDelete(f, b);
            waitFor(() -> !inFolder(f, b));
            assertTrue(inFolder(f, a));
        }
    }

    @Test
    void moveMenuMovesAndUndoesDuplicateMenuCopiesToAnotherUser() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            common.data.TaskData a = add(f, "Report");
            common.data.TaskData b = add(f, "Invoice");
            // The command suffix gives the target user code and folder code: 1_100 moves the task
            // to alice's folder 100, as the next wait checks.
            select(f, "MoveAction1_100", a);
            waitFor(() -> load(f, a.getCode()).taskGroupCode == 100);
            f.refresh();
            // The moved task is no longer listed in folder 0.
            assertEquals(Arrays.asList("Invoice"), f.listed());
            run(f.app.getUndoManager()::undo);
            waitFor(() -> load(f, a.getCode()).taskGroupCode == 0);
            run(f.app.getUndoManager()::redo);
            waitFor(() -> load(f, a.getCode()).taskGroupCode == 100);
            run(f.app.getUndoManager()::undo);
            waitFor(() -> load(f, a.getCode()).taskGroupCode == 0);
            f.refresh();
            assertEquals(2, f.listed().size(), f.listed().toString());

            select(f, "DuplicateAction2_101", b);
            // DuplicateAction2_101 stores a copy for user code 2 in folder 101.
            waitFor(() -> f.query("TS_SelectFolderTasks", 2, 101).size() == 1);
            TaskData copy = load(f, Integer.parseInt(f.query("TS_SelectFolderTasks", 2, 101).get(0)));
            assertEquals("Invoice|2|101", copy.subject + "|" + copy.userCode + "|" + copy.taskGroupCode);
            // Duplicating leaves the original task in place.
            assertTrue(inFolder(f, b));
            run(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "DuplicateAction1_0")));
            waitFor(() -> f.query("TS_SelectFolderTasks", 1, 0).size() == 3);
            f.refresh();
            // The list is sorted because its order is not part of what the test checks.
            assertEquals(Arrays.asList("Invoice", "Invoice", "Report"), sorted(f.listed()));
        }
    }

    static List<String> sorted(List<String> list) {
        // The list is sorted in place, and the same list is returned.
        java.util.Collections.sort(list);
        return list;
    }

    private static Object item(JComboBox combo, String text) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            // Items are matched by their text from String.valueOf, so any item type works; if no
            // item matches, an AssertionError names the missing text.
            if (text.equals(String.valueOf(combo.getItemAt(i)))) {
                return combo.getItemAt(i);
            }
        }
        throw new AssertionError(text + " not offered");
    }
}
