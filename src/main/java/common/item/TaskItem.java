package common.item;

import java.util.Date;

import common.data.TaskData;

/**
 * A task item of this module. Parameters bind by position; the field each one fills is named
 * beside it where the two names differ.
 */
public abstract class TaskItem extends TaskData {

    public TaskItem(int code, int usercode, int creatorcode,
                    int status,                 // userAccess
                    int task_type, String task_recipients, String subject,
                    int bitflags,               // status
                    int access, int priority, Date start_date, Date due_date,
                    int pct_complete,           // folderCode
                    String category_links, String contact_links, float percent_complete,
                    Date date_completed, Date last_occurred, int total_work, int actual_work,
                    int recurrence_type,
                    int recurrence_interval,    // reminder
                    int recurrence_bitflags,    // flags
                    String recurrence_data,     // custom field values
                    int reminder) {             // reserved
        this.code = code;
        this.userCode = usercode;
        this.creatorCode = creatorcode;
        this.userAccess = status;
        this.taskType = (short) task_type;
        this.taskRecipients = task_recipients;
        this.subject = subject;
        this.status = (short) bitflags;
        this.access = access;
        this.priority = (short) priority;
        this.startDate = start_date;
        this.dueDate = due_date;
        this.folderCode = pct_complete;
        this.categoryLinks = category_links;
        this.contactLinks = contact_links;
        this.percentComplete = percent_complete;
        this.completedDate = date_completed;
        this.lastOccurred = last_occurred;
        this.totalWork = total_work;
        this.actualWork = actual_work;
        this.recurrenceType = recurrence_type;
        this.reminder = recurrence_interval;
        this.flags = recurrence_bitflags;
        this.recurrenceData = recurrence_data;
        this.reserved = reminder;
    }

    /** The group code of a record that has none: the record's own code. */
    public static int defaultGroupCode(int code) {
        return code;
    }
}
