/*
 * Marks recurring tasks completed in the background, then refreshes the UI. run calls the store
 * for each RecurringTask and sets changed if any call succeeds. runSwingUpdate reads that flag, so
 * it relies on run having finished first.
 */
package app.task;

import app.task.store.FolderTaskStore;

import com.uvc.services.WindowInterface;
import com.uvc.gui.BackgroundTask;

import common.items.ListItem;

import java.util.Calendar;

class ItemCompletionTask implements BackgroundTask {
   boolean changed;
   final ListItem[] items;
   final boolean forward;
   final TaskModulePanel host;

   ItemCompletionTask(TaskModulePanel host, ListItem[] items, boolean forward) {
      this.host = host;
      this.items = items;
      this.forward = forward;
      this.changed = false;
   }

   public void run() {
      for(int i = 0; i < this.items.length; ++i) {
         if (this.items[i] instanceof RecurringTask) {
            RecurringTask task = (RecurringTask)this.items[i];
            // forward selects mode 0 and otherwise mode 1; on success, the item's last occurrence
            // is set to now.
            if (FolderTaskStore.markTaskCompleted(this.host.globalPool, this.forward ? 0 : 1, task.getUserCode(), task.getFolderCode(), task.getCode(), 0, task.reserved, task.taskType, true)) {
               task.setLastOccurred(Calendar.getInstance().getTime());
               this.changed = true;
            }
         }
      }

   }

   public void runSwingUpdate() {
      if (this.changed) {
         this.host.appInterface.getUndoManager().setLastOperationNotUndoableEdit();

         for(int i = 0; i < this.items.length; ++i) {
            if (this.items[i] instanceof RecurringTask) {
               RecurringTask task = (RecurringTask)this.items[i];
               // Every RecurringTask is redrawn and its open detail window closed, including tasks
               // whose store call failed.
               this.host.updateItem(task, false, true);
               WindowInterface window = this.host.findDetailWindow(task);
               if (window != null) {
                  window.doClose(false);
               }
            }
         }
      }

      // The cursor is reset whether or not anything changed.
      this.host.setCursor(null);
   }
}
