/*
 * Drives the Play in-app update from the home screen. start writes a forced update config, has
 * AppUpdateManager offer version + 1, launches MainActivity and runs the main looper. The tests
 * then read the update flow started for result, the AiolosAnalytics log lines picked out by
 * events, the daily show time in SpUtil, and the StartWindowsLinksManger messages on RxBus that
 * let the home screen's chain of windows go on. The last test calls UpdateAnalytics directly, with
 * the update state set on AppUpdateHelper.
 */
package com.jalnoren.plugin.googleupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.jalnoren.app.App;
import com.jalnoren.plugin.googleupdate.common.AppUpdateHelper;
import com.jalnoren.plugin.googleupdate.common.UpdateAnalytics;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs in a process of its own (surefire forks one per test class): AppUpdateHelper keeps the
 * first update config it reads, so every start here serves the same forced one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final String EVENT_CHECK = "d946deee-04da-457a-b7e9-00e9a2d2ca5c";

    private ActivityController<MainActivity> controller;
    private int version;

    @Before
    public void setUp() {
        // The offered version and the expected log args are built from the installed versionCode,
        // so the tests hold for any version.
        version = App.get().versionCode;
    }

    /** A forced update config and an update on offer, then the home screen starts its chain. */
    private ShadowActivity start(boolean immediateAllowed) {
        ConfigManager.getInstance().putConfig("matrix_JalnoRen_Update_Oversea", "{\"update\":true,\"force\":true}");
        // immediateAllowed decides whether Play permits the immediate flow; false leaves only the
        // flexible one, as the second test shows.
        AppUpdateManager.offerUpdate(version + 1, immediateAllowed, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return shadowOf((Activity) controller.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> events(String id) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiolosAnalytics")) {
            // The space after the id limits the match to lines of exactly that event; lines read
            // event, id, then value= and arg=.
            if (item.msg.startsWith("event " + id + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void forcedUpdateIsTheChainsFirstStepAndItsCloseLetsTheChainGoOn() {
        List<String> bus = new ArrayList<>();
        // Subscribing before start catches every message the chain posts during this test.
        RxBus.get().register("StartWindowsLinksManger", String.class).subscribe(bus::add);
        ShadowActivity activity = start(true);

        ShadowActivity.IntentForResult flow = activity.getNextStartedActivityForResult();
        assertEquals(9008, flow.requestCode);
        assertEquals(AppUpdateType.IMMEDIATE, flow.intent.getIntExtra("update_type", -1));
        // The arg joins the installed and offered versions with an underscore, for example 41_42
        // when version is 41.
        assertEquals(List.of("event " + EVENT_CHECK + " value=强制升级 arg=" + version + "_" + (version + 1)),
                events(EVENT_CHECK));
        // A forced prompt uses no daily slot, and the chain waits for the window.
        assertEquals(0L, SpUtil.getLong("plugin_google_update_show_time", 0));
        assertEquals(List.of(), bus);

        // Back in the app while the immediate update is in progress: the flow is opened again.
        controller.pause().resume();
        idle();
        // The same request code appearing again shows the immediate flow was reopened on resume.
        assertEquals(9008, activity.getNextStartedActivityForResult().requestCode);

        // Cancelling the update window closes it, and the chain then posts its three finish
        // messages in this order.
        activity.receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("finish_update_window", "finish_welcome_insert_window", "finish_rate_window"), bus);
    }

    @Test
    public void flexibleFlowAtMostOnceADayThenDownloadsAndInstalls() {
        // Forced, but Play allows only the flexible flow.
        ShadowActivity activity = start(false);
        assertEquals(AppUpdateType.FLEXIBLE, activity.getNextStartedActivityForResult().intent.getIntExtra("update_type", -1));
        idle();
        // Running the looper after the flexible flow opens lets the download finish and be logged
        // once.
        assertEquals(1, events("f48abbba-c004-429c-9144-226f92b8daa3").size()); // downloaded

        // Back in the app: the downloaded update is installed.
        controller.pause().resume();
        idle();
        assertEquals(1, events("3ad7c1fa-9364-49e6-8992-c96b29e58fd5").size()); // installed
        controller.destroy();

        // Started again the same day: no prompt.
        assertNull(start(false).getNextStartedActivityForResult());
    }

    @Test
    public void usedUpdateInfoIsNotPromptedAgainSoOfflineTheChainGoesOn() {
        assertNotNull(start(false).getNextStartedActivityForResult()); // prompted with Play's info
        controller.destroy();
        // Resetting the show time to 0 lifts the daily limit, so only the already-used update info
        // can stop a second prompt.
        SpUtil.putLong("plugin_google_update_show_time", 0); // a later day
        // No active network is set, so this start runs offline.
        shadowOf(App.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        List<String> bus = new ArrayList<>();
        RxBus.get().register("StartWindowsLinksManger", String.class).subscribe(bus::add);

        assertNull(start(false).getNextStartedActivityForResult());
        // This time no finish_update_window is posted; the chain goes straight to the next two
        // windows.
        assertEquals(List.of("finish_welcome_insert_window", "finish_rate_window"), bus);
    }

    @Test
    public void analyticsRecordsKnownStatesOfAKnownFlowOnly() {
        AppUpdateHelper.INSTANCE.setAvailableVersion(5);
        AppUpdateHelper.INSTANCE.setUpdateType(AppUpdateType.FLEXIBLE);
        UpdateAnalytics.INSTANCE.recordUpdateEvent();
        UpdateAnalytics.INSTANCE.recordUpdateStatus();
        // One of these four states logs nothing, so together with recordUpdateEvent and
        // recordUpdateStatus five lines come out.
        for (int state : new int[]{2, 4, 6, 11}) {
            UpdateAnalytics.INSTANCE.recordUpdateAction(state);
        }
        // With update type -1 the flow is unknown, so neither of the next two calls logs a line.
        AppUpdateHelper.INSTANCE.setUpdateType(-1);
        UpdateAnalytics.INSTANCE.recordUpdateResult();
        UpdateAnalytics.INSTANCE.recordUpdateAction(4);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiolosAnalytics")) {
            // The second word of each message is the event id.
            logged.add(item.msg.split(" ")[1]);
            // Every line carries the installed version and the available version 5 joined by an
            // underscore.
            assertTrue(item.msg.endsWith(" value=灵活升级 arg=" + version + "_5"));
        }
        assertEquals(List.of("dbf2bd44-f7dc-4cae-b832-c8c42f092306", "3fa770d4-80a1-474e-a668-9d9154156426",
                "3ad7c1fa-9364-49e6-8992-c96b29e58fd5", "dbf2bd44-f7dc-4cae-b832-c8c42f092306",
                "f48abbba-c004-429c-9144-226f92b8daa3"), logged);
    }
}
