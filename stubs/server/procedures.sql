-- Replaces the groupware server's named remote procedures (run by ServerPool / ServerProcedure).
-- Each block "-- @proc NAME" holds one or more
-- statements, each ending with ';' at the end of a line; they run in one transaction. Client
-- parameter k (from 0) binds to ?(k+1); parameters a statement does not use are dropped.
-- The rows of the last SELECT are the result. LOCALTIMESTAMP is the server clock (UTC).

-- @proc TS_NewCode
SELECT NEXT VALUE FOR CodeSeq;

-- @proc TS_SelectFolderTasks
SELECT t.Code, t.UserCode, t.TaskType, t.Subject, t.StartDate, t.DueDate, t.Priority, t.Status,
       t.TaskRecipients, t.CategoryLinks, t.ContactLinks, x.ListFolder, COALESCE(rm.OffsetMinutes,0), COALESCE(rc.RecurrenceType,0),
       x.ListUser, t.OnHoldUntilDate, t.CompletedDate, t.LastModifiedDate, t.CompletedPercentage, t.BitFlags, t.CustomFieldValues,
       t.TotalWork, t.AccessType, t.ParentCode, t.ActualWork
FROM (SELECT Code, CAST(?1 AS INT) AS ListUser, TaskGroupCode AS ListFolder FROM Task
        WHERE UserCode = ?1 AND TaskGroupCode = ?2 AND Deleted = FALSE
      UNION
      SELECT a.Code, CAST(?1 AS INT), 0 FROM Task a
        WHERE ?2 = 0 AND a.UserCode <> ?1 AND a.Deleted = FALSE
          AND (a.CreatedUserCode = ?1 OR EXISTS (SELECT 1 FROM TaskRecipient r WHERE r.TaskCode = a.Code AND r.UserCode = ?1))) x
JOIN Task t ON t.Code = x.Code
LEFT JOIN TaskRecurrence rc ON rc.TaskCode = t.Code
LEFT JOIN TaskReminder rm ON rm.TaskCode = t.Code
ORDER BY t.Code;

-- @proc TS_SelectTask
SELECT * FROM TaskDetail WHERE Code = ?1;

-- @proc TS_SelectTaskRecipients
SELECT UserCode FROM TaskRecipient WHERE TaskCode = ?1 ORDER BY UserCode;

-- @proc GV_SelectTask_380
SELECT * FROM TaskDetail WHERE Code = ?1 ORDER BY StartDate, Priority, Subject;

-- @proc GV_SelectUserTaskDetails_450
SELECT * FROM TaskDetail WHERE Deleted = FALSE AND TaskGroupCode = CAST(?2 AS INT)
  AND (?1 = 2 OR UserCode = CAST(?3 AS INT)) ORDER BY StartDate, Priority, Subject;

-- @proc TS_InsertTask
INSERT INTO Task (Code,UserCode,ParentCode,TaskType,Subject,StartDate,DueDate,Priority,Status,Notes,CreatedUserCode,AccessType,CompletedDate,
  CompletedPercentage,TotalWork,ActualWork,CategoryLinks,ContactLinks,TaskRecipients,TaskGroupCode,TaskRecipientCodes,ContactLinkCodes,
  CustomFieldValues,OnHoldUntilDate,BitFlags,ParentUserCode,LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate)
VALUES (?1,?2,?3,?4,COALESCE(?5,''),?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16,?17,?18,?19,?20,?21,?22,?23,?24,?25,?26,?27,
  LOCALTIMESTAMP,LOCALTIMESTAMP,LOCALTIMESTAMP);

-- @proc TS_UpdateTask
UPDATE Task SET UserCode=?2, ParentCode=?3, TaskType=?4, Subject=COALESCE(?5,''), StartDate=?6, DueDate=?7, Priority=?8, Status=?9,
  Notes=?10, LastModifiedUserCode=?11, AccessType=?12, CompletedDate=?13, CompletedPercentage=?14, TotalWork=?15, ActualWork=?16,
  CategoryLinks=?17, ContactLinks=?18, TaskRecipients=?19, TaskGroupCode=?20,
  TaskRecipientCodes=COALESCE(?21, TaskRecipientCodes), ContactLinkCodes=COALESCE(?22, ContactLinkCodes),
  CustomFieldValues=?23, OnHoldUntilDate=?24, BitFlags=?25, LastModifiedDate=LOCALTIMESTAMP, localLastModifiedDate=LOCALTIMESTAMP
