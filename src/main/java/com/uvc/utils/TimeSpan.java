package com.uvc.utils;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Date arithmetic.
 */
public final class TimeSpan {

    private TimeSpan() {
    }

    /** Signed whole calendar days from "from" to "to" in the default zone (0 = same day). */
    public static int daysBetween(Date from, Date to) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(),
                to.toInstant().atZone(zone).toLocalDate());
    }
}
