/*
 * Caches task records per user and folder pair and loads the pairs it lacks on a background
 * thread. refresh finds the task and assigned-task folders without an entry and hands them to a
 * TaskDataCacheRetrieveTask, which calls back into retrieveData. It then waits on readSignal,
 * adopts the filled entries and copies the cached records into the caller's list. addRecord,
 * removeRecord, pruneUsers and removeUser change the cache in place and share the object's lock
 * with refresh.
 */
package app.task;

import app.task.store.FolderTaskStore;

import com.uvc.Signal;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.MessageDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import common.FolderDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TaskDataCacheCollection
{
   /**
    * Supplies the thread pool for background reads and the global pool used for clearing user
    * caches and converting server times to local time.
    */
   private AbstractApplication application;
   private FolderDataSource dataListener;

   /**
    * Entries adopted by refresh; each holds the records of one user and folder pair, and lookups
    * return the first match in list order.
    */
   private ArrayList entries;
   /**
    * Cleared while a background read runs and signalled when it ends; refresh waits on it, and
    * TaskDataCacheRetrieveTask signals it through package access.
    */
   Signal readSignal;

   public TaskDataCacheCollection(AbstractApplication application, FolderDataSource dataListener)
   {
      entries=new ArrayList();
      readSignal=new Signal();
      this.application=application;
      this.dataListener=dataListener;
   }

   public void reset()
   {
   }

   /**
    * Linear search returning the first adopted entry for the pair, or null.
    */
   private TaskDataCacheEntry findEntry(int userCode, int folderCode)
   {
      for(Iterator i=entries.iterator();i.hasNext();)
      {
         TaskDataCacheEntry e=(TaskDataCacheEntry)i.next();
         if(e.matches(userCode, folderCode))
            return e;
      }
      return null;
   }
   /**
    * True when every task or assigned-task folder in folderData already has an entry; other record
    * types are ignored, and an empty array gives true.
    */
   boolean allTaskEntriesCached(UserInfoData userData[], GroupFolderData folderData[])
   {
      for(int i=0;i<folderData.length;i++)
      {
         if(folderData[i].getRecordType()!=GroupFolderData.RecordType.TASK&&folderData[i].getRecordType()!=GroupFolderData.RecordType.ASSIGNEDTASK)
            continue;
         if(findEntry(folderData[i].getUserCode(), folderData[i].getFolderCode())==null)
            return false;
      }
      return true;
   }

   /**
    * Creates a pending entry for each task or assigned-task folder without one and starts a single
    * background read for all of them. The signal is set first so that when nothing is missing the
    * later wait returns at once; it is cleared only when a read is actually started. Example:
    * folders (5,0), (5,3) and (7,0) with only (5,0) cached give two new entries, and the returned
    * list is the same one the background task clears if the query fails.
    */
   private ArrayList loadMissingEntries(UserInfoData userData[], GroupFolderData folderData[], TaskModulePanel module)
   {
      readSignal.setSignaled(true);
      ArrayList missingList=new ArrayList();
      for(int i=0;i<folderData.length;i++)
      {
         if(folderData[i].getRecordType()!=GroupFolderData.RecordType.TASK&&folderData[i].getRecordType()!=GroupFolderData.RecordType.ASSIGNEDTASK)
            continue;
         if(findEntry(folderData[i].getUserCode(), folderData[i].getFolderCode())==null)
         {
            missingList.add(new TaskDataCacheEntry(folderData[i].getUserCode(), folderData[i].getFolderCode()));
         }
      }
      if(missingList.size()>0)
      {
         readSignal.setSignaled(false);
         TaskDataCacheEntry missingEntries[]=new TaskDataCacheEntry[missingList.size()];
         missingList.toArray(missingEntries);
         application.getThreadPool().invokeInBackground(new TaskDataCacheRetrieveTask(this, module,
            missingEntries, userData, folderData, missingList));
      }
      return missingList;
   }

   /**
    * Waits for the background read only when remote is true, passing 60000 as the timeout; a
    * timeout shows an error dialog and returns false. With remote false it returns true without
    * waiting.
    */
   boolean waitOnRead(boolean remote)
   {
      boolean signalOkay=true;
      if(remote)
         signalOkay=readSignal.waitForSignal(60000);
      if(!signalOkay)
         new MessageDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Failed_to_receive_response_from_server"), "TaskDataCache waitOnRead failed", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 2);
      return signalOkay;
   }

   /**
    * Adopts only entries still marked pending, marking each completed first so that the same list
    * seen again adds nothing twice.
    */
   private void addCompletedEntries(ArrayList missing)
   {
      for(Iterator i=missing.iterator();i.hasNext();)
      {
         TaskDataCacheEntry entry=(TaskDataCacheEntry)i.next();
         if(entry.isPending())
         {
            entry.markCompleted();
            entries.add(entry);
         }
      }
   }

   /**
    * The order matters: start the read, block until the background task signals, then add the new
    * entries before collecting. A failed query empties missingList, so nothing is added and false
    * is returned. After a timed-out wait the entries still being filled are not added either. The
    * lock is held for the whole wait.
    */
   synchronized boolean refresh(UserInfoData userData[], GroupFolderData folderData[], TaskModulePanel module, ArrayList tasks)
   {
      ArrayList missingList=loadMissingEntries(userData, folderData, module);
      if(waitOnRead(true))
         addCompletedEntries(missingList);
      ArrayList userCheck=new ArrayList();
      for(int i=0;i<folderData.length;i++)
      {
         if(folderData[i].getRecordType()!=GroupFolderData.RecordType.TASK&&folderData[i].getRecordType()!=GroupFolderData.RecordType.ASSIGNEDTASK)
            continue;
         // folder 0 of each user is collected only once
         if(folderData[i].getFolderCode()==0)
         {
            if(userCheck.contains(folderData[i].getUserCode()))
               continue;
            userCheck.add(folderData[i].getUserCode());
         }
         // A pair with no entry, such as one whose read failed, contributes no records.
         TaskDataCacheEntry e=findEntry(folderData[i].getUserCode(), folderData[i].getFolderCode());
         if(e!=null)
            tasks.addAll(e.getRecords());
      }
      return missingList.size()>0;
   }

   /**
    * When add is false, the record is first removed from every folder of its user, then appended
    * to its current folder. If that folder has no cached entry, the record is dropped. Returns the
    * removed copy or null. An assigned record whose folder has no entry goes to its creator's folder 0.
    */
   synchronized RecurringTask addRecord(RecurringTask task, boolean add)
   {
      RecurringTask oldRecord=null;
      if(!add)
         oldRecord=removeRecord(task, true);
      TaskDataCacheEntry e=findEntry(task.getUserCode(), task.getFolderCode());
      if(e==null&&task.isAssigned())
      {
         e=findEntry(task.getCreatorCode(), 0);
      }
      if(e!=null)
      {
         ArrayList list=e.getRecords();
         list.add(task);
      }
      return oldRecord;
   }

   /**
    * With allFolders, every entry of the task's user is searched; otherwise only the exact user
    * and folder pair. All copies with the same code are removed, and the first one found is
    * returned. allFolders also searches the creator's folder 0, where assigned tasks are loaded.
    */
   synchronized RecurringTask removeRecord(RecurringTask task, boolean allFolders)
   {
      RecurringTask retTask=null;
      for(Iterator i=entries.iterator();i.hasNext();)
      {
         TaskDataCacheEntry e=(TaskDataCacheEntry)i.next();
         if((allFolders&&(e.getUserCode()==task.getUserCode()||e.matches(task.getCreatorCode(), 0)))||
            (!allFolders&&e.matches(task.getUserCode(), task.getFolderCode())))
         {
            for(Iterator j=e.getRecords().iterator();j.hasNext();)
            {
               RecurringTask cacheRecord=(RecurringTask)j.next();
               if(cacheRecord.getCode()==task.getCode())
               {
                  j.remove();
                  if(retTask==null)
                     retTask=cacheRecord;
               }
            }
         }
      }
      return retTask;
   }

   /**
    * Drops every entry whose user is absent from userData and clears that user's store cache. The
    * cache is cleared once per dropped entry, so a user with several folders is cleared several
    * times.
    */
   synchronized void pruneUsers(UserInfoData userData[])
   {
      for(Iterator i=entries.iterator();i.hasNext();)
      {
         TaskDataCacheEntry e=(TaskDataCacheEntry)i.next();
         int userCode=e.getUserCode();
         boolean found=false;
         for(int j=0;j<userData.length;j++)
         {
            if(userData[j].getUserCode()==userCode)
            {
               found=true;
               break;
            }
         }
         if(!found)
         {
            FolderTaskStore.clearUserCache(application.getGlobalPool(), userCode);
            i.remove();
         }
      }
   }

   /**
    * Clears the store cache for the user even when no entry exists, then removes all of that
    * user's entries; returns whether any was found.
    */
   synchronized boolean removeUser(int userCode)
   {
      FolderTaskStore.clearUserCache(application.getGlobalPool(), userCode);
      boolean found=false;
      for(Iterator i=entries.iterator();i.hasNext();)
      {
         TaskDataCacheEntry e=(TaskDataCacheEntry)i.next();
         if(e.getUserCode()==userCode)
         {
            found=true;
            entries.remove(e);
            // the list was changed directly, so start over with a new iterator
            i=entries.iterator();
         }
      }
      return found;
   }

   /**
    * Same search as findEntry, but over the array being filled by a background read instead of the
    * adopted entries.
    */
   private TaskDataCacheEntry findEntryIn(TaskDataCacheEntry entries[], int userCode, int folderCode)
   {
      for(int i=0;i<entries.length;i++)
      {
         if(entries[i].matches(userCode, folderCode))
            return entries[i];
      }
      return null;
   }

   /**
    * Returns the first user with the code, or null.
    */
   private UserInfoData findUser(UserInfoData userData[], int userCode)
   {
      for(int i=0;i<userData.length;i++)
      {
         if(userData[i].getUserCode()==userCode)
            return userData[i];
      }
      return null;
   }

   /**
    * Matches only task or assigned-task folders, so a folder of another record type with the same
    * pair is not returned.
    */
   private GroupFolderData findTask(GroupFolderData folders[], int userCode, int folderCode)
   {
      for(int i=0;i<folders.length;i++)
      {
         if(folders[i].getUserCode()==userCode&&folders[i].getFolderCode()==folderCode&&(folders[i].getRecordType()==GroupFolderData.RecordType.TASK||folders[i].getRecordType()==GroupFolderData.RecordType.ASSIGNEDTASK))
            return folders[i];
      }
      return null;
   }

   /**
    * Builds the query's user array, one element per distinct user of the entries. A user missing
    * from userData gets a placeholder made from its code and empty or zero values, and duplicates
    * are dropped by the list's contains check.
    */
   private UserInfoData[] buildUserData(TaskDataCacheEntry entries[], UserInfoData userData[])
   {
      ArrayList list=new ArrayList(entries.length);
      for(int i=0;i<entries.length;i++)
      {
         UserInfoData d=findUser(userData, entries[i].getUserCode());
         if(d==null)
            d=new UserInfoData(0, entries[i].getUserCode(), "", "",  "", "", 0, "", 0, 0);
         if(!list.contains(d))
            list.add(d);
      }
      return (UserInfoData[])list.toArray(new UserInfoData[list.size()]);
   }

   /**
    * Builds one folder per entry, in entry order; a pair not in folderData gets a TASK placeholder
    * made from its codes and zero or empty values.
    */
   private GroupFolderData[] buildFolderData(TaskDataCacheEntry entries[], GroupFolderData folderData[])
   {
      GroupFolderData rval[]=new GroupFolderData[entries.length];
      for(int i=0;i<entries.length;i++)
      {
         rval[i]=findTask(folderData, entries[i].getUserCode(), entries[i].getFolderCode());
         if(rval[i]==null)
            rval[i]=new GroupFolderData(entries[i].getFolderCode(), entries[i].getUserCode(),
               0, "", false, false, 0, 0, 0, 0, GroupFolderData.RecordType.TASK, 0, false, 0, 0);
      }
      return rval;
   }

   /**
    * Runs one FolderTaskStore query for all entries and files each row into the matching entry.
    * Returns false only when executeQuery gives null; rows that throw are logged and skipped, so a
    * partly read result still returns true.
    */
   boolean retrieveData(TaskModulePanel module, TaskDataCacheEntry entries[], UserInfoData userData[], GroupFolderData folderData[])
   {
      UserInfoData queryUsers[]=buildUserData(entries, userData);
      GroupFolderData queryFolders[]=buildFolderData(entries, folderData);
      FolderTaskStore folderTaskStore=new FolderTaskStore(0, queryUsers, queryFolders, application);
      ResultSetInterface resultsTasks=folderTaskStore.executeQuery();
      if(resultsTasks==null)
         return false;
      // The result set is closed in finally, even if moving through it throws.
      try
      {
         while(resultsTasks.moveNext())
         {
            try
            {
               // Columns are read by position in a fixed sequence of 25, from code at 0 to
               // actualWork at 24; moving or dropping one read shifts every later column.
               int colCount=0;
               int code=(int)resultsTasks.getLong(colCount++);
               int ownerCode=(int)resultsTasks.getLong(colCount++);
               short taskType=resultsTasks.getShort(colCount++);
               String subject=resultsTasks.getStringNoNull(colCount++);
               Date startDate=resultsTasks.getDate(colCount++);
               Date dueDate=resultsTasks.getDate(colCount++);
               short priority=resultsTasks.getShort(colCount++);
               short status=resultsTasks.getShort(colCount++);
               String taskRecipients=resultsTasks.getStringNoNull(colCount++);
               String categoryLinks=resultsTasks.getStringNoNull(colCount++);
               String contactLinks=resultsTasks.getStringNoNull(colCount++);
               int folderCode=(int)resultsTasks.getLong(colCount++);
               short reminder=resultsTasks.getShort(colCount++);
               short recurrenceType=resultsTasks.getShort(colCount++);
               int userCode=(int)resultsTasks.getLong(colCount++);
               Date onHoldUntilDate=resultsTasks.getDate(colCount++);
               Date completedDate=resultsTasks.getDate(colCount++);
               Date modified=resultsTasks.getDate(colCount++);
               float completedPercentage=resultsTasks.getFloat(colCount++);
               short bitFlags=resultsTasks.getShort(colCount++);
               String customFieldValues=resultsTasks.getString(colCount++);
               int totalWork=(int)resultsTasks.getLong(colCount++);
               short accessType=resultsTasks.getShort(colCount++);
               int groupCode=(int)resultsTasks.getLong(colCount++);
               int actualWork=(int)resultsTasks.getLong(colCount++);
               Date localModified=application.getGlobalPool().convertServerTimeToLocalTime(modified).getTime();
               // A row with user code 0 is filed under its owner.
               if(userCode==0)
                  userCode=ownerCode;
               // A group code of 0 is replaced by a default derived from the task code.
               if(groupCode==0)
                  groupCode=RecurringTask.defaultGroupCode(code);
               // Rows whose folder is not in the caller's folderData are skipped, including pairs
               // that only got a placeholder in buildFolderData; the folder found supplies the
               // record's user access.
               GroupFolderData folder=findTask(folderData, userCode, folderCode);
               if(folder==null)
                  continue;
               RecurringTask task=new RecurringTask(code, ownerCode, userCode, folder.getUserAccess(),
                  taskType, taskRecipients, subject, status, accessType, priority, startDate, dueDate,
                     folderCode, categoryLinks, contactLinks, completedPercentage, completedDate, localModified, totalWork,
                        actualWork, onHoldUntilDate, recurrenceType, reminder, bitFlags, customFieldValues, groupCode);
               // Records go only into one of the entries being read, and a record the entry's list
               // already contains is not added again.
               TaskDataCacheEntry e=findEntryIn(entries, userCode, folderCode);
               if(e!=null&&!e.getRecords().contains(task))
                  e.getRecords().add(task);
            }
            catch(Throwable th)
            {
               UVCLogger.log(th, "TaskDataCacheCollection.retreiveData: "+th, false);
            }
         }
      }
      finally
      {
         resultsTasks.close();
      }
      return true;
   }
}
