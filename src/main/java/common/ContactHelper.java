package common;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;

import com.uvc.utils.LocaleUtils;

/**
 * The recurrence pattern of a task.
 */
public class ContactHelper {

    /** The recurrence record's code; 0 = none stored. */
    public long code;
    /** 0 none, 1 weekly, 2 monthly on the nth weekday, 3 monthly, 4 yearly, 5 daily. */
    public short type;
    /** Days, weeks, months or years between occurrences; for type 2 the week index 0-3, 4 = last. */
    public short interval;
    /** Weekly: a mask with bit 0 = Sunday. Type 2: the weekday index, 0 = Sunday. */
    public short daysOfWeek;
    /** Type 2: the months between occurrences. */
    public short monthOffset;
    public boolean hasEndDate;
    public Date endDate;

    /** The pattern as readable text; "" when the task does not repeat. */
    public String describe() {
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        switch (type) {
            case 1: {
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    if ((daysOfWeek & (1 << i)) != 0) {
                        if (days.length() > 0) days.append(", ");
                        days.append(weekdays[i + 1]);
                    }
                }
                return MessageFormat.format(text("Repeat_Weekly"), interval, days);
            }
            case 2: {
                String[] nth = {text("Repeat_First"), text("Repeat_Second"),
                        text("Repeat_Third"), text("Repeat_Fourth"), text("Repeat_Last")};
                String which = nth[Math.max(0, Math.min(interval, 4))];
                return MessageFormat.format(text("Repeat_MonthlyDay"),
                        which, weekdays[(daysOfWeek % 7) + 1], monthOffset);
            }
            case 3:
                return MessageFormat.format(text("Repeat_Monthly"), interval);
            case 4:
                return MessageFormat.format(text("Repeat_Yearly"), interval);
            case 5:
                return MessageFormat.format(text("Repeat_Daily"), interval);
            default:
                return "";
        }
    }

    private static String text(String key) {
        return LocaleUtils.getString("Resources/Task/LocaleInfo", key);
    }
}
