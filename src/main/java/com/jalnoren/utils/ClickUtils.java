/*
 * Debounces clicks by comparing SystemClock.elapsedRealtime with the last accepted click, either
 * app-wide or per view. Both methods are synchronized on the class, so they share one lock.
 */
package com.jalnoren.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Drops a second click within {@link #INTERVAL} ms: app-wide, or per view. */
public class ClickUtils {

    private static final long INTERVAL = 500L;
    private static long lastClickTime;
    /**
     * A WeakHashMap, so keeping a view's time here does not stop that view from being collected.
     */
    private static final Map<View, Long> viewClickTimes = new WeakHashMap<>();

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A zero time means no click has been accepted yet, so the first one always passes. A
        // blocked click does not move the window: with clicks at 1000, 1400 and 1600 ms, the
        // second is dropped and the third passes, since 600 is not below 500.
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = viewClickTimes.get(view);
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        viewClickTimes.put(view, now);
        return false;
    }
}
