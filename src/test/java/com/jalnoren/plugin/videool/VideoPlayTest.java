/*
 * Exercises the playback helpers around the repositories: the parent check before playing on
 * mobile data, the play result sent to the game engine, the timed analytics events, the
 * auto-hiding controls, the player log switch and the listing of installed related apps. Each test
 * works on static or singleton state and reads it back through Robolectric shadows: the main
 * looper, the shadow log and the shadow package manager.
 */
package com.jalnoren.plugin.videool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.util.Log;

import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugin.googlewebview.utils.InstalledAppUtil;
import com.jalnoren.plugin.videool.analysis.VideoAnalysisTracker;
import com.jalnoren.plugin.videool.manager.AutoHideController;
import com.jalnoren.plugin.videool.manager.PlayMovieCallback;
import com.jalnoren.plugin.videool.manager.PlayResult;
import com.jalnoren.plugin.videool.manager.VideoPlayVerifier;
import com.ralbetec.jalnoren.engine.GameEngine;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.verify.base.result.ResultManager;
import com.ralbetec.jalnoren.videoplayer.core.c.LogSwitch;
import com.ralbetec.jalnoren.videoplayer.core.c.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/** Jobs 6-11 of issue 8: verify, the result to the game, analytics, controls, log, sister apps. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /**
     * Collects, in order, the messages logged under the analytics tag, which is how the tracker's
     * output is read.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiolosAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void job6_mobileDataAsksTheParentOnceBeforePlaying() {
        // Clears the remembered verification so that needsVerify depends on the network alone:
        // false on Wi-Fi, true on mobile data.
        VideoPlayVerifier.setVerified(false);
        VideoTests.network(ConnectivityManager.TYPE_WIFI);
        assertFalse(VideoPlayVerifier.needsVerify());
        VideoTests.network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(VideoPlayVerifier.needsVerify());

        // A started main activity gives requestVerify a screen to launch the check from; an
        // activity start is expected once the looper runs.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> heard = new ArrayList<>();
        VerifyListener listener = new VerifyListener() {
            @Override
            public void verifySuccessful() {
                heard.add("ok");
            }

            @Override
            public void verifyFailure(boolean locked) {
                heard.add("failed");
            }
        };
        VideoPlayVerifier.requestVerify(7, listener);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Result code 0 for request 7 is heard as failure and leaves verification needed. Result
        // code 1 on the second request is heard as success and stops further asks.
        ResultManager.get().onResult(7, 0, null);
        assertTrue(VideoPlayVerifier.needsVerify());
        VideoPlayVerifier.requestVerify(7, listener);
        ShadowLooper.idleMainLooper();
        ResultManager.get().onResult(7, 1, null);
        assertEquals(List.of("failed", "ok"), heard);
        assertFalse(VideoPlayVerifier.needsVerify());
    }

    @Test
    public void job7_playResultReachesTheGame() {
        // Clearing the engine first makes entry 0 this call's callback; RESULT_FAILURE arrives as
        // data 1.
        GameEngine.clear();
        PlayMovieCallback.notifyPlayMovieOk(PlayMovieCallback.RESULT_FAILURE);
        GameEngine.Callback callback = GameEngine.getReceived().get(0);
        assertEquals("PLAY_MOVIE_CALLBACK GLOBAL_PLAY_MOVIE_OK 1", callback.gameId + " " + callback.name + " " + callback.data);
    }

    @Test
    public void job8_trackerRecordsOneTimedEventPerArm() {
        // Before arm, recordTimedEvent logs nothing. After arm the list holds the arming event,
        // the pause event, and then values built from the first event's name and its time divided
        // by 1000, so 12345 gives pause_12. The seek recorded second appears nowhere, so only the
        // first timed event after arm is kept.
        VideoAnalysisTracker tracker = new VideoAnalysisTracker();
        tracker.recordTimedEvent("pause", 12345);
        assertTrue(events().isEmpty());
        tracker.arm();
        tracker.recordTimedEvent("pause", 12345);
        tracker.recordTimedEvent("seek", 20000);
        tracker.flushEvents();
        tracker.markStarted();
        tracker.recordFinalState();
        assertEquals(List.of(
                "event EEB756CD9B0A954749651EB73599B480 value=null arg=null",
                "event pause value=null arg=null",
                "event fc09858f-d032-4435-acfd-bb570a8a88ee value=pause_12 arg=null",
                "event 8e12246e-7994-4369-9e5b-63d422755835 value=1 arg=pause_12",
                "event adf59fd5-6e20-4c0b-babc-8ba1e1a387fa value=2 arg=null"), events());
    }

    @Test
    public void job9_controlsHideTwoSecondsAfterTheLastShow() {
        // A one-slot array lets the lambdas change the state; the first lambda runs on show and
        // the second on hide.
        PlayResult[] state = {new PlayResult.PlayIdle()};
        AutoHideController controller = new AutoHideController(
                () -> { state[0] = new PlayResult.PlayPlaying(); return Unit.INSTANCE; },
                () -> { state[0] = new PlayResult.PlayStopped(); return Unit.INSTANCE; });
        controller.showAndAutoHide();
        assertTrue(state[0] instanceof PlayResult.PlayPlaying);
        // Showing again at 1500 ms restarts the two-second delay. 1500 ms later the controls are
        // still shown; 500 ms after that, two seconds after the last show, hide has run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        controller.showAndAutoHide();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(state[0] instanceof PlayResult.PlayPlaying);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(state[0] instanceof PlayResult.PlayStopped);

        controller.showAndAutoHide();
        // cancelAutoHide drops the pending hide, so the state stays playing past 3000 ms.
        controller.cancelAutoHide();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(state[0] instanceof PlayResult.PlayPlaying);
        // PlayError values with equal messages compare equal.
        assertEquals(new PlayResult.PlayError("e"), new PlayResult.PlayError("e"));
    }

    @Test
    public void job10_playerLogsOnlyWhenSwitchedOn() {
        // The switch is turned off again in finally, so a failing call cannot leave logging on for
        // later tests. Only the tagged error is expected: the call made while off and the info
        // with an empty message add no entry, and the tag is joined to the message as Player | on.
        LogSwitch.enabled = false;
        Logger.error("off");
        LogSwitch.enabled = true;
        try {
            Logger.errorWithTag("Player", "on");
            Logger.info("");
        } finally {
            LogSwitch.enabled = false;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[VideoPlayer]");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("Player | on", logs.get(0).msg);
    }

    @Test
    public void job11_installedSisterAppsAreListed() {
        // Two packages are installed in the shadow package manager; only com.jalnoren.game is
        // expected in the list.
        for (String name : new String[]{"com.jalnoren.game", "com.other.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        List<String> apps = InstalledAppUtil.getInstalledFamilyApps();
        assertTrue(apps.contains("com.jalnoren.game"));
        assertFalse(apps.contains("com.other.app"));
    }
}
