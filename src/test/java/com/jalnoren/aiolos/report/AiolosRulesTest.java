/*
 * Checks the SDK's recording and reporting rules through its singletons. EventRecorder writes
 * events into the event.cache file. EventCalculator and DurationEventManager hold counts and
 * timings in memory. EventReporter and DeviceInitReporter send data to the server that
 * AiolosTestBase starts. Each test makes the public calls, then reads back the cache through
 * cached(), the in-memory maps or the requests the server received, using await wherever uploads
 * run in the background.
 */
package com.jalnoren.aiolos.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.pojo.EventCalculateBean;
import com.jalnoren.aiolos.report.device.DeviceInitUploader;
import com.jalnoren.aiolos.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AiolosRulesTest extends AiolosTestBase {
    @Test
    public void durationLeavesOutBackgroundTimeUnlessPaused() throws Exception {
        EventRecorder r = EventRecorder.getInstance();
        r.startEvent("run", false);
        r.startEvent("held", true);
        // Backdating both starts by 61 s lets the test check elapsed times without waiting; the
        // 500 ms tolerance below covers the time between this line and the end calls.
        long start = System.currentTimeMillis() - 61000;
        DurationEventManager.getInstance().getDurationMap().get("run").setStartTime(start);
        DurationEventManager.getInstance().getDurationMap().get("held").setStartTime(start);
        // 20 s of background time: the event started with false loses it (61000 − 20000 = 41000),
        // while the one started with true keeps the full 61000.
        r.updateDurations(20000);
        r.endEventExact("run");
        r.endEventExact("held");
        Map<String, JSONObject> lines = cached();
        assertEquals(41000, lines.get("run").getLong("eex"), 500);
        assertEquals(61000, lines.get("held").getLong("eex"), 500);
        // The cached line keeps the exact start time under eva, untouched by the background
        // deduction.
        assertEquals(start, lines.get("run").getLong("eva"));
    }

    @Test
    public void countsAddUpPerIdAndArgs() {
        EventRecorder r = EventRecorder.getInstance();
        r.addCalcEvent("c", 3);
        r.addCalcEvent("c", 2);
        r.addCalcEvent("c", 0); // counts as 1
        r.addCalcEventWithArgs("c", "a", null, 1);
        List<Integer> counts = new ArrayList<>();
        // Calls without args add into one bean, 3 + 2 + 1 = 6; the call with args gets a bean of
        // its own with count 1.
        for (EventCalculateBean bean : EventCalculator.getInstance().getEventMap().values()) {
            counts.add(bean.getCount());
        }
        // The map's iteration order is not fixed, so the counts are sorted before comparing.
        counts.sort(null);
        assertEquals(List.of(1, 6), counts);
    }

    @Test
    public void cacheAtTheSizeLimitIsDropped() throws Exception {
        EventRecorder r = EventRecorder.getInstance();
        r.recordEvent("small");
        assertEquals(1, r.getEventData().size());
        File file = FileUtils.getCacheFile(RuntimeEnvironment.getApplication(), "event.cache");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 5 × 1024 × 1024 = 5,242,880 bytes; reaching this size exactly is enough for
            // getEventData to return null and delete the file.
            raf.setLength(5L * 1024 * 1024);
        }
        assertNull(r.getEventData());
        assertFalse(file.exists());
    }

    @Test
    public void oneUploadAtATimeAndOnlyStatusOneClearsTheCache() throws Exception {
        DataCache.getInstance().setInitData("{\"deviceRegister\":\"1\"}");
        EventReporter e = EventReporter.getInstance();
        // The 300 ms server delay keeps the first upload in flight, so the second startUpload call
        // finds the uploading flag set and sends nothing; the server ends up with one request.
        server.delayMs = 300;
        EventRecorder.getInstance().recordEvent("e1");
        e.startUpload(2);
        e.startUpload(2);
        await(() -> EventRecorder.getInstance().getEventData().isEmpty());
        await(() -> !uploading());
        assertEquals(1, server.events.size());
        // With status 0 the server still receives the upload, but the cache is kept, so e2 stays
        // cached.
        server.eventStatus = "0";
        EventRecorder.getInstance().recordEvent("e2");
        e.startUpload(2);
        await(() -> server.events.size() == 2 && !uploading());
        assertTrue(cached().containsKey("e2"));
    }

    @Test
    public void failedInitIsRetriedThreeTimesThenAFreshCycle() throws Exception {
        server.initResultCode = "1";
        // Result code 1 on every try gives four requests: the first plus three retries.
        DeviceInitUploader u = reportInitUntilSettled(4);
        server.initResultCode = "0";
        // Once the retries are used up, retryPendingReport starts a new cycle; its first request
        // succeeds and stores init data, making five requests in all.
        u.retryPendingReport();
        await(() -> !DataCache.getInstance().getInitData().isEmpty());
        assertEquals(5, server.deviceInits.size());
    }

    @Test
    public void initSuccessWithoutDataIsNotRetried() throws Exception {
        server.initWithoutData = true;
        reportInitUntilSettled(1);
    }

    /** Sends one init report and lets its retries run out: the server then holds that many attempts. */
    private DeviceInitUploader reportInitUntilSettled(int attempts) throws Exception {
        DeviceInitReporter d = DeviceInitReporter.getInstance();
        DeviceInitUploader u = d.getInitUploader();
        u.report(d.getUserActiveReporter().buildUserActiveBean());
        // Waiting on both the count and the requesting flag makes sure the last attempt has
        // finished, not merely reached the server.
        await(() -> server.deviceInits.size() == attempts && !u.getRequesting());
        // Ten more seconds of looper clock plus a real pause give any further retry the chance to
        // fire, so the assertion below proves the attempts stopped at the expected count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(200);
        assertEquals(attempts, server.deviceInits.size());
        return u;
    }

    private static boolean uploading() {
        try {
            // The flag is private, so it is read by reflection; checked exceptions are wrapped so
            // the method fits a BooleanSupplier.
            return (Boolean) get(EventReporter.getInstance(), "uploading");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
