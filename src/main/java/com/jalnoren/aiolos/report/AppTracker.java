/*
 * One eagerly built instance, shared through getInstance, offers the hook the successful upload
 * calls; reportAppUsage keeps no state and does nothing.
 */
package com.jalnoren.aiolos.report;

/**
 * A reset the event upload makes after it succeeds.
 */
public class AppTracker {
    private static final AppTracker instance = new AppTracker();

    public static AppTracker getInstance() {
        return instance;
    }

    /** Nothing more to reset: the per-app usage it sent lives only in event.cache, which EventRecorder.clearCache has just emptied. */
    public void reportAppUsage() {
    }
}
