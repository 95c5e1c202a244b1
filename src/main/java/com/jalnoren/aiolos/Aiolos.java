/*
 * Front of the SDK: init wires every component to the application in a fixed order, and the
 * recordEvent overloads pass straight to EventRecorder. The two lifecycle calls turn foreground
 * and background times into durations. The app must call onAppForeground and onAppBackground in
 * turn. foregroundTime and backgroundTime carry the times between those calls, and lastSessionId
 * tells a new session from a resumed one.
 */
package com.jalnoren.aiolos;

import android.app.Application;

import com.jalnoren.aiolos.data.ActiveDatabase;
import com.jalnoren.aiolos.network.HttpClientManager;
import com.jalnoren.aiolos.report.CrashReporter;
import com.jalnoren.aiolos.report.DeviceIdLogic;
import com.jalnoren.aiolos.report.DeviceInfo;
import com.jalnoren.aiolos.report.DeviceInitReporter;
import com.jalnoren.aiolos.report.EventRecorder;
import com.jalnoren.aiolos.report.EventReporter;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.TimeUtils;

/**
 * The SDK's front: starts it, records events and takes the app's foreground and background.
 */
public class Aiolos {
    private static final Aiolos instance = new Aiolos();
    /** When the app last came to the foreground, ms. */
    private long foregroundTime;
    /** When the app last went to the background, ms; 0 before the first time. */
    private long backgroundTime;
    /** The session of the last foreground. */
    private String lastSessionId;

    public static Aiolos getInstance() {
        return instance;
    }

    /** Starts the SDK: the application first (HttpClientManager builds its client from it). */
    public void init(Application app, String appKey) {
        // Comes first because components that read AiolosContext.getContext would otherwise get
        // null.
        AiolosContext.getInstance().init(app);
        // The app key reaches CryptoKeys before any of the reporters below are started.
        CryptoKeys.setKey(appKey);
        AioloConfig.init(app);
        DeviceIdStore.loadIds(app);
        ActiveDatabase.getInstance().init(app);
        HttpClientManager.getInstance().setContext(app);
        DeviceIdLogic.getInstance().setContext(app);
        // setContext runs before init, as with the other components that take the context
        // separately.
        DeviceIdLogic.getInstance().init();
        DeviceInfo.getInstance().init(app, appKey, "");
        EventRecorder.getInstance().init(app, appKey, "");
        EventReporter.getInstance().init(app, app.getPackageName(), appKey);
        EventReporter.getInstance().attachContext(app);
        DeviceInitReporter.getInstance().attachContext(app);
        // Started after the database, HTTP client and device id logic are set up.
        DeviceInitReporter.getInstance().startInit();
        CrashReporter.getInstance().setContext(app);
    }

    public void recordEvent(String id) {
        EventRecorder.getInstance().recordEvent(id);
    }

    public void recordEvent(String id, String value) {
        EventRecorder.getInstance().recordEventWithArg(id, value, null);
    }

    public void recordEvent(String id, String arg1, String arg2) {
        EventRecorder.getInstance().recordEventWithArg(id, arg1, arg2);
    }

    /**
     * The app came to the foreground. After a background stay, open durations leave that time out
     * and the device report runs (new session or long pause: the init decision first).
     */
    public void onAppForeground() {
        long now = TimeUtils.getCurrentTime();
        String sessionId = AiolosContext.getSessionInfo().getSessionId();
        // Skipped on the very first foreground, when backgroundTime is still 0, so no pause is
        // counted.
        if (backgroundTime > 0) {
            // Example: background at 10,000 ms and foreground at 70,000 ms give a 60,000 ms pause.
            long pause = now - backgroundTime;
            EventRecorder.getInstance().updateDurations(pause);
            // The first argument is true when the session id changed while the app was away.
            DeviceInitReporter.getInstance().onResume(!sessionId.equals(lastSessionId), pause);
        }
        lastSessionId = sessionId;
        foregroundTime = now;
        EventReporter.getInstance().onAppForeground();
    }

    /** The app went to the background: the stay (ms) is reported and the events uploaded. */
    public void onAppBackground() {
        long now = TimeUtils.getCurrentTime();
        // Time in ms since the last onAppForeground.
        long duration = now - foregroundTime;
        backgroundTime = now;
        EventReporter.getInstance().onAppVisibility(false, duration);
        EventReporter.getInstance().onAppStop(duration);
        // Converted to whole seconds by integer division: 95,400 ms becomes 95.
        DeviceInitReporter.getInstance().onDuration(duration / 1000);
    }
}
