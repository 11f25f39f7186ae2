/*
 * Carries out a DeleteTaskEdit's work in two steps: run talks to the record store and sets the
 * edit's changed flag along with requiresRefresh and resultMessage, and runSwingUpdate then reads
 * those values to update the owner panel. The operation code picks one of three paths: removing
 * the edit's folder, deleting its tasks, or restoring them. Item-change events go out from run,
 * while removing or refreshing items, closing detail windows, notifying preferences and recording
 * the undo step happen in runSwingUpdate.
 */
package app.task;

import base.store.RecordStore;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.WindowInterface;
import app.task.store.FolderTaskStore;

class TaskActionRunnable implements BackgroundTask {
    final DeleteTaskEdit edit;
    /**
     * Filter string for the affected tasks; it stays empty for single-task deletes and for folder
     * removal.
     */
    String resultMessage;
    boolean requiresRefresh;
    /**
     * One of DeleteTaskEdit's ACTION_ codes; any other value makes run do nothing and
     * runSwingUpdate only reset the cursor.
     */
    final int operation;

    TaskActionRunnable(DeleteTaskEdit deleteEdit, int op) {
        edit = deleteEdit;
        operation = op;
        resultMessage = "";
        requiresRefresh = false;
    }

    public void run() {
        if (operation == DeleteTaskEdit.ACTION_DELETE_FOLDER) {
            edit.changed = RecordStore.removeFolder(edit.owner.globalPool,
                                             edit.folder, true);
        } else if (operation == DeleteTaskEdit.ACTION_DELETE) {
            for (int i = 0; i < edit.tasks.length; i++) {
                // Null entries and entries that are not RecurringTask are skipped here and in
                // every later loop over the tasks.
                if (edit.tasks[i] == null || !(edit.tasks[i] instanceof RecurringTask)) {
                    continue;
                }

                // changed becomes true if at least one delete succeeds; a failed delete leaves it
                // as it was.
                if (FolderTaskStore.deleteTask(
                    edit.owner.globalPool, edit.tasks[i].getCode(),
                    edit.tasks[i].getFolderCode(),
                    edit.tasks[i].isAssigned(), edit.tasks[i].getUserCode(), true)) {
                    edit.changed = true;
                    // Set once any deleted task was assigned, so the change is announced.
                    if (edit.tasks[i].isAssigned()) {
                        requiresRefresh = true;
                        edit.owner.userPreferences.releaseItem(
                          2, edit.tasks[i].getCode());
                    }
                }
            }

            // Build message
            if (edit.changed) {
                // The array length includes skipped entries, so a two-element array with one null
                // still reports through the filter string; a single task reports its own code,
                // user, folder and name.
                if (edit.tasks.length > 1) {
                    resultMessage = edit.owner.getSelectedItemsFilter(edit.tasks);
                    edit.owner.fireItemChanged(6, 0, 0, 0, resultMessage);
                } else {
                    edit.owner.fireItemChanged(6, edit.tasks[0].getCode(), edit.tasks[0].getUserCode(),
                        edit.tasks[0].getFolderCode(), edit.tasks[0].toString());
                }
            }
        } else if (operation == DeleteTaskEdit.ACTION_RESTORE) {
            for (int i = 0; i < edit.tasks.length; i++) {
                if (edit.tasks[i] == null || !(edit.tasks[i] instanceof RecurringTask)) {
                    continue;
                }

                if (FolderTaskStore.restoreTask(
                  edit.owner.globalPool, edit.tasks[i].getCode(),
                  edit.tasks[i].getFolderCode(),
                  edit.tasks[i].isAssigned(), edit.tasks[i].getUserCode(), true)) {
                    edit.changed = true;
                }
            }

            // Build message
            if (edit.changed) {
                // Restore always reports through the filter string, even for a single task.
                resultMessage = edit.owner.getSelectedItemsFilter(edit.tasks);
                edit.owner.fireItemChanged(6,
                    0, 0,
                    0, resultMessage);
            }
        }
    }

    public void runSwingUpdate() {
        if (edit.changed) {
            if (operation == DeleteTaskEdit.ACTION_DELETE_FOLDER) {
                // The folder refresh is wrapped in beginUpdate and endUpdate on the user
                // preferences.
                edit.owner.userPreferences.beginUpdate();
                edit.owner.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
                edit.owner.userPreferences.endUpdate();
            } else if (operation == DeleteTaskEdit.ACTION_RESTORE) {
                for (int i = 0; i < edit.tasks.length; i++) {
                  if (edit.tasks[i] == null || !(edit.tasks[i] instanceof RecurringTask)) {
                    continue;
                  }

                  edit.owner.updateItem((RecurringTask)edit.tasks[i], true, false);
                }

                edit.owner.refreshScreen(RefreshType.NORMAL, null);
            } else if (operation == DeleteTaskEdit.ACTION_DELETE) {
                for (int i = 0; i < edit.tasks.length; i++) {
                  if (edit.tasks[i] == null || !(edit.tasks[i] instanceof RecurringTask)) {
                    continue;
                  }

                  // Each deleted task is removed from the panel, and any detail window open for it
                  // is closed.
                  edit.owner.removeTask((RecurringTask)edit.tasks[i]);

                  WindowInterface detailWindow = edit.owner.findDetailWindow((RecurringTask)edit.tasks[i]);
                  if (detailWindow != null) {
                      detailWindow.doClose(false);
                  }
                }

                if (requiresRefresh) {
                    // Multi-task deletes pass the filter string; a single delete passes the task's
                    // user code.
                    if (edit.tasks.length > 1) {
                        edit.owner.userPreferences.notifyChange(2,
                          resultMessage, false, true);
                    } else {
                        edit.owner.userPreferences.notifyChange(2,
                          edit.tasks[0].getUserCode(), false, true);
                    }
                }

                // Redo builds its edit with addToUndo false, so only the first delete puts an edit
                // on the undo stack; restores never reach this line.
                if (edit.addToUndo) {
                    edit.owner.appInterface.getUndoManager().addEdit(edit);
                }
                edit.owner.refreshScreen(RefreshType.NORMAL, null);
            }
        }

        // Runs whether or not anything changed, clearing the wait cursor set in
        // DeleteTaskEdit.runAction.
        edit.owner.setCursor(null);
    }
}
