/*
 * A single eager instance, fetched through getInstance, gives the upload its launch reset hook;
 * onLaunchEnd holds no state and may be called at any time.
 */
package com.jalnoren.aiolos.report;

/**
 * A reset the event upload makes after it succeeds.
 */
public class LaunchTracker {
    private static final LaunchTracker instance = new LaunchTracker();

    public static LaunchTracker getInstance() {
        return instance;
    }

    /** Nothing more to reset: a launch is counted only by the events it left in event.cache, which the upload has just cleared. */
    public void onLaunchEnd() {
    }
}
