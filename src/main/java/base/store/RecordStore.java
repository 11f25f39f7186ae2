package base.store;

import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;

/** Folder records on the server. */
public class RecordStore
{
    /** Marks the tasks of the folder and its sub-folders deleted, then removes the folders; true if a folder was removed. */
    public static boolean removeFolder(GlobalPoolInterface pool, GroupFolderData folder, boolean reportErrors)
    {
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_DeleteFolderTasks", 2, null);
        rp.setParamValue(0, folder.getUserCode());
        rp.setParamValue(1, folder.getFolderCode());
        if (rp.execute() < 0) return false;
        rp = pool.getRemoteProcedure("TS_DeleteFolder", 3, null);
        rp.setParamValue(0, folder.getUserCode());
        rp.setParamValue(1, folder.getFolderCode());
        rp.setParamValue(2, folder.getRecordType().ordinal());
        return rp.execute() > 0;
    }
}
