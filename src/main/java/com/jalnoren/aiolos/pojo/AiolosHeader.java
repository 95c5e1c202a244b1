/*
 * Adds the package, session, language, time zone and two ad ids to the base header.
 */
package com.jalnoren.aiolos.pojo;

import android.content.Context;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.TimeUtils;

/**
 * The base header plus the app, session and ad ids.
 */
public class AiolosHeader extends AiolosBaseHeader {
    private String packageName;
    private String sessionId;
    private String language;
    private String timeZone;
    private String oaid;
    private String appSetId;

    /**
     * Fills only this class's fields, so processBaseHeader must also run for the inherited ones;
     * the session id is the one current at this call.
     */
    public void processCompleteHeader(Context context) {
        packageName = context.getPackageName();
        sessionId = AiolosContext.getSessionInfo().getSessionId();
        language = DeviceIdStore.getLanguage();
        timeZone = TimeUtils.getTimeZone();
        oaid = AioloConfig.oaid;
        appSetId = AioloConfig.appSetId;
    }
}
