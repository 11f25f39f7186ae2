package com.uvc.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Literal split on every sep, empty tokens kept; null or "" gives an empty array. */
    public static String[] split(String s, char sep) {
        if (s == null || s.length() == 0) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, i));
            start = i + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /** Replaces every literal occurrence of find. */
    public static String replace(String s, String find, String repl) {
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        return s.replace(find, repl == null ? "" : repl);
    }

    /** "yyyyMMdd'T'HHmmss" (withTime) or "yyyyMMdd" of the calendar's own fields. */
    public static String formatDateTime(Calendar c, boolean withTime) {
        String date = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        if (!withTime) {
            return date;
        }
        return date + String.format("T%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }
}
