/*
 * Robolectric tests for the rate feature. Each test drives it through its public entry points and
 * checks what reaches the outside: a started RateGuideActivity, saved preferences, RxBus events,
 * toasts, and callbacks recorded by GameEngine. The @Before step resets the process-wide state so
 * every test starts as a new process would: the RateManager gate cache, the RateGuide instance,
 * the recorded callbacks, review availability and the hidden-button flag. Helpers switch remote
 * config on, simulate a second launch and drop the network. Others pump the main looper until
 * background work lands and read the last feedback form posted to AccountServer.
 */
package com.jalnoren.plugin.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.jalnoren.app.App;
import com.jalnoren.plugin.rate.game.RateCallbackHelper;
import com.jalnoren.plugin.rate.manager.InAppRateManager;
import com.jalnoren.plugin.rate.manager.RateGuide;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.plugin.rate.ui.RateGuideActivity;
import com.jalnoren.plugins.pao.MagicViewPao;
import com.jalnoren.plugins.pao.RatePao;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.deviceutils.DeviceUtil;
import com.jalnoren.utils.downloadutils.AccountServer;
import com.jalnoren.utils.downloadutils.ApiManager;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.Widget;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;
import com.ralbetec.jalnoren.engine.GameEngine;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /**
     * Preference key the window-chain path sets once it has opened the guide;
     * startStepOpensGuideOnce reads it back to prove the one-time mark was stored.
     */
    private static final String SHOWN_KEY = "IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK";

    /** Each test is a fresh process: statics outlive a Robolectric test, so reset the rate state. */
    @Before
    public void freshProcess() throws Exception {
        freshGate();
        // Clears the private static instance field by reflection, so a guide disabled by an
        // earlier test is not reused here.
        Field guide = RateGuide.class.getDeclaredField("instance");
        guide.setAccessible(true);
        guide.set(null, null);
        GameEngine.clear();
        // Reviews start unavailable, which gives the 500 result in
        // reviewFailsUnlessPlayCanShowOne; tests that need a review turn it on themselves.
        ReviewManagerFactory.setReviewAvailable(false);
        // A rate click on the guide sets this flag, so it is cleared for
        // guideButtonsTurnGuideOffAndRateOrSend to prove the click sets it again.
        MagicViewPao.rateButtonHidden = false;
    }

    /** The start step holds the RateManager singleton; a new process starts with no cached gate. */
    private static void freshGate() throws Exception {
        // Nulling canShowRateCache makes the next canShowRate decide again from current config.
        // gateStaysClosedOnceAnySwitchSaysNo calls this between switches, because a cached false
        // would otherwise hide the later changes.
        Field cache = RateManager.class.getDeclaredField("canShowRateCache");
        cache.setAccessible(true);
        cache.set(RateManager.getInstance(), null);
    }

    /**
     * Turns on the remote switch the gate reads; the value is a JSON string whose show field is
     * true.
     */
    private static void rateOn() {
        ConfigManager.getInstance().putConfig("matrix_Show_Rate_Dialog", "{\"show\":true}");
    }

    /**
     * Running onAppStart again counts as another launch; the window chain only offers the guide
     * from the second launch on, as gateLetsRateShowOnceSwitchedOn shows.
     */
    private static void secondLaunch() {
        BBAppHelper.getAppStartInfo().onAppStart();
    }

    /**
     * Removes the shadow ConnectivityManager's active network, so code checking connectivity sees
     * none.
     */
    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Polls for up to 10 seconds. Each round drains the main looper's queued tasks and sleeps 10
     * ms so background threads can post their results, and the test fails with "timed out" instead
     * of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The code of the one callback the engine got, after checking its route. */
    private static String awaitCode(String gameId, String name) throws Exception {
        await(() -> !GameEngine.getReceived().isEmpty());
        List<GameEngine.Callback> received = GameEngine.getReceived();
        // Exactly one: a second report of the same event fails here.
        assertEquals(1, received.size());
        assertEquals(gameId, received.get(0).gameId);
        assertEquals(name, received.get(0).name);
        // Clearing lets the same test await a second callback, as reviewFailsUnlessPlayCanShowOne
        // and guideRefusesOnceDisabledOrWithoutNetwork do.
        GameEngine.clear();
        return new JSONObject(received.get(0).data).getString("code");
    }

    private static void assertOpened(Activity from) {
        // getNextStartedActivity pops the intent, so each call checks one start; when nothing was
        // started the intent is null and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Newest form AccountServer received, or null when none has arrived yet, so await can poll it
     * before the post lands.
     */
    private static Map<String, String> lastFeedback() {
        List<Map<String, String>> all = AccountServer.getFeedback();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static void useAccountServer() throws Exception {
        // Starts the local AccountServer and points ApiManager at its address through a system
        // property, so feedback posts land where lastFeedback reads them.
        System.setProperty(ApiManager.ACCOUNT_URL_PROPERTY, AccountServer.start());
    }

    // Job 1: the gate, as the game and the window chain ask it through RatePao.
    @Test
    public void gateLetsRateShowOnceSwitchedOn() {
        rateOn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RateManager rate = RateManager.getInstance();
        // The static RatePao check answers as the RateManager gate does once the dialog switch is
        // on.
        assertTrue(RatePao.canShowRate());
        // First launch of this version: the button shows, the window chain waits.
        assertTrue(rate.canShowRateFromButton());
        assertFalse(RatePao.canShowRateDialogInWindowLinks());
        secondLaunch();
        assertTrue(RatePao.canShowRateDialogInWindowLinks());
        RatePao.showRateDialogInWindowLinks("home");
        assertOpened(home);
        // Once the guide has been opened from the chain, neither the chain nor the button may
        // offer it again.
        assertFalse(RatePao.canShowRateDialogInWindowLinks());
        assertFalse(rate.canShowRateFromButton());
    }

    @Test
    public void gateStaysClosedOnceAnySwitchSaysNo() throws Exception {
        RateManager rate = RateManager.getInstance();
        // With no rate config at all the gate answers false, and that answer is cached.
        assertFalse(rate.canShowRate());
        rateOn();
        // Once closed it stays closed for the process.
        assertFalse(rate.canShowRate());
        freshGate();
        // A matrix_Game_Rate switch of true keeps the gate closed even though the dialog switch is
        // on.
        ConfigManager.getInstance().putConfig("matrix_Game_Rate", "{\"switch\":true}");
        assertFalse(rate.canShowRate());
        freshGate();
        // Removing that key leaves disabling the guide as the only reason for the final false, and
        // the button path obeys it too.
        ConfigManager.getInstance().putConfig("matrix_Game_Rate", null);
        RateGuide.getInstance().disableRateGuide();
        assertFalse(rate.canShowRate());
        assertFalse(rate.canShowRateFromButton());
    }

    @Test
    public void windowChainAndLaterButtonWaitForNetwork() {
        rateOn();
        secondLaunch();
        noNetwork();
        // The base gate ignores connectivity, while the window-chain and button paths also need a
        // network, even on a later launch.
        assertTrue(RateManager.getInstance().canShowRate());
        assertFalse(RateManager.getInstance().canShowRateFromWindowLink());
        assertFalse(RateManager.getInstance().canShowRateFromButton());
    }

    // Job 2: the start-up step (the home's window chain) opens the guide once.
    @Test
    public void startStepOpensGuideOnce() {
        rateOn();
        secondLaunch();
        // Setting up the home runs its window chain, which starts the guide; the mark saved under
        // SHOWN_KEY keeps a second home screen from starting it again.
        assertOpened(Robolectric.setupActivity(MainActivity.class));
        assertTrue(SpUtil.getBoolean(SHOWN_KEY, false));
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
    }

    // Job 3: the guide window, its close result and the chain's finish event.
    @Test
    public void guideWindowReportsCloseAndFinishesRateWindowOnce() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        List<String> events = new ArrayList<>();
        // Records every String posted on this topic, so the test can count finish events.
        RxBus.get().register("StartWindowsLinksManger", String.class).subscribe(events::add);
        RateGuide guide = RateGuide.getInstance();
        // A game request and a chain request (openRateGuideFromLink) each start the guide from
        // home.
        guide.showRateDialog("game", "g1", "onRate");
        assertOpened(home);
        guide.openRateGuideFromLink("rate");
        assertOpened(home);
        ActivityController<RateGuideActivity> screen = Robolectric.buildActivity(RateGuideActivity.class).setup();
        screen.get().findViewById(R.id.rate_guide_close).performClick();
        assertTrue(screen.get().isFinishing());
        // Code 2 reports a closed guide to g1's onRate.
        assertEquals("2", awaitCode("g1", "onRate"));
        // Closing the screen posts nothing on the topic by itself.
        assertEquals(List.of(), events);
        // Leaving the screen ends the chain's rate window, once.
        screen.destroy();
        guide.finishRateWindow();
        // Together, destroy and the explicit finishRateWindow call leave exactly one
        // finish_rate_window event.
        assertEquals(List.of("finish_rate_window"), events);
    }

    @Test
    public void backLeavesTheGuideAsCloseDoes() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        RateGuide.getInstance().showRateDialog("game", "g1", "onRate");
        Robolectric.setupActivity(RateGuideActivity.class).onBackPressed();
        // Back reports the same code 2 as the close button.
        assertEquals("2", awaitCode("g1", "onRate"));
    }

    @Test
    public void guideButtonsTurnGuideOffAndRateOrSend() throws Exception {
        useAccountServer();
        // With reviews available, the rate button starts an in-app review, counted by
        // ReviewManager.getShownCount.
        ReviewManagerFactory.setReviewAvailable(true);
        int shown = ReviewManager.getShownCount();
        RateGuideActivity screen = Robolectric.setupActivity(RateGuideActivity.class);
        screen.findViewById(R.id.rate_guide_rate).performClick();
        // The rate click disables the guide and hides the rate button at once; the screen finishes
        // only later, after the review, hence the await.
        assertFalse(RateGuide.getInstance().canShowRate());
        assertTrue(MagicViewPao.rateButtonHidden);
        await(screen::isFinishing);
        assertEquals(shown + 1, ReviewManager.getShownCount());

        RateGuideActivity other = Robolectric.setupActivity(RateGuideActivity.class);
        ((EditText) other.findViewById(R.id.rate_guide_feedback)).setText("more songs");
        // Send finishes the screen at once, while the form reaches the account server later, with
        // the typed text in suggest_discrib.
        other.findViewById(R.id.rate_guide_send).performClick();
        assertTrue(other.isFinishing());
        await(() -> lastFeedback() != null && "more songs".equals(lastFeedback().get("suggest_discrib")));
    }

    @Test
    public void guideRefusesOnceDisabledOrWithoutNetwork() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RateGuide guide = RateGuide.getInstance();
        guide.disableRateGuide();
        guide.showRateDialog("game", "g1", "onRate");
        // A disabled guide answers code 0 without opening.
        assertEquals("0", awaitCode("g1", "onRate"));
        noNetwork();
        guide.showRateDialog("game", "g1", "onRate");
        // Without a network the guide shows the no-network toast and answers -1; the final check
        // proves neither refused request started an activity.
        assertEquals(App.get().getString(R.string.common_no_network_call_parent_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", awaitCode("g1", "onRate"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // Job 4: in-app review, results to the game.
    @Test
    public void reviewFailsUnlessPlayCanShowOne() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        new InAppRateManager().requestReviewWithLog("g1", "onReview", home);
        // Reviews are off from @Before, so the request reports 500; once they are available it
        // reports 200, and a null game id is passed through unchanged to the callback.
        assertEquals("500", awaitCode("g1", "onReview"));
        ReviewManagerFactory.setReviewAvailable(true);
        new InAppRateManager().requestReviewWithLog(null, "onReview", home);
        assertEquals("200", awaitCode(null, "onReview"));
    }

    // Job 5: feedback to the account server, result to the game.
    @Test
    public void feedbackReachesAccountServerOrReportsFailure() throws Exception {
        useAccountServer();
        new InAppRateManager().submitFeedback("more animals", "g1", "onFeedback");
        assertEquals("200", awaitCode("g1", "onFeedback"));
        Map<String, String> form = lastFeedback();
        assertEquals("more animals", form.get("suggest_discrib"));
        // The form also carries the device id as equip_id.
        assertEquals(DeviceUtil.getDeviceId(App.get()), form.get("equip_id"));
        // The server refuses a form without text.
        new InAppRateManager().submitFeedback("", "g1", "onFeedback");
        assertEquals("500", awaitCode("g1", "onFeedback"));
    }

    // Job 6: game callbacks through the engine bridge.
    @Test
    public void callbacksTakeGameOrCommonRouteAndNeedAName() {
        RateCallbackHelper helper = RateCallbackHelper.INSTANCE;
        // A callback with an empty name is dropped, so only two reach the engine. A null game id
        // takes the common route, and buildResultJson with a null second argument gives only the
        // code field, e.g. {"code":"500"}.
        helper.sendCallback("g1", "", "{}");
        helper.sendCallback(null, "onCommon", helper.buildResultJson("500", null));
        helper.sendCallback("g1", "onGame", "{}");
        List<GameEngine.Callback> got = GameEngine.getReceived();
        assertEquals(2, got.size());
        assertNull(got.get(0).gameId);
        assertEquals("onCommon", got.get(0).name);
        assertEquals("{\"code\":\"500\"}", got.get(0).data);
        assertEquals("g1", got.get(1).gameId);
        assertEquals("onGame", got.get(1).name);
    }

    // Job 7: the debug page App adds.
    @Test
    public void debugPageButtonsDoWhatTheySay() throws Exception {
        rateOn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Labels name buttons on the debug page found by title in clickDebug: the first opens the
        // guide, the second shows a review, the third posts the fixed text debug test.
        clickDebug("打开弹窗");
        assertOpened(home);
        ReviewManagerFactory.setReviewAvailable(true);
        int shown = ReviewManager.getShownCount();
        clickDebug("开启谷歌评论弹窗");
        await(() -> ReviewManager.getShownCount() == shown + 1);
        useAccountServer();
        clickDebug("提交内部评论");
        await(() -> lastFeedback() != null && "debug test".equals(lastFeedback().get("suggest_discrib")));
    }

    /**
     * Finds the debug page by title, keeping the last match, then clicks the button with the given
     * label. A missing page leaves page null and makes the loop throw NullPointerException; a
     * missing button throws AssertionError.
     */
    private static void clickDebug(String label) {
        PageWidgetGroup page = null;
        for (PageWidgetGroup p : DebugSystemManager.getInstance().getPages()) {
            if ("评价".equals(p.getTitle())) {
                page = p;
            }
        }
        for (Widget widget : page.getWidgets()) {
            if (label.equals(widget.getLabel())) {
                ((WidgetButton) widget).onClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
