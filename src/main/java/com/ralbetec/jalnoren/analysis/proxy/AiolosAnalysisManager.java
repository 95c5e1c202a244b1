/*
 * A singleton that hands each event id to AiolosAnalytics.get() at the moment of the call, so it
 * keeps no state of its own.
 */
package com.ralbetec.jalnoren.analysis.proxy;

import com.jalnoren.analytics.AiolosAnalytics;

/** Front door to the analytics recorder {@link AiolosAnalytics}. */
public class AiolosAnalysisManager {

    private static final AiolosAnalysisManager instance = new AiolosAnalysisManager();

    public static AiolosAnalysisManager getInstance() {
        return instance;
    }

    public void recordEvent(String id) {
        AiolosAnalytics.get().recordEvent(id);
    }
}
