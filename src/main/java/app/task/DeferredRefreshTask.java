/*
 * Runs a scheduled refresh. It clears the panel's scheduledRefresh and reads its task under the
 * panel's lock. Then, holding the record's lock, it shows the task dialog for a record not yet
 * loaded, and if that loaded the record, it queues the panel on the Swing event thread.
 */
package app.task;

import common.data.TaskData;

import javax.swing.SwingUtilities;

class DeferredRefreshTask implements Runnable
{
   final TaskDetailPanel owner;

   DeferredRefreshTask(TaskDetailPanel owner)
   {
      this.owner=owner;
   }
   
   public void run()
   {
      boolean invoked=false;
      TaskData taskRecord;
      synchronized(owner)
      {
         owner.scheduledRefresh=null;
         taskRecord=owner.task;
         if(taskRecord==null)
            return;
      }
      synchronized(taskRecord)
      {
         if(taskRecord.isLoaded())
            return;
         owner.showTaskDialog(taskRecord);
         if(taskRecord.isLoaded())
            invoked=true;
      }
      if(invoked)
         SwingUtilities.invokeLater(owner);
   }
}
