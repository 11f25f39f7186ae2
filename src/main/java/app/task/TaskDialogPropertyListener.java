package app.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class TaskDialogPropertyListener implements PropertyChangeListener
{
   final TaskDetailPanel2 dialog;

   TaskDialogPropertyListener(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
   }
   /**
    * Only "ActionEvent" changes count. The due-date picker refreshes the reminder; any other
    * source pushes the start date to the recurrence panel.
    */
   public void propertyChange(PropertyChangeEvent evt)
   {
      if(evt.getPropertyName().equals("ActionEvent"))
      {
         if(evt.getSource()==dialog.dueDatePicker)
            dialog.updateReminder();
         else
         {
            dialog.recurrencePanel.setStartDate(dialog.startDatePicker.getDateField());
         }
      }
   }
}
