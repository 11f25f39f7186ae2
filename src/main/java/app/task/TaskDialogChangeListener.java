/*
 * Change listener that forwards every change event unchanged to the task dialog's onTabChanged
 * handler.
 */
package app.task;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TaskDialogChangeListener implements ChangeListener 
{
   final TaskDetailPanel2 dialog;

   TaskDialogChangeListener(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
   }
   public void stateChanged(ChangeEvent evt) 
   {
      dialog.onTabChanged(evt);
   }
}
