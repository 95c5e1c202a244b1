/*
 * Days are compared as formatted text: isToday formats both times as yyyy-MM-dd in the default
 * zone, so local midnight divides the days.
 */
package com.jalnoren.aiolos.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The day of a time in ms, as "yyyy-MM-dd" in the default time zone. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static boolean isToday(long time) {
        return formatDate(time).equals(formatDate(System.currentTimeMillis()));
    }
}
