-- Replaces the groupware server's database: schema and seed of the embedded H2 stand-in (see ServerPool).
-- Statements end with ';' at the end of a line. Dates of the server clock are UTC.
CREATE SEQUENCE CodeSeq START WITH 1000;
CREATE TABLE Users (UserCode INT PRIMARY KEY, Name VARCHAR(100) NOT NULL UNIQUE, FirstName VARCHAR(100) DEFAULT '' NOT NULL,
  LastName VARCHAR(100) DEFAULT '' NOT NULL, Email VARCHAR(255) DEFAULT '' NOT NULL, AccessType INT DEFAULT 0 NOT NULL,
  ColorRgb INT DEFAULT 0 NOT NULL, TextColorRgb INT DEFAULT 0 NOT NULL);
CREATE TABLE GroupFolder (FolderCode INT NOT NULL, UserCode INT NOT NULL, ParentCode INT DEFAULT 0 NOT NULL,
  Name VARCHAR(255) DEFAULT '' NOT NULL, RecordType SMALLINT NOT NULL, UserAccess INT DEFAULT 0 NOT NULL,
  PermissionType INT DEFAULT 0 NOT NULL, ColorRgb INT DEFAULT 0 NOT NULL, TextColorRgb INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (UserCode, FolderCode, RecordType));
CREATE TABLE Task (
  Code INT PRIMARY KEY, UserCode INT NOT NULL, ParentCode INT DEFAULT 0 NOT NULL, TaskType SMALLINT DEFAULT 0 NOT NULL,
  Subject VARCHAR(4000) DEFAULT '' NOT NULL, StartDate TIMESTAMP, DueDate TIMESTAMP, Priority SMALLINT DEFAULT 1 NOT NULL,
  Status SMALLINT DEFAULT 0 NOT NULL, Notes VARCHAR(1000000), CreatedUserCode INT DEFAULT 0 NOT NULL,
  AccessType SMALLINT DEFAULT 0 NOT NULL, CompletedDate TIMESTAMP, CompletedPercentage REAL DEFAULT 0 NOT NULL,
  TotalWork INT DEFAULT 0 NOT NULL, ActualWork INT DEFAULT 0 NOT NULL, CategoryLinks VARCHAR(4000), ContactLinks VARCHAR(4000),
  TaskRecipients VARCHAR(4000), TaskGroupCode INT DEFAULT 0 NOT NULL, TaskRecipientCodes VARCHAR(4000), ContactLinkCodes VARCHAR(4000),
  CustomFieldValues VARCHAR(1000000), OnHoldUntilDate TIMESTAMP, BitFlags SMALLINT DEFAULT 0 NOT NULL,
  ParentUserCode INT DEFAULT 0 NOT NULL, LastModifiedUserCode INT DEFAULT 0 NOT NULL,
  CreatedDate TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL, LastModifiedDate TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
  localLastModifiedDate TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL, Deleted BOOLEAN DEFAULT FALSE NOT NULL);
CREATE INDEX TaskByFolder ON Task(UserCode, TaskGroupCode);
CREATE TABLE TaskRecipient (TaskCode INT NOT NULL REFERENCES Task(Code) ON DELETE CASCADE, UserCode INT NOT NULL,
  PRIMARY KEY (TaskCode, UserCode));
CREATE TABLE TaskRecurrence (Code INT PRIMARY KEY, TaskCode INT NOT NULL UNIQUE REFERENCES Task(Code) ON DELETE CASCADE,
  UserCode INT NOT NULL, RecurrenceType SMALLINT NOT NULL, RecurInterval SMALLINT DEFAULT 0 NOT NULL,
  DaysOfWeek SMALLINT DEFAULT 0 NOT NULL, MonthOffset SMALLINT DEFAULT 0 NOT NULL, HasEndDate BOOLEAN DEFAULT FALSE NOT NULL,
  EndDate TIMESTAMP);