WHERE Code=?1;

-- @proc TS_MergeRecurrence
MERGE INTO TaskRecurrence (Code,TaskCode,UserCode,RecurrenceType,RecurInterval,DaysOfWeek,MonthOffset,HasEndDate,EndDate)
KEY(Code) VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9);

-- @proc TS_DeleteRecurrence
DELETE FROM TaskRecurrence WHERE Code=?1;

-- @proc TS_MergeReminder
MERGE INTO TaskReminder (Code,TaskCode,UserCode,NotifyType,UTCDate,OffsetMinutes,MobileEnabled,MobileNumber,EmailEnabled,
  EmailAddress,InstantMessageEnabled) KEY(Code) VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11);

-- @proc TS_DeleteReminder
DELETE FROM TaskReminder WHERE Code=?1;

-- @proc TS_DeleteTaskRecipients
DELETE FROM TaskRecipient WHERE TaskCode=?1;

-- @proc TS_InsertTaskRecipient
MERGE INTO TaskRecipient (TaskCode, UserCode) KEY(TaskCode, UserCode) VALUES (?1, ?2);

-- @proc TS_UpdateTaskCode
UPDATE TaskRecurrence SET TaskCode = ?1 WHERE Code = ?3;

-- @proc TS_MarkTaskCompleted
UPDATE Task SET Status=CASEWHEN(?1=0,1,0), CompletedDate=CASEWHEN(?1=0,CAST(?3 AS TIMESTAMP),NULL),
  CompletedPercentage=CASEWHEN(?1=0,100,0), LastModifiedDate=LOCALTIMESTAMP WHERE Code=?2;

-- @proc TS_DeleteTask
UPDATE Task SET Deleted = TRUE, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_RestoreTask
UPDATE Task SET Deleted = FALSE, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField10
UPDATE Task SET Subject = COALESCE(?2,''), LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField11
UPDATE Task SET Status = ?2, CompletedDate = CASEWHEN(?2=1,CAST(?3 AS TIMESTAMP),NULL),
  CompletedPercentage = CASEWHEN(?2=1,100,CASEWHEN(Status=1,0,CompletedPercentage)), LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField12
UPDATE Task SET Priority = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField13
UPDATE Task SET CategoryLinks = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField14
UPDATE Task SET Notes = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField15
UPDATE Task SET CompletedPercentage = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField17
UPDATE Task SET TotalWork = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField18
UPDATE Task SET StartDate = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_UpdateTaskField19
UPDATE Task SET DueDate = ?2, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1;

-- @proc TS_MoveTask
UPDATE Task SET TaskGroupCode = ?3, LastModifiedDate = LOCALTIMESTAMP WHERE Code = ?1 AND UserCode = ?2;

-- @proc TS_CopyTask
INSERT INTO Task (Code,UserCode,ParentCode,TaskType,Subject,StartDate,DueDate,Priority,Status,Notes,CreatedUserCode,AccessType,CompletedDate,
  CompletedPercentage,TotalWork,ActualWork,CategoryLinks,ContactLinks,TaskRecipients,TaskGroupCode,TaskRecipientCodes,ContactLinkCodes,
  CustomFieldValues,OnHoldUntilDate,BitFlags,ParentUserCode,LastModifiedUserCode)
SELECT ?1, ?3, ParentCode, TaskType, Subject, StartDate, DueDate, Priority, Status, Notes, ?3, AccessType, CompletedDate, CompletedPercentage,
  TotalWork, ActualWork, CategoryLinks, ContactLinks, TaskRecipients, ?4, TaskRecipientCodes, ContactLinkCodes, CustomFieldValues,
  OnHoldUntilDate, BITAND(BitFlags, BITNOT(4096)), ?3, ?5 FROM Task WHERE Code = ?2;

