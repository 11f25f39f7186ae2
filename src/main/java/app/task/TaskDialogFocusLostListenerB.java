package app.task;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TaskDialogFocusLostListenerB extends FocusAdapter
{
   final TaskDetailPanel2 dialog;

   TaskDialogFocusLostListenerB(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
   }
   /**
    * Only focus loss is forwarded, and to the actual-work handler.
    */
   @Override
   public void focusLost(FocusEvent evt)
   {
      dialog.onActualWorkFocusLost(evt);
   }
}
