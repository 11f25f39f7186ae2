/*
 * Reads and writes tasks by calling named server procedures taken from the application's global
 * pool. An instance is set up by a constructor with a query number, and executeQuery then returns
 * its rows; the static methods do the writes, most of them through proc, which picks a typed
 * parameter setter for each argument from its runtime type. saveTask writes the task row first,
 * then merges or deletes its recurrence and reminder rows, then rewrites its recipients, all keyed
 * by a task code from newCode. Query 0 runs one call per folder and joins the results through
 * ChainedResult, so the caller reads them as one stream of rows.
 */
package app.task.store;

import app.task.RecurringTask;
import app.task2.Task;
import app.task2.TaskData;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.UVCLogger;

import common.items.ListItem;

import java.util.Date;

/**
 * Reads and writes tasks through the server's named procedures.
 * Queries: 0 the tasks of several folders, 1 one task by code, 4 the recipients of a task.
 */
public class FolderTaskStore
{
    /**
     * Chooses the procedure in executeQuery: 0 runs one call per folder, 1 and 4 run one call
     * keyed by code.
     */
    private final int query;
    /**
     * The single parameter for queries 1 and 4; the folder constructor sets it to 0.
     */
    private final int code;
    /**
     * Stays null when the first constructor is used, so that form suits queries 1 and 4, which do
     * not read it.
     */
    private final GroupFolderData[] folders;
    private final AbstractApplication app;

    public FolderTaskStore(int query, int mode, int code, int folderCode, int userCode, AbstractApplication app)
    {
        this.query = query;
        this.code = code;
        this.folders = null;
        this.app = app;
    }

    /**
     * The users are not kept; this form carries the folders that query 0 walks.
     */
    public FolderTaskStore(int query, UserInfoData[] users, GroupFolderData[] folders, AbstractApplication app)
    {
        this.query = query;
        this.code = 0;
        this.folders = folders;
        this.app = app;
    }

    /** The rows of the query, or null on failure; the caller closes them. */
    public ResultSetInterface executeQuery()
    {
        GlobalPoolInterface pool = app.getGlobalPool();
        if (query == 0) {
            // One call per folder, given that folder's user code and folder code; as soon as one
            // call fails, the method returns null.
            RemoteProcedureInterface[] parts = new RemoteProcedureInterface[folders.length];
            for (int i = 0; i < folders.length; i++) {
                parts[i] = pool.getRemoteProcedure("TS_SelectFolderTasks", 2, null);
                parts[i].setParamValue(0, folders[i].getUserCode());
                parts[i].setParamValue(1, folders[i].getFolderCode());
                if (!parts[i].executeQuery(false)) return null;
            }
            // With two folders the caller reads all rows of the first folder, then all rows of the
            // second.
            return new ChainedResult(parts);
        }
        // Any query number other than 0, 1 or 4 returns null.
        String name = query == 1 ? "TS_SelectTask" : query == 4 ? "TS_SelectTaskRecipients" : null;
        if (name == null) return null;
        RemoteProcedureInterface rp = pool.getRemoteProcedure(name, 1, null);
        rp.setParamValue(0, code);
        // The procedure itself is the returned result set, so the caller reads its rows and closes
        // it.
        return rp.executeQuery(false) ? rp : null;
    }

