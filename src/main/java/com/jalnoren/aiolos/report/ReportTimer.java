/*
 * One eagerly made instance hands the upload a timer hook; cancelTimer keeps no state, so calling
 * it repeatedly or early changes nothing.
 */
package com.jalnoren.aiolos.report;

/**
 * A reset the event upload makes after it succeeds.
 */
public class ReportTimer {
    private static final ReportTimer instance = new ReportTimer();

    public static ReportTimer getInstance() {
        return instance;
    }

    /** Nothing more to reset: uploads run on app stop only, so no timed upload is ever pending. */
    public void cancelTimer() {
    }
}
