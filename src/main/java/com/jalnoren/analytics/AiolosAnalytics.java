/*
 * Funnels every recording method, page views included, through one private method that logs the
 * call and forwards it to the Aiolos SDK.
 */
package com.jalnoren.analytics;

import android.util.Log;

import com.jalnoren.aiolos.Aiolos;

/** The app's one analytics recorder: every event goes through {@link #record}. */
public class AiolosAnalytics {

    private static final AiolosAnalytics instance = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return instance;
    }

    public void recordEvent(String id) {
        record(id, null, null);
    }

    public void recordEvent(String id, String value) {
        record(id, value, null);
    }

    public void recordEvent(String id, String value, String arg) {
        record(id, value, arg);
    }

    /** A page became visible: recorded as an event named by the page. */
    public void viewActivating(String name) {
        record(name, null, null);
    }

    private void record(String id, String value, String arg) {
        // Logged in every build, whatever the SDK's own debug switch says.
        Log.d("AiolosAnalytics", "event " + id + " value=" + value + " arg=" + arg);
        // With neither value nor arg the short SDK call is used; otherwise both are passed on,
        // nulls included, as in ("x", "1", null).
        if (value == null && arg == null) {
            Aiolos.getInstance().recordEvent(id);
        } else {
            Aiolos.getInstance().recordEvent(id, value, arg);
        }
    }
}
