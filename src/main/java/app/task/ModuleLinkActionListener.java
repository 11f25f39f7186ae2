/*
 * Forwards an action event to every linked module, passing the panel's user code and at most the
 * one selected task. If that task is not yet loaded, it is first loaded through a Task object.
 */
package app.task;

import app.task2.Task;

import com.uvc.module.ModuleUILinkInterface;

import common.data.TaskData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModuleLinkActionListener implements ActionListener {
   final ModuleUILinkInterface[] moduleLinks;
   final TaskModulePanel host;

   public void actionPerformed(ActionEvent event) {
      TaskData[] tasks = new TaskData[0];
      if (this.host.taskPanel.getSelectedTask() != null) {
         tasks = new TaskData[]{this.host.taskPanel.getSelectedTask()};
         if (!tasks[0].isLoaded()) {
            Task task = new Task(this.host.appInterface);
            task.loadTask(tasks[0].taskType, tasks[0].getCode(), tasks[0].getCreatorCode(), tasks[0].getFolderCode());
            // Fields are copied back only when the loaded status is nonzero; with no selection,
            // modules receive an empty array.
            if (task.taskData.status != 0) {
               task.populateFields(tasks[0]);
            }
         }
      }

      for(int i = 0; i < this.moduleLinks.length; ++i) {
         this.moduleLinks[i].moduleUILinkActionPerformed(event, this.host.globalPool.getUserIDCode(), tasks, null);
      }

   }

   ModuleLinkActionListener(TaskModulePanel host, ModuleUILinkInterface[] moduleLinks) {
      this.host = host;
      this.moduleLinks = moduleLinks;
   }
}
