package com.jalnoren.aiolos.report;

import com.jalnoren.aiolos.interfaces.ReportCallback2;

public interface DeviceRegisterReporter {
    void startReport();

    void setCallback(ReportCallback2 callback);
}
