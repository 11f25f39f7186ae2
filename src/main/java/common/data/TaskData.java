package common.data;

import java.util.Calendar;
import java.util.Date;

import com.uvc.data.GroupFolderData;

import common.items.ListItem;

/**
 * A task as the lists, the detail pane, printing and the undo edits see it. The database record is
 * app.task2.TaskData.
 */
public abstract class TaskData extends ListItem {

    /** The user who created (assigned) the task. */
    public int creatorCode;
    /** The listing user's access level to the folder; write access is 2 in the low four bits. */
    public int userAccess;
    /** 0 short term, 1 long term, 5 project task. */
    public short taskType;
    public String taskRecipients;
    public String subject;
    /** 0 open, 1 completed, 2 on hold, 4 in progress. */
    public short status;
    /** Bit 1 = private. */
    public int access;
    public short priority;
    protected Date startDate;
    protected Date dueDate;
    public String categoryLinks;
    public String contactLinks;
    public float percentComplete;
    protected Date completedDate;
    protected Date lastOccurred;
    public int totalWork;
    public int actualWork;
    /** The recurrence type; greater than 0 = repeating. */
    public int recurrenceType;
    /** The reminder type; greater than 0 = a reminder is set. */
    public int reminder;
    /** 0x10 = the assignee may edit, 0x1000 = has attachments. */
    public int flags;
    /** The custom field values (XML). */
    public String customFieldsXml;
    public int reserved;

    public int getCreatorCode() {
        return creatorCode;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public Date getLastOccurred() {
        return lastOccurred;
    }

    public void setLastOccurred(Date lastOccurred) {
        this.lastOccurred = lastOccurred;
    }

    public float getPercentComplete() {
        return percentComplete;
    }

    public String getCategories() {
        return categoryLinks;
    }

    public String getLinkedContacts() {
        return contactLinks;
    }

    public String getLinkedContactNames() {
        return formatLinks(contactLinks);
    }

    public String getRecipients() {
        return taskRecipients;
    }

    public String getRecipientNames() {
        return formatLinks(taskRecipients);
    }

    public String getCustomFieldsXml() {
        return customFieldsXml;
    }

    public boolean isReadOnly() {
        return (userAccess & 15) != 2;
    }

    /** The owner is not the creator: the task was assigned. */
    public boolean isAssigned() {
        return creatorCode != userCode;
    }

    /** An assigned task the assignee may not edit. */
    @Override
    public boolean isLocked() {
        return isAssigned() && (flags & 0x10) == 0;
    }

    public boolean isUnfiled() {
        return folderCode < 0;
    }

    public boolean isInFolder(GroupFolderData folder) {
        return folder.getUserCode() == userCode && folder.getFolderCode() == folderCode;
    }

    public boolean hasAttachments() {
        return (flags & 0x1000) != 0;
    }

    /** True when the due (or start) date has no time of day. */
    public boolean isDateOnly(boolean due) {
        Date date = due ? dueDate : startDate;
        if (date == null) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
    }

    /** Periods: 0 active, 1 all, 2 active and on hold, 3 next 7 days, 4 overdue, 5 completed. */
    public abstract boolean isDueOn(int period, Date windowStart);

    public abstract Date getPatternEndDate();

    @Override
    public String toString() {
        return subject == null ? "" : subject;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskData)) {
            return false;
        }
        TaskData other = (TaskData) obj;
        return other.code == code && other.userCode == userCode;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
