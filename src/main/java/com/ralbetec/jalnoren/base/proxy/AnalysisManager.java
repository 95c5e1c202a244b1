/*
 * Statically forwards events with zero, one or two extra strings to AiolosAnalytics.get(), looked
 * up on each call. aiolos exposes that recorder for uses these overloads do not cover.
 */
package com.ralbetec.jalnoren.base.proxy;

import com.jalnoren.analytics.AiolosAnalytics;

/** Front door to the analytics recorder {@link AiolosAnalytics}. */
public class AnalysisManager {

    public static AiolosAnalytics aiolos() {
        return AiolosAnalytics.get();
    }

    public static void recordEvent(String id) {
        aiolos().recordEvent(id);
    }

    public static void recordEvent(String id, String value) {
        aiolos().recordEvent(id, value);
    }

    public static void recordEvent(String id, String value, String arg) {
        aiolos().recordEvent(id, value, arg);
    }
}
