/*
 * Robolectric tests that drive the analytics and reporting stack end to end. Each test checks one
 * behaviour against what reaches the recorder's cache or the test server held by AiolosTestBase.
 * Events go in through the public entry points, are flushed with mergeCalcEvents and flushEvents,
 * and are read back through cached(), keyed by event name. Uploads are waited for with await, and
 * set clears a private field by name so that an init can run again.
 */
package com.jalnoren.aiolos.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.interfaces.UseDurationListener;
import com.jalnoren.aiolos.network.HeaderBuilder;
import com.jalnoren.aiolos.network.HttpClientManager;
import com.jalnoren.aiolos.pojo.DataBean;
import com.jalnoren.aiolos.report.storage.EventStorage;
import com.jalnoren.aiolos.util.UrlConfig;
import com.jalnoren.analytics.AiolosAnalytics;
import com.ralbetec.jalnoren.analysis.proxy.AiolosAnalysisManager;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.network.persistentcookiejar.PersistentCookieJar;
import com.ralbetec.jalnoren.network.persistentcookiejar.cache.SetCookieCache;
import com.ralbetec.jalnoren.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.ralbetec.jalnoren.photograph.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

/** One test per job of issue 3, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AiolosJobsTest extends AiolosTestBase {
    /**
     * Robolectric's application, used for the package name and for preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plainCountedAndDurationEventsBecomeJsonLines() throws Exception {
        // Three kinds of event go in: plain, counted with 2, and a duration started then ended;
        // the test pins the etp code each kind carries.
        EventRecorder r = EventRecorder.getInstance();
        r.recordEvent("plain");
        r.addCalcEvent("counted", 2);
        r.startEvent("timed", false);
        r.endEvent("timed");
        // Counted events are folded before the flush, so counted appears as one line with eex 2.
        r.mergeCalcEvents();
        r.flushEvents();
        Map<String, JSONObject> lines = cached();
        assertEquals("0", lines.get("plain").getString("etp"));
        assertEquals("20", lines.get("counted").getString("etp"));
        assertEquals("2", lines.get("counted").getString("eex"));
        assertEquals("10", lines.get("timed").getString("etp"));
    }

    @Test
    public void appStopUploadsAndForegroundHandsOverTheLastUse() throws Exception {
        DataCache.getInstance().setInitData("{\"deviceRegister\":\"1\"}");
        long[] lastUse = {0};
        List<String> seen = new ArrayList<>();
        // The last-use listener stores the foreground span handed over on return, and the
        // visibility listener logs each change and duration in order.
        EventReporter.getInstance().setLastUseDurationListener(d -> lastUse[0] = d);
        EventReporter.getInstance().addListener(new UseDurationListener() {
            public void onVisibility(boolean visible, long useDuration) {
                seen.add("" + visible);
            }

            public void onDuration(long duration) {
                seen.add("d" + duration);
            }
        });
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep makes the foreground span at least 30 ms, which the lastUse check after
        // restart relies on.
        Thread.sleep(30);
        // Going to the background triggers one upload; the test then waits until the recorder has
        // no pending events.
        c.pause().stop();
        await(() -> server.events.size() == 1);
        assertTrue(server.events.get(0).get("events").toString().contains("app-234e475b42244c488f7b7c6c6a16dc6c"));
        await(() -> EventRecorder.getInstance().getEventData().isEmpty());
        c.start();
        assertTrue(lastUse[0] >= 30);
        String[] result = {null};
        EventReporter.getInstance().onAppStopWithCallback(1000, r -> result[0] = r);
        await(() -> "e".equals(result[0]));
        // Expected order: visible at setup, hidden at stop, visible again at start, then the 1000
        // passed to onAppStopWithCallback, reported as a duration.
        assertEquals(Arrays.asList("true", "false", "true", "d1000"), seen);
    }

    @Test
    public void safeInfoIsRecordedOncePerProcess() throws Exception {
        // The second call adds nothing, so the recorder holds exactly one event, and its ea1 is a
        // JSON object carrying the package name.
        EventReporter.getInstance().recordSafeInfo();
        EventReporter.getInstance().recordSafeInfo();
        assertEquals(1, EventRecorder.getInstance().getEventData().size());
        JSONObject safe = new JSONObject(cached().get("GC80F37FA_AF24_EE8E_C131_B77CCCB4064B").getString("ea1"));
        assertEquals(app.getPackageName(), safe.getString("packageName"));
    }

    @Test
    public void keyValueStoreTravelsWithTheUpload() throws Exception {
        EventReporter e = EventReporter.getInstance();
        // Store keys get a prefix per kind: e: for saved events, v: for values and k: for plain
        // pairs. Removing b leaves three entries, whose values join to x7v.
        e.saveEvent("a", "x");
        e.recordEventValue("a", "7");
        e.storeKeyValue("k", "v");
        e.saveEvent("b", "y");
        e.removeEvent("b");
        JSONObject store = new JSONObject(EventStorage.buildDataJson(app, new DataBean())).getJSONObject("store");
        assertEquals(3, store.length());
        assertEquals("x7v", store.getString("e:a") + store.getString("v:a") + store.getString("k:k"));
    }

    @Test
    public void deviceIdIsMadeOnceAndDescribesTheDevice() throws Exception {
        DeviceIdLogic logic = DeviceIdLogic.getInstance();
        set(logic, "initialized", false);
        logic.init();
        String id = AioloConfig.deviceId;
        set(logic, "initialized", false);
        logic.init();
        assertEquals(id, AioloConfig.deviceId);
        // Beyond the prefix and bid, the device bean must carry the same id, a resolution whose
        // width is not below its height, and an androidid field.
        assertTrue(id.startsWith("bb-") && "1".equals(AioloConfig.bid) && id.equals(logic.getDeviceId()));
        JSONObject dev = new JSONObject(new com.google.gson.Gson().toJson(DeviceInfo.getInstance().createDevBean()));
        assertEquals(id, dev.getString("devid"));
        String[] wh = dev.getString("resolution").split("x");
        assertTrue(Integer.parseInt(wh[0]) >= Integer.parseInt(wh[1]));
        assertTrue(dev.has("androidid"));
    }

    @Test
    public void initReportThenDailyDeviceReport() throws Exception {
        // The server's promote url must come back to the init callback as a JSON string.
        server.promoteUrl = "https://promo.example/p";
        List<String> told = new ArrayList<>();
        AioloConfig.getConfig().setIDeviceInitCallback(told::add);
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        set(d, "started", false);
        set(d, "initialized", false);
        d.startInit();
        // startInit returns before anything is sent, because the report arrives asynchronously.
        assertTrue(server.deviceInits.isEmpty());
        await(() -> told.size() == 1 && !d.getInitUploader().getRequesting());
        JsonObject row = server.deviceInits.get(0).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(AiolosContext.getSessionInfo().getSessionId(), row.get("sessionID").getAsString());
        assertEquals(Collections.singletonList("{\"promoteUrl\":\"https://promo.example/p\"}"), told);
        String[] done = {null};
        // A 30-second duration ends with result f, a lastActive entry in the init data, and a
        // register row whose seconds is 30.
        d.onDurationWithCallback(30, r -> done[0] = r);
        await(() -> "f".equals(done[0]) && DataCache.getInstance().getInitData().contains("lastActive"));
        JsonObject active = server.registers.get(server.registers.size() - 1).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(30, active.get("seconds").getAsLong());
    }

    @Test
    public void firstUploadAfterInitCarriesTheInitData() throws Exception {
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        // The init report must finish before the upload starts, so that the upload's app block
        // carries the init data just cached.
        d.getInitUploader().report(d.getUserActiveReporter().buildUserActiveBean());
        await(() -> !d.getInitUploader().getRequesting());
        EventRecorder.getInstance().recordEvent("e1");
        EventReporter.getInstance().startUpload(2);
        await(() -> server.events.size() == 1);
        String sent = server.events.get(0).getAsJsonObject("app").get("initData").getAsString();
        assertEquals(DataCache.getInstance().getInitData(), sent);
        assertTrue(sent.contains("deviceRegister"));
    }

    @Test
    public void crashIsReported() throws Exception {
        // The error message is the message in corner brackets followed by the detail, so boom and
        // abc give 【boom】abc.
        CrashReporter.getInstance().reportCrash("c1", "boom", "abc", "js");
        await(() -> server.crashes.size() == 1);
        assertEquals("【boom】abc", server.crashes.get(0).get("errorMsg").getAsString());
    }

    @Test
    public void pageViewsExceptionCountsAndCustomEvents() throws Exception {
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        long begin = System.currentTimeMillis() - 2000;
        // begin lies 2000 ms back. With 1000 as the last argument the page view is kept with eex
        // of at least 2000; with 5000 it is dropped.
        d.recordPageView(begin, "page", 0, 60000, 1000);
        d.recordPageView(begin, "tooShort", 0, 60000, 5000);
        // exc must show a count of 3 after the merge, and the custom map is serialized into ea1.
        d.recordEvent("exc", 3);
        d.recordCustomEvent(begin, "custom", Collections.singletonMap("k", "v"));
        EventRecorder.getInstance().mergeCalcEvents();
        EventRecorder.getInstance().flushEvents();
        Map<String, JSONObject> lines = cached();
        assertTrue(lines.get("page").getLong("eex") >= 2000);
        assertFalse(lines.containsKey("tooShort"));
        assertEquals("3", lines.get("exc").getString("eex"));
        assertEquals("{\"k\":\"v\"}", lines.get("custom").getString("ea1"));
    }

    @Test
    public void promoteInfoIsSentOnceWithTheInitReportThenRemoved() throws Exception {
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        // Both promote infos go out in the init report, each in its own field. Afterwards the
        // first reporter's stored info reads empty, while the second still reports set.
        d.setHuaweiPromoteInfo("hw-channel", "1", "2", "t1");
        d.setHonorPromoteInfo("honor-channel", "3", "4", "t2");
        d.getInitUploader().report(d.getUserActiveReporter().buildUserActiveBean());
        await(() -> !DataCache.getInstance().getInitData().isEmpty());
        assertTrue(server.deviceInits.get(0).get("promoteHuawei").getAsString().contains("hw-channel"));
        assertTrue(server.deviceInits.get(0).get("promoteHonor").getAsString().contains("honor-channel"));
        assertEquals("", d.getHuaweiReporter().readStoredPromoteInfo());
        assertTrue(d.getHonorReporter().isPromoteInfoSet());
    }

    @Test
    public void transportSignsAndEncodesHeadersAndKeepsCookies() throws Exception {
        int[] status = {0};
        // Success here is the 200 code, and the server's record of headers shows which device id
        // was sent.
        HttpClientManager.getInstance().postEncodedBody(UrlConfig.getCrashUrl(), "{\"errorMsg\":\"x\"}", new Callback() {
            public void onFailure(Call call, IOException e) {
                status[0] = -1;
            }

            public void onResponse(Call call, Response response) {
                status[0] = response.code();
                response.close();
            }
        });
        await(() -> status[0] != 0);
        assertEquals(200, status[0]);
        assertEquals(AioloConfig.deviceId, server.headers.get(0).get("deviceId").getAsString());
        assertEquals(app.getPackageName(), HeaderBuilder.getRequestHeaders().get("packageName"));
        HttpUrl url = HttpUrl.get("https://a.example/x");
        // Two jars share the same preferences, and the second reads only what the first persisted.
        // So s, which has a Max-Age, survives, and the session cookie t does not.
        new PersistentCookieJar(app, new SetCookieCache(), new SharedPrefsCookiePersistor(app))
                .saveFromResponse(url, Arrays.asList(Cookie.parse(url, "s=1; Max-Age=600"), Cookie.parse(url, "t=2")));
        List<Cookie> kept = new PersistentCookieJar(app, new SetCookieCache(), new SharedPrefsCookiePersistor(app)).loadForRequest(url);
        assertEquals(1, kept.size());
        assertEquals("s", kept.get(0).name());
    }

    @Test
    public void frontDoorsShareOneRecorder() throws Exception {
        // The four entry points and viewActivating all land in the one recorder; m2's second
        // argument becomes ea2 and m3's value becomes ea1.
        AnalysisManager.recordEvent("m1");
        AnalysisManager.aiolos().recordEvent("m2", "a", "b");
        AiolosAnalytics.get().recordEvent("m3", "v");
        AiolosAnalysisManager.getInstance().recordEvent("m4");
        AnalysisManager.aiolos().viewActivating("Screen");
        Map<String, JSONObject> lines = cached();
        assertTrue(lines.keySet().containsAll(Arrays.asList("m1", "m4", "Screen")));
        assertEquals("b", lines.get("m2").getString("ea2"));
        assertEquals("v", lines.get("m3").getString("ea1"));
    }
}
