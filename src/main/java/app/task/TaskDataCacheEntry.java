/*
 * Holds the cached task records for one user and folder pair. An entry starts pending while a
 * background read fills it, and markCompleted clears the flag when the collection adopts it;
 * getRecords returns the live list, which callers change in place.
 */
package app.task;

import java.util.ArrayList;

class TaskDataCacheEntry
{
   private int userCode;
   private int folderCode;
   private boolean pending;
   private ArrayList records;


   TaskDataCacheEntry(int userCode, int folderCode)
   {
      records=new ArrayList();
      this.userCode=userCode;
      this.folderCode=folderCode;
      pending=true;
   }
   void markCompleted()
   {
      pending=false;
   }
   boolean isPending()
   {
      return pending;
   }
   boolean matches(int userCode, int folderCode)
   {
      return(this.userCode==userCode&&this.folderCode==folderCode);
   }
   int getUserCode()
   {
      return userCode;
   }
   int getFolderCode()
   {
      return folderCode;
   }
   ArrayList getRecords()
   {
      return records;
   }
}
