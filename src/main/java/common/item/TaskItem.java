/*
 * Fills every field of a task record from one constructor call and narrows the type, status and
 * priority ints to the short fields TaskData keeps. The class stays abstract, so a subclass still
 * has to supply getKind, isDueOn and getPatternEndDate.
 */
package common.item;

import java.util.Date;

import common.data.TaskData;

/**
 * A task item of this module.
 */
public abstract class TaskItem extends TaskData {

    public TaskItem(int code, int userCode, int creatorCode,
                    int userAccess,
                    int taskType, String taskRecipients, String subject,
                    int status,
                    int access, int priority, Date startDate, Date dueDate,
                    int folderCode,
                    String categoryLinks, String contactLinks, float percentComplete,
                    Date completedDate, Date lastOccurred, int totalWork, int actualWork,
                    int recurrenceType,
                    int reminder,
                    int flags,
                    String customFieldsXml,
                    int reserved) {
        this.code = code;
        this.userCode = userCode;
        this.creatorCode = creatorCode;
        this.userAccess = userAccess;
        // The casts keep only the low 16 bits of each value, so 5 stays 5 but a value above 32767
        // becomes negative.
        this.taskType = (short) taskType;
        this.taskRecipients = taskRecipients;
        this.subject = subject;
        this.status = (short) status;
        this.access = access;
        this.priority = (short) priority;
        this.startDate = startDate;
        this.dueDate = dueDate;
        // A folder code below 0 makes isUnfiled true.
        this.folderCode = folderCode;
        this.categoryLinks = categoryLinks;
        this.contactLinks = contactLinks;
        this.percentComplete = percentComplete;
        this.completedDate = completedDate;
        this.lastOccurred = lastOccurred;
        this.totalWork = totalWork;
        this.actualWork = actualWork;
        this.recurrenceType = recurrenceType;
        this.reminder = reminder;
        // Bit 0x10 feeds isLocked and bit 0x1000 feeds hasAttachments.
        this.flags = flags;
        this.customFieldsXml = customFieldsXml;
        this.reserved = reserved;
    }

    /** The group code of a record that has none: the record's own code. */
    public static int defaultGroupCode(int code) {
        // Returns its argument unchanged, so code 42 gives group code 42.
        return code;
    }
}
