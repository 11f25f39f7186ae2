/*
 * Copies the user's task and project group folders from the preferences into the two supplied
 * lists, wrapping each folder in a new GroupFolderData, then reports completion through the
 * panel's loaded callback.
 */
package app.task;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;

import java.util.ArrayList;

class FolderLoader implements Runnable {
   final ArrayList taskFolderList;
   final ArrayList projectFolderList;
   final TaskModulePanel host;

   public void run() {
      GroupFolderData[] folders = this.host.userPreferences.getGroupFolderData(RecordType.TASK, false);

      int i;
      for(i = 0; i < folders.length; ++i) {
         this.taskFolderList.add(new GroupFolderData(folders[i]));
      }

      folders = this.host.userPreferences.getGroupFolderData(RecordType.PROJECT, false);

      for(i = 0; i < folders.length; ++i) {
         this.projectFolderList.add(new GroupFolderData(folders[i]));
      }

      // This is reached only after both lists are filled, so the callback sees complete data.
      this.host.loadedCallback.notifyLoaded();
   }

   FolderLoader(TaskModulePanel host, ArrayList taskFolderList, ArrayList projectFolderList) {
      this.host = host;
      this.taskFolderList = taskFolderList;
      this.projectFolderList = projectFolderList;
   }
}
