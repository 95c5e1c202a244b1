/*
 * Shared setup for the report tests. Before each test an AiolosServer is started and the SDK's
 * base URL is pointed at it. The reporter singletons' private fields are then reset by reflection,
 * so state left by an earlier test does not carry over. Subclasses use await to run the main
 * looper until a background result appears, cached to read event.cache, and get and set to reach
 * private fields.
 */
package com.jalnoren.aiolos.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.server.AiolosServer;
import com.jalnoren.aiolos.util.CryptoKeys;
import com.jalnoren.aiolos.util.UrlConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** App.onCreate has started the SDK; each test gets a stand-in server and SDK state as after a start. */
public abstract class AiolosTestBase {
    protected AiolosServer server;

    @Before
    public void startServer() throws Exception {
        server = new AiolosServer(0, CryptoKeys.getKey());
        // The base URL is replaced before any test code runs, so every SDK request from here on
        // goes to this server.
        UrlConfig.setBaseUrl(server.getBaseUrl());
        // singletons outlive the App of an earlier test: the init report counts as done
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        // These fields go back to false, 0 or null, so no uploader, pending callback or flag
        // survives from an earlier test.
        reset(d, "registerUploader", "initUploader", "userActiveReporter", "honorReporter", "huaweiReporter");
        set(d, "started", true);
        set(d, "initialized", true);
        EventReporter e = EventReporter.getInstance();
        reset(e, "uploading", "safeInfoReported", "pendingCallback", "durationListener", "reportType");
        ((Map<?, ?>) get(e, "listeners")).clear();
        AioloConfig.oaid = "";
        AioloConfig.appSetId = "";
        AioloConfig.getConfig().setIDeviceInitCallback(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (100 ms of its clock a step) until the condition holds, 8 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 320 steps move the looper clock 32 s in total while sleeping about 8 s of real time for
        // background threads; the condition is checked before each step.
        for (int i = 0; i < 320 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // A condition that is still false after the last step fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** The lines of event.cache by event id. */
    protected static Map<String, JSONObject> cached() throws Exception {
        Map<String, JSONObject> map = new HashMap<>();
        // An over-size cache makes getEventData return null, and the loop would then throw
        // NullPointerException, so callers need a cache within the limit.
        List<String> lines = EventRecorder.getInstance().getEventData();
        for (String line : lines) {
            JSONObject json = new JSONObject(line);
            // Lines with the same eid overwrite each other, so only the last one per id is kept.
            map.put(json.getString("eid"), json);
        }
        return map;
    }

    protected static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void reset(Object target, String... names) throws Exception {
        for (String name : names) {
            Class<?> type = target.getClass().getDeclaredField(name).getType();
            set(target, name, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
        }
    }
}
