package com.jalnoren.plugin.magicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.app.App;
import com.jalnoren.managers.GameBusinessConfigManager;
import com.jalnoren.plugin.googleupdate.common.AppUpdateHelper;
import com.jalnoren.plugin.magicview.startwindowslinks.StartWindowsLinksManager;
import com.jalnoren.plugin.rate.manager.RateGuide;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.plugin.rate.ui.RateGuideActivity;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.ad.WelcomeInsertActivity;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MagicViewTest {

    private ActivityController<MainActivity> controller;

    /** Statics outlive a Robolectric test: start each from a fresh process's state. */
    @Before
    public void freshProcess() throws Exception {
        setStatic(AppUpdateHelper.class, "appUpdateInfo", null);
        setStatic(AppUpdateHelper.class, "updateDataBean", null);
        setStatic(RateGuide.class, "instance", null);
        Field cache = RateManager.class.getDeclaredField("canShowRateCache");
        cache.setAccessible(true);
        cache.set(RateManager.getInstance(), null);
        GameBusinessConfigManager.INSTANCE.setSupportShowWelcomeInsert(true);
        PluginMagicView.initMagicViewTime = 0;
    }

    @After
    public void leaveHome() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity startHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return shadowOf((Activity) controller.get());
    }

    /** The entries PluginMagicView put on the home layout: purchase, subscribe, pushed icon. */
    private View entry(int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(index);
    }

    private static void rateAllowed() {
        ConfigManager.getInstance().putConfig("matrix_Show_Rate_Dialog", "{\"show\":true}");
        BBAppHelper.getAppStartInfo().onAppStart(); // a second launch of this version
    }

    private static void insertLoaded() {
        AdUnit.offer("welcome_insert", "ad");
        AdManager.welComeInsert.load();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    // Job 4: update window, then welcome insert, then rate window, then the home page.
    @Test
    public void chainRunsUpdateThenWelcomeInsertThenRateThenHome() {
        AppUpdateManager.offerUpdate(App.get().versionCode + 1, false, true);
        AppUpdateHelper.INSTANCE.init();
        idle();
        insertLoaded();
        rateAllowed();

        ShadowActivity home = startHome();
        ShadowActivity.IntentForResult update = home.getNextStartedActivityForResult();
        assertEquals(9008, update.requestCode);
        assertEquals(update.intent, home.getNextStartedActivity());
        assertNull(home.getNextStartedActivity());
        assertEquals(View.INVISIBLE, entry(1).getVisibility());

        home.receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        idle();
        Intent insert = home.getNextStartedActivity();
        assertStarted(WelcomeInsertActivity.class, insert);
        assertNull(home.getNextStartedActivity());

        // As Android closes a screen: it pauses, home resumes, then it is destroyed.
        controller.pause();
        ActivityController<WelcomeInsertActivity> insertScreen = Robolectric.buildActivity(WelcomeInsertActivity.class, insert).setup();
        insertScreen.pause();
        controller.resume();
        insertScreen.stop().destroy();
        idle();
        Intent rate = home.getNextStartedActivity();
        assertStarted(RateGuideActivity.class, rate);
        assertEquals(0, PluginMagicView.initMagicViewTime);

        controller.pause();
        ActivityController<RateGuideActivity> rateScreen = Robolectric.buildActivity(RateGuideActivity.class, rate).setup();
        rateScreen.pause();
        controller.resume();
        rateScreen.stop().destroy();
        idle();
        long homeTime = PluginMagicView.initMagicViewTime;
        assertTrue(homeTime > 0);
        assertEquals(View.VISIBLE, entry(1).getVisibility());

        // Done: the chain no longer listens.
        RxBus.get().post(StartWindowsLinksManager.BUS_KEY, StartWindowsLinksManager.RATE_WINDOW_FINISHED);
        idle();
        assertEquals(homeTime, PluginMagicView.initMagicViewTime);
    }

    @Test
    public void chainSkipsStepsThatCannotShowAndABrokenInsertGoesHome() {
        rateAllowed();
        insertLoaded();
        // The game layer refuses the insert: straight on to the rate window.
        GameBusinessConfigManager.INSTANCE.setSupportShowWelcomeInsert(false);
        ShadowActivity home = startHome();
        assertStarted(RateGuideActivity.class, home.getNextStartedActivity());
        controller.destroy();

        // The insert breaks: home at once, no rate window.
        GameBusinessConfigManager.INSTANCE.setSupportShowWelcomeInsert(true);
        SpUtil.putBoolean("IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK", false);
        home = startHome();
        assertStarted(WelcomeInsertActivity.class, home.getNextStartedActivity());
        RxBus.get().post(StartWindowsLinksManager.BUS_KEY, StartWindowsLinksManager.WELCOME_INSERT_BREAK);
        idle();
        assertNull(home.getNextStartedActivity());
        assertTrue(PluginMagicView.initMagicViewTime > 0);
    }
}
