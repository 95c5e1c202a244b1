/*
 * UserActiveReporter sets the completion callback before startReport runs, so completion reaches
 * it.
 */
package com.jalnoren.aiolos.report;

import com.jalnoren.aiolos.interfaces.ReportCompleteCallback;

public interface DeviceRegisterReporter {
    void startReport();

    void setCallback(ReportCompleteCallback callback);
}
