/*
 * Counts calendar days by moving both times to local midnight with startOfDay and dividing the gap
 * by one day's length. If to comes before from, the count is negative.
 */
package com.jalnoren.utils;

import java.util.Calendar;

public class TimeUtil {

    /** Calendar days from one time to another in the local zone, e.g. 23:00 to 01:00 the next day is 1. */
    public static long calculateDifferenceInDays(long from, long to) {
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return Math.round((startOfDay(to) - startOfDay(from)) / (24 * 3600_000.0));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also move to midnight and not to noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
