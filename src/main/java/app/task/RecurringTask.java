/*
 * Represents a task item that keeps a recurrence pattern end date alongside the fields held by
 * TaskItem, and decides whether the item falls in a date window. Each constructor either fills
 * defaults, takes every field, converts an app.task2 Task, or copies another instance, and all of
 * them end with the pattern end date stored locally, because TaskItem is never given it. isDueOn
 * and isDueInWindow both end in the static matchesWindow and pass the status value as its
 * repeat_dayofweek argument. isDueInWindow first reshapes the window start and end for each
 * period. matchesWindow keeps a week limit in static fields shared by every caller.
 */
package app.task;

import java.util.Calendar;
import java.util.Date;

import app.task2.Task;

import common.item.TaskItem;

public final class RecurringTask extends TaskItem {

    /**
     * Builds a blank item: ownercode becomes both user and creator code, the strings are empty,
     * priority is 1, every date including the pattern end date is null, and all other numbers are
     * 0.
     */
    RecurringTask(int code, int ownercode, int user_access, int task_type, int folder_code) {

        this(code, ownercode, ownercode, user_access, task_type, "", "", 0, 0, 1, null, null, folder_code, "", "", 0, null, null, 0, 0, null, 0, 0, 0, null, 0);
    }

    RecurringTask(int code,
                  int usercode,
                  int creatorcode,
                  int user_access,
                  int task_type,
                  String task_recipients,
                  String subject,
                  int status,
                  int access,
                  int priority,
                  java.util.Date start_date,
                  java.util.Date due_date,
                  int folder_code,
                  String category_links,
                  String contact_links,
                  float percent_complete,
                  java.util.Date date_completed,
                  java.util.Date last_occurred,
                  int total_work,
                  int actual_work,
                  java.util.Date end_date,
                  int recurrence_type,
                  int reminder,
                  int flags,
                  String custom_fields_xml,
                  int reserved) {

        // end_date is left out of the super call and survives only in patternEndDate, set just
        // below.
        super(code, usercode, creatorcode, user_access, task_type, task_recipients, subject, status,
                access, priority, start_date, due_date, folder_code,
                category_links, contact_links, percent_complete, date_completed,
                last_occurred, total_work, actual_work, recurrence_type,
                reminder, flags, custom_fields_xml,
                reserved);
        this.patternEndDate = end_date;
    }

    RecurringTask(Task task) {
        // Arguments bind by position, so taskGroupCode fills folder_code and onHoldUntilDate
        // becomes the pattern end date. User access is always 2.
        this(task.taskData.code, task.taskData.userCode, task.assignerCode, 2, task.taskData.taskType, task.taskData.taskRecipients == null ? "" : task.taskData.taskRecipients, task.taskData.subject,
                task.taskData.status, task.taskData.accessType, task.taskData.priority, task.taskData.startDate, task.taskData.dueDate,
                task.taskData.taskGroupCode, task.taskData.categoryLinks, task.taskData.contactLinks,
                task.taskData.completedPercentage, task.taskData.completedDate, task.lastRecurrenceDate,
                task.taskData.totalWork, task.taskData.actualWork, task.taskData.onHoldUntilDate, task.recurrence.type,
                task.reminder.type, task.taskData.bitFlags, task.taskData.customFieldValues, task.taskData.reserved);

        // Runs after the whole constructor chain has assigned fields from the arguments, so any
        // field it writes replaces the value passed above.
        task.populateFields(this);
    }

