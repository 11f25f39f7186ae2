/*
 * Action listener that forwards every action event unchanged to the task dialog's
 * onNoDueDateToggled handler.
 */
package app.task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TaskDialogActionListener implements ActionListener 
{
   final TaskDetailPanel2 dialog;

   TaskDialogActionListener(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
   }
   public void actionPerformed(ActionEvent evt)
   {
      dialog.onNoDueDateToggled(evt);
   }
}
