/*
 * Receives the result of a report as a single string.
 */
package com.jalnoren.aiolos.interfaces;

public interface ReportCallback {
    void onReport(String result);
}