    RecurringTask(RecurringTask task) {
        // Dates are read through the getters rather than the fields. The pattern end date is then
        // copied as the same Date reference, so changing that object in place affects both items.
        super(task.code, task.userCode, task.creatorCode, task.userAccess, task.taskType, task.taskRecipients, task.subject,
                task.status, task.access, task.priority, task.getStartDate(),
                task.getDueDate(), task.folderCode, task.categoryLinks, task.contactLinks, task.percentComplete,
                task.getCompletedDate(), task.getLastOccurred(), task.totalWork,
                task.actualWork, task.recurrenceType, task.reminder, task.flags, task.customFieldsXml,
                task.reserved);

        this.patternEndDate = task.patternEndDate;
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public Date getPatternEndDate() {
        return patternEndDate;
    }

    @Override
    public boolean isDueOn(int period, java.util.Date window_start) {

        // Uses the caller's period and the unmodified start and due dates, with the status value
        // standing in as the repeat value.
        return matchesWindow(period, window_start, this.status, getStartDate(), getDueDate(), getPatternEndDate());
    }

    /**
     * Returns false for an item without a start date. Periods 0 and 2 test a one-day window from
     * the start date's midnight. Period 1, and period 2 when that finds nothing, test the due
     * date's day, optionally widened six days back. Any other period tests from the start date to
     * the due date, or to the day after the start when includeDue is set and there is no due date.
     * Every test calls matchesWindow with period -1, so the window end is never checked.
     */
    public boolean isDueInWindow(int period, boolean weekBeforeDue, boolean includeDue, boolean noRecurrence, java.util.Date window_start) {

        if (getStartDate() == null) {
            return (false);
        }

        Calendar c = Calendar.getInstance();
        short repeat_dayofweek = this.status;
        java.util.Date search_start = window_start;
        java.util.Date recur_start = getStartDate();
        java.util.Date recur_end = getDueDate();

        // With noRecurrence, 0 replaces the status value; 0 always passes matchesWindow's repeat
        // filter for period -1.
        if (noRecurrence) {
            repeat_dayofweek = 0;
        }

        // Sets the right side of the window
        if (period == 0 || period == 2 ||
                (includeDue && getDueDate() == null)) {
            // Example: a start of 10 March 14:30 gives a recur_end of 11 March 00:00, the next
            // local midnight.
            c.setTime(getStartDate());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.DATE, 1);
            recur_end = c.getTime();
        }

        if (period == 0 || period == 2) {
            boolean res = matchesWindow(
                    -1,
                    search_start,
                    repeat_dayofweek,
                    recur_start,
                    recur_end,
                    getPatternEndDate());
            // Period 0 returns this result either way. Period 2 returns only a match and otherwise
            // falls through to the due-date check, where recur_end is already non-null.
            if (res || period == 0) {
                return res;
            }
        }

        if (period == 1 ||
                (period == 2 && recur_end != null)) {

            if (getDueDate() != null) {
                // Adjusts window based on due date
                c.setTime(getDueDate());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                // The due date's own day, from midnight to midnight. With weekBeforeDue, a due
                // date of 20 March gives 14 March 00:00 to 21 March 00:00.
                recur_start = c.getTime();

                c.add(Calendar.DATE, 1);
                recur_end = c.getTime();

                // Moves the start of the window six days back
                if (weekBeforeDue) {
                    c.setTime(recur_start);
                    c.add(Calendar.DATE, -6);
                    recur_start = c.getTime();
                }
            } else {
                // Without a due date the window starts at the start date and recur_end keeps the
                // value it already had.
                recur_start = getStartDate();
            }

            return matchesWindow(-1,
                    window_start,
                    repeat_dayofweek,
                    recur_start,
                    recur_end,
                    getPatternEndDate());
        }

        return matchesWindow(-1, window_start, repeat_dayofweek, getStartDate(), recur_end, getPatternEndDate());
    }

    /**
     * cachedDate is compared with each window start, and while it is null the week limit is
     * rebuilt on every call.
     */
    private static java.util.Date cachedDate = null;
    private static java.util.Date cachedWeekLimit = null;
    private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private Date patternEndDate;

    /**
     * Periods -1, 0 and 2 test the window against the item's dates; any other period compares the
     * window's week with the end date. The repeat filter allows 0 or 4 for periods -1 and 0, and
     * 0, 2 or 4 for period 2. A null window start matches any item that clears the filter.
     */
    public static boolean matchesWindow(int period, java.util.Date window_start,
                                        int repeat_dayofweek,
                                        java.util.Date recur_start,
                                        java.util.Date recur_end,
                                        Date patternEndDate) {

        if (period == -1 || period == 0 || period == 2) {

            if (((period == 0 || period == -1) &&
                    repeat_dayofweek != 0 &&
                    repeat_dayofweek != 4) ||
                    (period == 2 &&
                            repeat_dayofweek != 0 &&
                            repeat_dayofweek != 2 &&
                            repeat_dayofweek != 4)) {
                return (false);
            }

            if (window_start == null) {
                return true;
            }

            // ws_next_day is the instant one day after the window start. Example: a window start
            // of 10 March 00:00 and a recur_start of 10 March 14:30 pass the start test, because
            // 11 March 00:00 is later. Period 2 skips the start and pattern-end tests, period -1
            // skips the window-end test, and a null date skips its own test.
            long ws_next_day = window_start.getTime() + MILLIS_PER_DAY;

            return ((recur_start == null ||
                    period == 2 ||
                    ws_next_day > recur_start.getTime()) &&
                    (period < 0 ||
                            recur_end == null ||
                            window_start.before(recur_end)) &&
                    (period == 2 ||
                            patternEndDate == null ||
                            ws_next_day > patternEndDate.getTime()));
        } else {


            // This branch needs a non-null window_start, since Calendar.setTime reads it.
            if (cachedDate == null || !cachedDate.equals(window_start)) {
                // limit is one week after the window start
                Calendar end_window = Calendar.getInstance();
                end_window.setTime(window_start);
                end_window.add(Calendar.DATE, 7);
                cachedWeekLimit = end_window.getTime();
            }

            // Period 1 always matches. Period 3 needs an end date before the week limit and period
            // 4 an end date before the window start, both with a repeat value of 0 or 4. Period 5
            // needs a repeat value of 1. Any other period returns false.
            return ((period == 1) ||
                    (period == 3 && (repeat_dayofweek == 0 || repeat_dayofweek == 4) && recur_end != null && cachedWeekLimit.after(recur_end)) ||
                    (period == 4 && (repeat_dayofweek == 0 || repeat_dayofweek == 4) && recur_end != null && window_start.after(recur_end)) ||
                    (period == 5 && repeat_dayofweek == 1));
        }
    }
}
