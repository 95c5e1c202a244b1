/*
 * Forwards each named count to EventRecorder.addCalcEvent, which adds it up; the collector keeps
 * no state of its own.
 */
package com.jalnoren.aiolos.report.device;

import android.content.Context;

import com.jalnoren.aiolos.report.EventRecorder;

/**
 * Exception counts: a counted event, added up until the next app stop.
 */
public class ExceptionCollector {

    public ExceptionCollector(Context context) {
    }

    public void recordEvent(String eventName, int value) {
        EventRecorder.getInstance().addCalcEvent(eventName, value);
    }
}
