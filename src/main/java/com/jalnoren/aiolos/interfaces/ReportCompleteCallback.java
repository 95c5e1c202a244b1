/*
 * Signals that a report finished, without passing any result.
 */
package com.jalnoren.aiolos.interfaces;

public interface ReportCompleteCallback {
    void onComplete();
}
