package app.task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One task as an iCalendar VEVENT. The caller fills the fields (dates already formatted as
 * yyyyMMdd'T'HHmmss) and calls format; the object can be reused for the next task.
 */
class ICalEvent {
    private static final String CRLF = "\r\n";
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    String summary;
    String start;
    String end;
    String location;
    String description;
    String localStartDate;
    String uid;
    String timestamp;
    String classification;
    String creator;
    String attendees;
    private int priority;
    private String rrule;
    /** exportICalendar writes the calendar header only once, before the first event. */
    private boolean headerWritten;

    /** Maps the task priority (0 low, 1 normal, 2 high, as TaskPriorityText) to the iCalendar PRIORITY 9, 5 or 1. */
    void setPriority(int taskPriority) {
        priority = taskPriority == 2 ? 1 : taskPriority == 0 ? 9 : 5;
    }

    /**
     * Builds the RRULE from the task's recurrence: type 1 weekly (daysOfWeek is a mask, bit 0 =
     * Sunday), 2 monthly on the (interval+1)th weekday daysOfWeek every monthInterval months (interval
     * 4 = last), 3 monthly, 4 yearly, 5 daily; 0 or any other type means no recurrence.
     */
    void setRecurrence(int type, int interval, int daysOfWeek, int monthInterval, boolean hasEndDate,
            Calendar endDate, Calendar startDate, boolean unused) {
        StringBuilder rule = new StringBuilder();
        if (type == 1) {
            rule.append("FREQ=WEEKLY;INTERVAL=").append(Math.max(1, interval));
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((daysOfWeek & (1 << i)) != 0) {
                    days.append(days.length() > 0 ? "," : "").append(DAYS[i]);
                }
            }
            if (days.length() > 0) {
                rule.append(";BYDAY=").append(days);
            }
        } else if (type == 2) {
            rule.append("FREQ=MONTHLY;INTERVAL=").append(Math.max(1, monthInterval));
            rule.append(";BYDAY=").append(interval == 4 ? "-1" : Integer.toString(interval + 1))
                    .append(DAYS[Math.floorMod(daysOfWeek, 7)]);
        } else if (type == 3) {
            rule.append("FREQ=MONTHLY;INTERVAL=").append(Math.max(1, interval))
                    .append(";BYMONTHDAY=").append(startDate.get(Calendar.DAY_OF_MONTH));
        } else if (type == 4) {
            rule.append("FREQ=YEARLY;INTERVAL=").append(Math.max(1, interval))
                    .append(";BYMONTH=").append(startDate.get(Calendar.MONTH) + 1)
                    .append(";BYMONTHDAY=").append(startDate.get(Calendar.DAY_OF_MONTH));
        } else if (type == 5) {
            rule.append("FREQ=DAILY;INTERVAL=").append(Math.max(1, interval));
        } else {
            rrule = null;
            return;
        }
        if (hasEndDate && endDate != null) {
            rule.append(";UNTIL=").append(new SimpleDateFormat("yyyyMMdd").format(endDate.getTime()));
        }
        rrule = rule.toString();
    }

    /**
     * The event as CRLF-terminated lines. people adds ORGANIZER and ATTENDEE lines; standalone wraps
     * the event in its own VCALENDAR, otherwise the calendar header is written before the first
     * event only (the caller writes END:VCALENDAR).
     */
    String format(boolean people, boolean standalone) {
        StringBuilder out = new StringBuilder();
        if (standalone || !headerWritten) {
            out.append("BEGIN:VCALENDAR").append(CRLF)
               .append("VERSION:2.0").append(CRLF)
               .append("PRODID:-//Tasks//Task Export//EN").append(CRLF);
            headerWritten = !standalone;
        }
        out.append("BEGIN:VEVENT").append(CRLF);
        line(out, "UID", uid);
        line(out, "DTSTAMP", timestamp);
        line(out, "DTSTART", start);
        line(out, "DTEND", end);
        line(out, "SUMMARY", escape(summary));
        line(out, "LOCATION", escape(location));
        line(out, "DESCRIPTION", escape(description));
        line(out, "CLASS", classification);
        line(out, "PRIORITY", Integer.toString(priority));
        line(out, "RRULE", rrule);
        if (people) {
            if (creator != null && creator.length() > 0) {
                line(out, "ORGANIZER;CN=" + escapeParam(creator), "MAILTO:" + creator);
            }
            if (attendees != null) {
                for (String attendee : attendees.split("[,;]")) {
                    attendee = attendee.trim();
                    if (attendee.length() > 0) {
                        line(out, "ATTENDEE;CN=" + escapeParam(attendee), "MAILTO:" + attendee);
                    }
                }
            }
        }
        out.append("END:VEVENT").append(CRLF);
        if (standalone) {
            out.append("END:VCALENDAR").append(CRLF);
        }
        return out.toString();
    }

    /** Appends "NAME:value" folded at 75 characters; nothing for a null or empty value. */
    private static void line(StringBuilder out, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        String text = name + ':' + value;
        int pos = 0;
        while (text.length() - pos > 75) {
            out.append(text, pos, pos + 75).append(CRLF).append(' ');
            pos += 75;
        }
        out.append(text.substring(pos)).append(CRLF);
    }

    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    private static String escapeParam(String value) {
        return '"' + value.replace("\"", "'") + '"';
    }
}
