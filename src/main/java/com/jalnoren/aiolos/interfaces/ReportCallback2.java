package com.jalnoren.aiolos.interfaces;

public interface ReportCallback2 {
    void onComplete();
}
