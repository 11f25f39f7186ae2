/*
 * An undoable edit that deletes tasks or a folder by handing a TaskActionRunnable to the owner's
 * thread pool, which sets changed when the store reports success. undo restores the same tasks and
 * redo deletes them again, each through a fresh edit built from this one's tasks. After a
 * successful delete, the runnable adds the edit to the owner's undo manager unless addToUndo is
 * false.
 */
package app.task;

import common.data.TaskData;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.ProgressAction;
import com.uvc.utils.LocaleUtils;

import java.awt.Cursor;

import javax.swing.undo.AbstractUndoableEdit;

class DeleteTaskEdit extends AbstractUndoableEdit implements ProgressAction {
    TaskData[] tasks;
    GroupFolderData folder;
    /**
     * Set by the runnable when a store call succeeds; while false, the runnable's screen update
     * only resets the cursor.
     */
    boolean changed = false;
    boolean addToUndo = true;
    final TaskModulePanel owner;

    static final int ACTION_DELETE = 1;
    static final int ACTION_RESTORE = 2;
    static final int ACTION_DELETE_FOLDER = 20;
    static final int STATUS_DONE = 100;

    DeleteTaskEdit(TaskModulePanel panel, TaskData[] items) {
        super();
        owner = panel;
        tasks = items;
    }

    DeleteTaskEdit(TaskModulePanel panel, GroupFolderData folderData) {
        super();
        owner = panel;
        folder = folderData;
    }

    public void runAction(int operation, int progressStatus) {
        // Only a status of 0 or STATUS_DONE starts work; any other value does nothing.
        if (progressStatus == 0 ||
            progressStatus == STATUS_DONE) {
            owner.setCursor(
              Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            owner.appInterface.getThreadPool().invokeInBackground(new TaskActionRunnable(this, operation));
        }
    }

    @Override
    public void undo() {
        super.undo();

        // Restore
        DeleteTaskEdit edit = new DeleteTaskEdit(owner, tasks);
        edit.runAction(ACTION_RESTORE, STATUS_DONE);
    }

    @Override
    public void redo() {
        super.redo();

        // Delete again; the new edit is not recorded itself
        DeleteTaskEdit edit = new DeleteTaskEdit(owner, tasks);
        edit.addToUndo = false;
        edit.runAction(ACTION_DELETE, STATUS_DONE);
    }

    @Override
    public String getPresentationName() {
        String name = "";
        if (tasks != null && tasks[0] != null) {
            name = "\"" + tasks[0].toString() + "\"";
        }
        name = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + name;
        // For example, a 60-character name is cut to its first 50 characters plus "...", 53 in
        // all.
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        return name;
    }
}