    /**
     * Sets one parameter per value, in order: proc(pool, "X", 5, true, "a") uses the int, boolean
     * and String setters at 0, 1 and 2. A Date goes in with flag false. A null falls through to
     * the String setter; any other type, such as Long, throws ClassCastException.
     */
    private static RemoteProcedureInterface proc(GlobalPoolInterface pool, String name, Object... values)
    {
        RemoteProcedureInterface rp = pool.getRemoteProcedure(name, values.length, null);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Integer) rp.setParamValue(i, ((Integer)v).intValue());
            else if (v instanceof Boolean) rp.setParamValue(i, ((Boolean)v).booleanValue());
            else if (v instanceof Float) rp.setParamValue(i, ((Float)v).floatValue());
            else if (v instanceof Date) rp.setParamValue(i, (Date)v, false);
            else rp.setParamValue(i, (String)v);
        }
        return rp;
    }

    /**
     * Returns the count from execute(); the public methods below report success only when it is 1.
     */
    private static int run(GlobalPoolInterface pool, String name, Object... values)
    {
        return proc(pool, name, values).execute();
    }

    /**
     * Reads the first column of the first row as a long and narrows it to int. The procedure is
     * closed before the check; no row or a failed query leaves 0 and throws, which saveTask and
     * insertRecord catch.
     */
    private static int newCode(GlobalPoolInterface pool)
    {
        RemoteProcedureInterface rp = proc(pool, "TS_NewCode");
        int code = 0;
        if (rp.executeQuery(false) && rp.moveNext()) code = (int)rp.getLong(0);
        rp.close();
        if (code == 0) throw new IllegalStateException("TS_NewCode failed");
        return code;
    }

    /** Inserts or updates the task with its recurrence, reminder and recipients. */
    public static boolean saveTask(GlobalPoolInterface pool, Task task, boolean isNew, int userCode, boolean reportErrors)
    {
        TaskData td = task.taskData;
        // Kept because the code may be replaced before the insert; the catch block puts it back.
        int oldCode = td.code;
        try {
            // A task with a code still takes the insert path when isNew is true, keeping its code.
            boolean insert = isNew || td.code == 0;
            if (td.code == 0) td.code = newCode(pool);
            // setParamValues fills parameters 0 to 24; the insert adds owner and creator at 25 and
            // 26, hence 27 against 25.
            RemoteProcedureInterface rp = pool.getRemoteProcedure(insert ? "TS_InsertTask" : "TS_UpdateTask", insert ? 27 : 25, null);
            td.setParamValues(rp, 0);
            if (insert) {
                rp.setParamValue(25, td.userCode);
                rp.setParamValue(26, td.createdUserCode);
            }
            // The task row must change exactly one row; anything else jumps to the catch.
            if (rp.execute() != 1) throw new IllegalStateException("task not stored");

            int recCode = (int)task.recurrence.code;
            // Type above 0 keeps a recurrence: code 0 with type 2 gets a new code, is merged, and
            // the code is written back. Type 0 with a stored code deletes that row and zeroes the
            // code.
            if (task.recurrence.type > 0) {
                if (recCode == 0) recCode = newCode(pool);
                RemoteProcedureInterface recurrenceProc = proc(pool, "TS_MergeRecurrence", recCode, td.code, td.userCode,
                        (int)task.recurrence.type, (int)task.recurrence.interval, (int)task.recurrence.daysOfWeek,
                        (int)task.recurrence.monthOffset, task.recurrence.hasEndDate, task.recurrence.endDate);
                // Any non-negative count passes here, unlike the task row.
                if (recurrenceProc.execute() < 0) throw new IllegalStateException("recurrence not stored");
                task.recurrence.code = recCode;
            } else if (recCode != 0) {
                run(pool, "TS_DeleteRecurrence", recCode);
                task.recurrence.code = 0;
            }

            int remCode = (int)task.reminder.code;
            // Same merge-or-delete rule as the recurrence; the reminder date is set with flag
            // true, where proc passes false.
            if (task.reminder.type > 0) {
                if (remCode == 0) remCode = newCode(pool);
                RemoteProcedureInterface reminderProc = pool.getRemoteProcedure("TS_MergeReminder", 11, null);
                reminderProc.setParamValue(0, remCode);
                reminderProc.setParamValue(1, td.code);
                reminderProc.setParamValue(2, td.userCode);
                reminderProc.setParamValue(3, (int)task.reminder.type);
                reminderProc.setParamValue(4, task.reminder.utcDate, true);
                reminderProc.setParamValue(5, task.reminder.offset);
                reminderProc.setParamValue(6, task.reminder.mobileEnabled);
                reminderProc.setParamValue(7, task.reminder.mobileNumber);
                reminderProc.setParamValue(8, task.reminder.emailEnabled);
                reminderProc.setParamValue(9, task.reminder.emailAddress);
                reminderProc.setParamValue(10, task.reminder.instantMessageEnabled);
                if (reminderProc.execute() < 0) throw new IllegalStateException("reminder not stored");
                task.reminder.code = remCode;
            } else if (remCode != 0) {
                run(pool, "TS_DeleteReminder", remCode);
                task.reminder.code = 0;
            }

            // A null list leaves recipients as they are; any other string, even empty, deletes
            // them all first. With "12, 0, 7" and owner 7, only 12 is inserted: 0 and the owner
            // are skipped. Duplicates are inserted once per entry.
            if (td.taskRecipientCodes != null) {
                run(pool, "TS_DeleteTaskRecipients", td.code);
                for (String s : td.taskRecipientCodes.split(",")) {
                    int user = NumberUtils.parseInt(s.trim(), 0);
                    if (user != 0 && user != td.userCode) run(pool, "TS_InsertTaskRecipient", td.code, user);
                }
            }
            // Reached only when every step above succeeded.
            td.clearDirty();
            return true;
        } catch (Throwable t) {
            if (reportErrors) UVCLogger.log(t, "FolderTaskStore.saveTask: " + t, false);
            // Only td.code is put back; recurrence and reminder codes set earlier in the try keep
            // their new values.
            td.code = oldCode;
            return false;
        }
    }

    /** Points recurrence row recurrenceCode at the task newTaskCode. */
    public static boolean updateTaskCode(GlobalPoolInterface pool, int newTaskCode, int userCode, int recurrenceCode)
    {
        return run(pool, "TS_UpdateTaskCode", newTaskCode, userCode, recurrenceCode) == 1;
    }

    /** Mode 0 completes the task, mode 1 opens it again. */
    public static boolean markTaskCompleted(GlobalPoolInterface pool, int mode, int userCode, int folderCode, int taskCode,
            int unused, int parentCode, int recordType, boolean reportErrors)
    {
        // Only mode, taskCode and the current time reach the procedure.
        return run(pool, "TS_MarkTaskCompleted", mode, taskCode, new Date()) == 1;
    }

    /** Marks the task deleted; restoreTask undoes it. */
    public static boolean deleteTask(GlobalPoolInterface pool, int taskCode, int folderCode, boolean assigned, int userCode,
            boolean reportErrors)
    {
        return run(pool, "TS_DeleteTask", taskCode) == 1;
    }

    public static boolean restoreTask(GlobalPoolInterface pool, int taskCode, int folderCode, boolean assigned, int userCode,
            boolean reportErrors)
    {
        return run(pool, "TS_RestoreTask", taskCode) == 1;
    }

    /** Nothing is cached per user. */
    public static void clearUserCache(GlobalPoolInterface pool, int userCode)
    {
    }

    /**
     * Writes one field of each task item that has a value: 10 subject, 11 status, 12 priority,
     * 13 categories, 14 notes, 15 percent complete, 17 or 217 total work, 18 start date and
     * 19 due date (epoch milliseconds, "" for none).
     */
    public static boolean updateField(GlobalPoolInterface pool, int fieldType, ListItem[] items, String[] values,
            boolean reportErrors)
    {
        // 217 becomes 17, so both use TS_UpdateTaskField17.
        if (fieldType == 217) fieldType = 17;
        // Allowed are 10 to 19 except 16; otherwise false is returned before anything is written.
        if (fieldType < 10 || fieldType > 19 || fieldType == 16) return false;
        boolean ok = true;
        // items and values are read in parallel by index, so values needs at least items.length
        // entries.
        for (int i = 0; i < items.length; i++) {
            // Skipped items do not turn the result to false.
            if (!(items[i] instanceof RecurringTask) || values[i] == null) continue;
            Object value;
            switch (fieldType) {
                case 11: case 12: case 17:
                    // Status, priority and total work go as int.
                    value = NumberUtils.parseInt(values[i], 0);
                    break;
                case 15:
                    // Parsed as an integer, then widened, so "50" becomes 50.0f.
                    value = (float)NumberUtils.parseInt(values[i], 0);
                    break;
                case 18: case 19:
                    // An empty string gives null, which proc sends through the String setter. A
                    // non-numeric string makes Long.parseLong throw, and nothing here catches it.
                    value = values[i].length() == 0 ? null : new Date(Long.parseLong(values[i]));
                    break;
                default:
                    value = values[i];
            }
            // The field number completes the procedure name, so 12 calls TS_UpdateTaskField12. A
            // failed item sets ok to false but the loop carries on.
            if (run(pool, "TS_UpdateTaskField" + fieldType, items[i].getCode(), value, new Date()) != 1) ok = false;
        }
        return ok;
    }

    /** Moves the task into targetFolder of the same user. */
    public static boolean updateFolder(GlobalPoolInterface pool, int kind, int taskCode, int userCode, int sourceFolder,
            int targetFolder, Object ignored1, Object ignored2, boolean reportErrors)
    {
        // Only task, user and target folder reach the procedure.
        return run(pool, "TS_MoveTask", taskCode, userCode, targetFolder) == 1;
    }

    /** Stores a copy of the item's task (with its recurrence) in targetFolder of targetUser; the item takes the new code. */
    public static boolean insertRecord(GlobalPoolInterface pool, int kind, RecurringTask item, int unused, int targetUser,
            int targetFolder, boolean reportErrors)
    {
        try {
            // The copy gets this code; the recurrence copy below draws a second one.
            int newCode = newCode(pool);
            if (run(pool, "TS_CopyTask", newCode, item.getCode(), targetUser, targetFolder, pool.getUserIDCode()) != 1) return false;
            // Copies the recurrence of the old task onto the new task code; its count is not
            // checked.
            run(pool, "TS_CopyRecurrence", newCode(pool), item.getCode(), newCode);
            // The item takes the new code only after the task copy changed exactly one row.
            item.code = newCode;
            return true;
        } catch (Throwable t) {
            if (reportErrors) UVCLogger.log(t, "FolderTaskStore.insertRecord: " + t, false);
            return false;
        }
    }

    /** The rows of several results, one after the other. */
    private static class ChainedResult implements ResultSetInterface
    {
        private final ResultSetInterface[] parts;
        /**
         * Index of the part being read; starts at 0 and only moves forward.
         */
        private int current;

        ChainedResult(ResultSetInterface[] parts)
        {
            this.parts = parts;
        }

        public boolean moveNext()
        {
            // Parts with no rows, or with none left, are stepped over, so false means every part
            // is exhausted.
            while (current < parts.length) {
                if (parts[current].moveNext()) return true;
                current++;
            }
            return false;
        }

        public void close()
        {
            // Closes every part, whatever the read position.
            for (ResultSetInterface p : parts) p.close();
        }

        /**
         * The getters read from the current part, which holds a row only after moveNext has
         * returned true.
         */
        private ResultSetInterface row()
        {
            return parts[current];
        }

        public long getLong(int column) { return row().getLong(column); }

        public short getShort(int column) { return row().getShort(column); }

        public float getFloat(int column) { return row().getFloat(column); }

        public boolean getBoolean(int column) { return row().getBoolean(column); }

        public String getString(int column) { return row().getString(column); }

        public String getStringNoNull(int column) { return row().getStringNoNull(column); }

        public Date getDate(int column) { return row().getDate(column); }

        public Date getUTCDate(int column) { return row().getUTCDate(column); }
    }
}
