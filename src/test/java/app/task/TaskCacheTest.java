/*
 * Checks TaskDataCacheCollection against a fixed set of folder descriptors for two users. First, a
 * task saved through FolderTaskStore is read on the first refresh and not on the next. Then
 * hand-built RecurringTask records are added, moved between folders, and removed either from one
 * folder or from all of a user's folders. After each step, a refresh lists the record codes in
 * cache order. Finally, pruning to one user and removing that user show which folders still count
 * as cached.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task.store.FolderTaskStore;
import app.task2.Task;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Rules the task list rests on: TaskDataCacheCollection loads folders once, adds, moves, removes and prunes records. */
class TaskCacheTest {

    /**
     * Only the owner, the folder code and the record type vary; every other constructor argument
     * is fixed, so folders differ only in those three.
     */
    static GroupFolderData folder(int user, int code, RecordType type) {
        return new GroupFolderData(code, user, 0, "f" + code, false, false, 2, 0, 0, 0, type, 0, false, 0, 0);
    }

    /**
     * The folder is set after construction because this short constructor takes only code and
     * user.
     */
    static RecurringTask task(int code, int user, int folder) {
        RecurringTask t = new RecurringTask(code, user, 2, 0, 0);
        t.folderCode = folder;
        return t;
    }

    /**
     * A refresh fills the raw list with cached records. The codes come back in that list's order,
     * which the assertions compare exactly.
     */
    static List<Integer> codes(TaskDataCacheCollection c, UserInfoData[] users, GroupFolderData[] folders) {
        ArrayList tasks = new ArrayList();
        c.refresh(users, folders, null, tasks);
        List<Integer> out = new ArrayList<Integer>();
        for (Object t : tasks) {
            out.add(((RecurringTask) t).getCode());
        }
        return out;
    }

    @Test
    void recordsAreAddedMovedRemovedAndPrunedPerUserAndFolder() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDataCacheCollection c = new TaskDataCacheCollection(f.app, null);
            UserInfoData[] users = f.module.getUsers();
            // Folder code 0 appears twice, once for TASK and once for ASSIGNEDTASK. Code 7 is a
            // PROJECT folder, and folder 101 belongs to the second user.
            GroupFolderData[] folders = {folder(1, 0, RecordType.TASK), folder(1, 0, RecordType.ASSIGNEDTASK),
                    folder(1, 100, RecordType.TASK), folder(2, 101, RecordType.TASK), folder(1, 7, RecordType.PROJECT)};
            Task stored = new Task(f.app);
            stored.taskData.userCode = stored.taskData.createdUserCode = 1;
            stored.taskData.taskGroupCode = 100;
            stored.taskData.subject = "Stored";
            stored.taskData.priority = 2;
            stored.taskData.status = 3;
            stored.taskData.startDate = new GregorianCalendar(2026, 5, 1).getTime();
            assertTrue(FolderTaskStore.saveTask(f.pool, stored, true, 1, true));
            // Nothing has been read yet, so no folder counts as cached.
            assertFalse(c.allTaskEntriesCached(users, folders));
            ArrayList read = new ArrayList();
            assertTrue(c.refresh(users, folders, null, read));              // the missing folders are read once
            assertEquals(1, read.size());
            RecurringTask r = (RecurringTask) read.get(0);
            // The six fields are joined with "|" into one string, so a single failure message
            // shows all of them.
            assertEquals("Stored|1|100|2|3|" + stored.taskData.startDate.getTime(), r.subject + "|" + r.getUserCode() + "|"
                    + r.getFolderCode() + "|" + r.priority + "|" + r.status + "|" + r.getStartDate().getTime());
            assertFalse(r.isReadOnly());
            // Removing the record leaves the folders cached, so the next refresh returns false
            // because it has nothing to read.
            c.removeRecord(r, true);
            assertFalse(c.refresh(users, folders, null, new ArrayList()));
            assertTrue(c.allTaskEntriesCached(users, folders));

            RecurringTask a = task(10, 1, 0);
            RecurringTask b = task(11, 1, 100);
            c.addRecord(a, true);
            c.addRecord(b, true);
            assertNull(c.addRecord(task(12, 1, 7), true));                  // no cached folder: dropped
            assertEquals(Arrays.asList(10, 11), codes(c, users, folders));  // folder 0 listed once, not per type

            RecurringTask moved = task(10, 1, 100);
            assertSame(a, c.addRecord(moved, false));                      // replaces the copy in the old folder
            // Both records now sit in folder 100, and the moved record 10 comes after 11.
            assertEquals(Arrays.asList(11, 10), codes(c, users, folders));

            c.addRecord(task(11, 1, 0), true);                              // a second copy of 11 in folder 0
            assertSame(b, c.removeRecord(task(11, 1, 100), false));         // only that folder's copy
            // The copy of 11 in folder 0 remains. It precedes 10 in folder 100, so the order is
            // still 11, 10.
            assertEquals(Arrays.asList(11, 10), codes(c, users, folders));
            assertEquals(11, c.removeRecord(task(11, 1, 100), true).getCode()); // every folder of the user
            assertEquals(Arrays.asList(10), codes(c, users, folders));

            c.pruneUsers(new UserInfoData[] {users[0]});                    // bob's folder is dropped
            // Folder 101 of the second user is no longer cached, so the full array fails, while
            // the first three folders (user 1 only) still pass.
            assertFalse(c.allTaskEntriesCached(users, folders));
            assertTrue(c.allTaskEntriesCached(users, Arrays.copyOf(folders, 3)));
            // removeUser reports true only while the user is cached. Afterwards even the first
            // folder alone counts as uncached.
            assertTrue(c.removeUser(1));
            assertFalse(c.removeUser(1));
            assertFalse(c.allTaskEntriesCached(users, Arrays.copyOf(folders, 1)));
        }
    }
}
