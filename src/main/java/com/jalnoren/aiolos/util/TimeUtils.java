/*
 * Gives wall-clock ms since the epoch and the default zone's id, such as "Asia/Tokyo".
 */
package com.jalnoren.aiolos.util;

import java.util.TimeZone;

public class TimeUtils {

    /** Now, in ms. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
