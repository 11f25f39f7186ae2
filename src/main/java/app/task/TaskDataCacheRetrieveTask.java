/*
 * Background job that fills the missing cache entries through the collection's retrieveData and
 * then signals readSignal so the waiting refresh can continue. When the query fails it first
 * empties the shared missingList, which tells refresh that nothing was loaded and that no entries
 * should be adopted.
 */
package app.task;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.util.ArrayList;

class TaskDataCacheRetrieveTask implements Runnable
{
   final TaskModulePanel module;
   final TaskDataCacheEntry entries[];
   final UserInfoData userData[];
   final GroupFolderData folderData[];
   final TaskDataCacheCollection collection;
   final ArrayList missingList;

   TaskDataCacheRetrieveTask(TaskDataCacheCollection collection, TaskModulePanel module, TaskDataCacheEntry entries[], UserInfoData userData[], GroupFolderData folderData[], ArrayList missingList)
   {
      this.collection=collection;
      this.module=module;
      this.entries=entries;
      this.userData=userData;
      this.folderData=folderData;
      this.missingList=missingList;
   }
   public void run()
   {
      if(!collection.retrieveData(module, entries, userData, folderData))
         missingList.clear();
      collection.readSignal.signal();
   }
}
