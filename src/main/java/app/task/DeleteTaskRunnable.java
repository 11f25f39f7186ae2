/*
 * On a confirmed delete dialog, deletes the tasks through DeleteTaskEdit; for delete choice 1, it
 * first opens the first task's repeat task and sets that task's recurrenceType to 0.
 */
package app.task;

import common.data.TaskData;

class DeleteTaskRunnable implements Runnable {
   final DeleteTaskDialog dialog;
   final TaskData[] tasks;
   final TaskModulePanel host;

   public void run() {
      if (this.dialog.isConfirmed()) {
         if (this.dialog.deleteChoice == 1) {
            // A null result aborts the delete, so nothing is removed.
            if (this.host.openRepeatTask(this.tasks[0]) == null) {
               return;
            }

            this.tasks[0].recurrenceType = 0;
         }

         (new DeleteTaskEdit(this.host, this.tasks)).runAction(DeleteTaskEdit.ACTION_DELETE, DeleteTaskEdit.STATUS_DONE);
      }

   }

   DeleteTaskRunnable(TaskModulePanel host, DeleteTaskDialog dialog, TaskData[] tasks) {
      this.host = host;
      this.dialog = dialog;
      this.tasks = tasks;
   }
}