-- @proc TS_CopyRecurrence
INSERT INTO TaskRecurrence (Code,TaskCode,UserCode,RecurrenceType,RecurInterval,DaysOfWeek,MonthOffset,HasEndDate,EndDate)
SELECT ?1, ?3, UserCode, RecurrenceType, RecurInterval, DaysOfWeek, MonthOffset, HasEndDate, EndDate FROM TaskRecurrence WHERE TaskCode = ?2;

-- @proc TS_DeleteFolderTasks
UPDATE Task SET Deleted = TRUE, LastModifiedDate = LOCALTIMESTAMP WHERE UserCode = ?1 AND TaskGroupCode IN (
  WITH RECURSIVE sub(FolderCode) AS (SELECT CAST(?2 AS INT) UNION ALL
    SELECT f.FolderCode FROM GroupFolder f JOIN sub s ON f.ParentCode = s.FolderCode WHERE f.UserCode = ?1 AND f.RecordType = 0)
  SELECT FolderCode FROM sub);

-- @proc TS_DeleteFolder
DELETE FROM GroupFolder WHERE UserCode = ?1 AND RecordType = ?3 AND FolderCode IN (
  WITH RECURSIVE sub(FolderCode) AS (SELECT CAST(?2 AS INT) UNION ALL
    SELECT f.FolderCode FROM GroupFolder f JOIN sub s ON f.ParentCode = s.FolderCode WHERE f.UserCode = ?1 AND f.RecordType = ?3)
  SELECT FolderCode FROM sub);

-- @proc TS_SelectUsers
SELECT UserCode, Name, FirstName, LastName, Email, CASEWHEN(UserCode = @LOGIN, 2, AccessType), ColorRgb, TextColorRgb
FROM Users ORDER BY UserCode;

-- @proc TS_SelectFolders
SELECT FolderCode, UserCode, ParentCode, Name, RecordType, CASEWHEN(UserCode = @LOGIN, 2, UserAccess), PermissionType, ColorRgb, TextColorRgb FROM GroupFolder
WHERE ?1 = 0 OR UserCode = ?1 ORDER BY UserCode, RecordType, FolderCode;

-- @proc TS_InsertFolder
INSERT INTO GroupFolder (FolderCode, UserCode, ParentCode, Name, RecordType) VALUES (NEXT VALUE FOR CodeSeq, ?1, ?2, ?3, ?4);

-- @proc TS_RenameFolder
UPDATE GroupFolder SET Name = ?3 WHERE UserCode = ?1 AND FolderCode = ?2 AND RecordType = ?4;

-- @proc TS_UpdateFolderPermission
UPDATE GroupFolder SET PermissionType = ?3 WHERE UserCode = ?1 AND FolderCode = ?2 AND RecordType = ?4;

-- @proc TS_SelectCategories
SELECT Name, ColorRgb FROM Category WHERE UserCode = ?1 ORDER BY Name;

-- @proc TS_SelectUserProperties
SELECT PropKey, PropValue FROM UserProperty WHERE UserCode = ?1 AND Store = ?2 ORDER BY PropKey;

-- @proc TS_SaveUserProperty
MERGE INTO UserProperty (UserCode, Store, PropKey, PropValue) KEY(UserCode, Store, PropKey) VALUES (?1, ?2, ?3, ?4);
-- a task's attachment list (AttachmentPanel) sets or clears its mark 0x1000
UPDATE Task SET BitFlags = CASE WHEN COALESCE(?4, '') = '' THEN BITAND(BitFlags, BITNOT(4096)) ELSE BITOR(BitFlags, 4096) END
WHERE CONCAT('TaskAttachments', Code) = ?3;

-- @proc TS_SelectContacts
SELECT ContactCode, Name, Email, Company, Phone FROM Contact WHERE UserCode = ?1 ORDER BY Name;

-- @proc TS_SendMessage
INSERT INTO Message (FromUserCode, ToUserCode, MessageKind, MessageType, MessageStatus, Subject, Body, Flags)
VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8);
