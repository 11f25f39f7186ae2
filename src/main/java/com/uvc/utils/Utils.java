package com.uvc.utils;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** No time of day (hour, minute and second are 0). */
    public static boolean isDateOnly(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
    }

    /** The "no date" value (at or before 1 January 1970 UTC). */
    public static boolean isEmptyDate(Calendar c) {
        return c.getTimeInMillis() <= 0;
    }
}
