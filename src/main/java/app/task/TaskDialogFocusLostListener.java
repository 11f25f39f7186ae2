/*
 * Focus adapter that reacts only to focus loss, forwarding it to the task dialog's total-work
 * handler; focus gain is ignored.
 */
package app.task;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TaskDialogFocusLostListener extends FocusAdapter
{
   final TaskDetailPanel2 dialog;

   TaskDialogFocusLostListener(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
   }
   @Override
   public void focusLost(FocusEvent evt)
   {
      dialog.onTotalWorkFocusLost(evt);
   }
}
