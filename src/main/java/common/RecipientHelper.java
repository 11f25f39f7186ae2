package common;

import java.util.Date;

/**
 * The reminder of a task: when it is due and where the user wants to receive it.
 */
public class RecipientHelper {

    /** The reminder record's code; 0 = none stored. */
    public long code;
    /** Greater than 0 = a reminder is set. */
    public short type;
    /** When the reminder is due (UTC). */
    public Date utcDate;
    /** Minutes ahead of the task the reminder is given (stored with it). */
    public int offset;
    public boolean mobileEnabled;
    public String mobileNumber;
    public boolean emailEnabled;
    public String emailAddress;
    public boolean instantMessageEnabled;
}
