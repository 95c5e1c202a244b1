/*
 * Fields stay null until processBaseHeader copies the current AioloConfig values, the OS release
 * and the current time into them.
 */
package com.jalnoren.aiolos.pojo;

import android.os.Build;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.util.TimeUtils;

/**
 * The request header the SDK sends with every upload (String fields only: it goes through a map).
 */
public class AiolosBaseHeader {
    private String sdkVersion;
    private String systemType;
    private String systemVersion;
    private String deviceId;
    private String bid;
    private String appVersion;
    private String time;

    /**
     * Call this just before sending: the values are a snapshot, so a header built earlier carries
     * an older time and ids.
     */
    public void processBaseHeader() {
        sdkVersion = AioloConfig.sdkVersion;
        systemType = AioloConfig.systemType;
        systemVersion = Build.VERSION.RELEASE;
        deviceId = AioloConfig.deviceId;
        bid = AioloConfig.bid;
        appVersion = AioloConfig.appVersion;
        time = String.valueOf(TimeUtils.getCurrentTime());
    }
}