CREATE TABLE TaskReminder (Code INT PRIMARY KEY, TaskCode INT NOT NULL UNIQUE REFERENCES Task(Code) ON DELETE CASCADE,
  UserCode INT NOT NULL, NotifyType SMALLINT NOT NULL, UTCDate TIMESTAMP, OffsetMinutes INT DEFAULT 0 NOT NULL,
  MobileEnabled BOOLEAN DEFAULT FALSE NOT NULL, MobileNumber VARCHAR(64), EmailEnabled BOOLEAN DEFAULT FALSE NOT NULL,
  EmailAddress VARCHAR(255), InstantMessageEnabled BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE Category (UserCode INT NOT NULL, Name VARCHAR(255) NOT NULL, ColorRgb INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (UserCode, Name));
CREATE TABLE UserProperty (UserCode INT NOT NULL, Store SMALLINT NOT NULL, PropKey VARCHAR(255) NOT NULL,
  PropValue VARCHAR(1000000), PRIMARY KEY (UserCode, Store, PropKey));
CREATE TABLE Contact (ContactCode INT PRIMARY KEY, UserCode INT NOT NULL, Name VARCHAR(255) DEFAULT '' NOT NULL,
  Email VARCHAR(255) DEFAULT '' NOT NULL, Company VARCHAR(255) DEFAULT '' NOT NULL, Phone VARCHAR(64) DEFAULT '' NOT NULL);
CREATE TABLE Message (MessageCode INT AUTO_INCREMENT PRIMARY KEY, FromUserCode INT NOT NULL, ToUserCode INT NOT NULL,
  MessageKind INT DEFAULT 0 NOT NULL, MessageType VARCHAR(32), MessageStatus VARCHAR(32), Subject VARCHAR(4000),
  Body VARCHAR(1000000), Flags INT DEFAULT 0 NOT NULL, SentDate TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL);
-- The 41-column task row read by Task.readFromResultSet (+ trailing Deleted).
CREATE VIEW TaskDetail AS
SELECT t.Code, t.UserCode, t.ParentCode, t.TaskType, t.Subject, t.StartDate, t.DueDate, t.Priority, t.Status, t.Notes,
       t.AccessType, t.CompletedDate, t.CompletedPercentage, t.TotalWork, t.ActualWork, t.TaskRecipients, t.TaskGroupCode,
       t.CategoryLinks, t.ContactLinks, t.CustomFieldValues,
       COALESCE(rc.Code,0) AS RecurrenceCode, COALESCE(rc.RecurrenceType,0) AS RecurrenceType, COALESCE(rc.RecurInterval,0) AS RecurInterval,
       COALESCE(rc.DaysOfWeek,0) AS DaysOfWeek, COALESCE(rc.MonthOffset,0) AS MonthOffset, COALESCE(rc.HasEndDate,FALSE) AS HasEndDate,
       rc.EndDate AS RecurrenceEndDate,
       COALESCE(rm.Code,0) AS ReminderCode, COALESCE(rm.NotifyType,0) AS NotifyType, rm.UTCDate,
       COALESCE(rm.MobileEnabled,FALSE) AS MobileEnabled, rm.MobileNumber, COALESCE(rm.EmailEnabled,FALSE) AS EmailEnabled,
       rm.EmailAddress, COALESCE(rm.InstantMessageEnabled,FALSE) AS InstantMessageEnabled,
       CONCAT_WS(' ', u.FirstName, u.LastName) AS AssignerName, t.CreatedUserCode AS AssignerCode,
       t.CreatedDate AS LocalStartDate, t.LastModifiedDate AS LastRecurrenceDate, t.OnHoldUntilDate, t.BitFlags, t.Deleted
FROM Task t LEFT JOIN TaskRecurrence rc ON rc.TaskCode = t.Code LEFT JOIN TaskReminder rm ON rm.TaskCode = t.Code
LEFT JOIN Users u ON u.UserCode = t.CreatedUserCode;

-- Seed: three users; each has the default task folder 0 (TASK 0, ASSIGNEDTASK 1); alice and bob one more folder.
-- AccessType: what the other users may do with this user's tasks (0 none, 1 read, 2 full).
INSERT INTO Users (UserCode, Name, FirstName, LastName, Email, AccessType) VALUES
  (1, 'alice', 'Alice', 'Archer', 'alice@example.org', 0),
  (2, 'bob', 'Bob', 'Baker', 'bob@example.org', 2),
  (3, 'carol', 'Carol', 'Clark', 'carol@example.org', 1);
INSERT INTO GroupFolder (FolderCode, UserCode, ParentCode, Name, RecordType) VALUES
  (0, 1, 0, 'Tasks', 0), (0, 1, 0, 'Assigned Tasks', 1), (100, 1, 0, 'Projects', 0),
  (0, 2, 0, 'Tasks', 0), (0, 2, 0, 'Assigned Tasks', 1), (101, 2, 0, 'Errands', 0),
  (0, 3, 0, 'Tasks', 0), (0, 3, 0, 'Assigned Tasks', 1);
INSERT INTO Category (UserCode, Name, ColorRgb) VALUES
  (1, 'Business', 3368652), (1, 'Personal', 6723891), (1, 'Urgent', 13382451),
  (2, 'Business', 3368652), (2, 'Personal', 6723891),
  (3, 'Business', 3368652), (3, 'Personal', 6723891);
INSERT INTO Contact (ContactCode, UserCode, Name, Email, Company, Phone) VALUES
  (1, 1, 'Dan Dawson', 'dan@example.com', 'Dawson Ltd', '555-0101'),
  (2, 1, 'Eve Evans', 'eve@example.com', 'Evans & Co', '555-0102'),
  (3, 2, 'Dan Dawson', 'dan@example.com', 'Dawson Ltd', '555-0101');
INSERT INTO UserProperty (UserCode, Store, PropKey, PropValue) VALUES
  (1, 1, 'TaskCustomFieldsTemplate1', '<fields><field name="CostCentre" label="Cost centre"/><field name="Reference" label="Reference"/></fields>');
