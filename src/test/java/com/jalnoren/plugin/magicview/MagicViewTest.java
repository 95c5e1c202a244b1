/*
 * Robolectric tests start MainActivity and check the startup chain and the three home entries that
 * PluginMagicView adds: the update window, then the welcome insert, then the rate window, then
 * home, followed by the purchase entry, the subscribe entry and the pushed icon. Each test first
 * prepares remote config through ConfigManager, fake Play products and purchases through
 * PlayStore, and preference flags through SpUtil. It then calls startHome and reads entries by
 * index with entry. freshProcess and leaveHome put shared singletons back to a known state around
 * every test. Asynchronous work runs by idling the main looper, and await polls for work done on
 * other threads.
 */
package com.jalnoren.plugin.magicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.app.App;
import com.jalnoren.config.ConfigConstants;
import com.jalnoren.managers.GameBusinessConfigManager;
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager;
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManagerTest;
import com.jalnoren.plugin.googleupdate.common.AppUpdateHelper;
import com.jalnoren.plugin.magicview.startwindowslinks.StartWindowsLinksManager;
import com.jalnoren.plugin.rate.manager.RateGuide;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.plugin.rate.ui.RateGuideActivity;
import com.jalnoren.plugin.removeads.activity.PurchaseActivity;
import com.jalnoren.plugin.removeads.activity.ToSubscribeActivity;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.ad.WelcomeInsertActivity;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.jalnoren.widget.image.BBImageView;
import com.jalnoren.utils.ClickUtils;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;
import com.ralbetec.jalnoren.verify.activity.image.ImageVerifyActivity;
import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MagicViewTest {

    /**
     * Home activity of the current test, which stays null until startHome is called. Tests that
     * start home more than once destroy the previous controller themselves before startHome
     * overwrites the field.
     */
    private ActivityController<MainActivity> controller;

    /** Statics outlive a Robolectric test: start each from a fresh process's state. */
    @Before
    public void freshProcess() throws Exception {
        // Clearing the cached update info means no update window is offered unless a test calls
        // offerUpdate.
        setStatic(AppUpdateHelper.class, "appUpdateInfo", null);
        setStatic(AppUpdateHelper.class, "updateDataBean", null);
        setStatic(RateGuide.class, "instance", null);
        // The RateManager singleton caches its can-show answer, so the cache is nulled through
        // reflection and the config set by rateAllowed is read again.
        Field cache = RateManager.class.getDeclaredField("canShowRateCache");
        cache.setAccessible(true);
        cache.set(RateManager.getInstance(), null);
        // The insert is allowed by default; chainSkipsStepsThatCannotShowAndABrokenInsertGoesHome
        // turns it off.
        GameBusinessConfigManager.INSTANCE.setSupportShowWelcomeInsert(true);
        // Zero means home has not been reached yet; tests assert that it becomes positive once the
        // chain ends at home.
        PluginMagicView.initMagicViewTime = 0;
        // Resetting lastClickTime keeps the first tap of a test independent of taps made in an
        // earlier test.
        setStatic(ClickUtils.class, "lastClickTime", 0L);
        noInsertAd();
    }

    @After
    public void leaveHome() throws Exception {
        // The field is null when a test never started home, or after a test has destroyed home
        // itself.
        if (controller != null) {
            controller.destroy();
        }
        // Empties the fake store; offer with no ids then queries again, so PurchaseManager holds
        // no products for the next test.
        PlayStore.clear();
        offer();
        noInsertAd();
    }

    /** The welcome insert holds no loaded ad (it outlives a test). */
    private static void noInsertAd() throws Exception {
        // AdManager.welComeInsert is static, so its AdUnit would keep a loaded ad; reflection
        // reaches the private unit and nulls its ad.
        Field unit = AdManager.WelcomeInsert.class.getDeclaredField("unit");
        unit.setAccessible(true);
        Field ad = AdUnit.class.getDeclaredField("ad");
        ad.setAccessible(true);
        ad.set(unit.get(AdManager.welComeInsert), null);
    }

    /** Play offers these in-app products, and the shop has fetched them as at start. */
    private static void offer(String... productIds) {
        for (String id : productIds) {
            PlayStore.addProduct(PurchaseManagerTest.inApp(id, 1_000_000));
        }
        // The query runs even with no ids, which is how an empty call wipes products from an
        // earlier case; idle lets its result land.
        PurchaseManager.INSTANCE.queryInAppProducts(RemoveAdsPao.IN_APP_SKUS);
        idle();
    }

    private static int imageRes(View view) {
        // Returns the resource id the ImageView's drawable was built from; an image decoded from a
        // file has no positive id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        // Runs the main looper's pending tasks so that posted callbacks and lifecycle work take
        // effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done: Glide and downloads work on their own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Sets a ten second deadline; each round idles and sleeps 10 ms, so the wait covers at
        // most about a thousand rounds.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails the test once the deadline has passed, instead of looping forever when the
            // condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** A PNG of the given drawable's size, as a file in the app's files folder. */
    private static File png(String drawable) throws Exception {
        File file = new File(App.get().getFilesDir(), drawable + ".png");
        // The source path is relative to the working directory of the test run. REPLACE_EXISTING
        // lets several tests copy the same drawable.
        try (InputStream in = Files.newInputStream(new File("src/main/res/drawable/" + drawable + ".png").toPath())) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private ShadowActivity startHome() {
        // setup drives create, start, resume and visible; the idle then runs the chain work that
        // home posts when it starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The shadow records started activities, which the tests read back with
        // getNextStartedActivity.
        return shadowOf((Activity) controller.get());
    }

    /** The entries PluginMagicView put on the home layout: purchase, subscribe, pushed icon. */
    private View entry(int index) {
        // The first child of the content frame is the home layout root; the tests expect indexes
        // 0, 1 and 2 to be the purchase, subscribe and icon entries.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(index);
    }

    private static void rateAllowed() {
        // The rate window needs both this config and a launch beyond the first.
        ConfigManager.getInstance().putConfig("matrix_Show_Rate_Dialog", "{\"show\":true}");
        BBAppHelper.getAppStartInfo().onAppStart(); // a second launch of this version
    }

    private static void insertLoaded() {
        // Queues the fill "ad" for the welcome_insert unit, so the load that follows leaves the
        // static insert holding an ad.
        AdUnit.offer("welcome_insert", "ad");
        AdManager.welComeInsert.load();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        // A null intent fails here with a NullPointerException rather than an assertion message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    // Job 4: update window, then welcome insert, then rate window, then the home page.
    @Test
    public void chainRunsUpdateThenWelcomeInsertThenRateThenHome() {
        // Offers an update one version code above the installed one.
        AppUpdateManager.offerUpdate(App.get().versionCode + 1, false, true);
        insertLoaded();
        rateAllowed();

        ShadowActivity home = startHome();
        // The update flow is started for a result with request code 9008. The same intent appears
        // once in the plain list, and nothing else is started, so the insert waits for the update
        // to finish.
        ShadowActivity.IntentForResult update = home.getNextStartedActivityForResult();
        assertEquals(9008, update.requestCode);
        assertEquals(update.intent, home.getNextStartedActivity());
        assertNull(home.getNextStartedActivity());
        // The subscribe entry stays invisible while the chain is still running.
        assertEquals(View.INVISIBLE, entry(1).getVisibility());

        // Cancelling the update is enough to move the chain on to the insert.
        home.receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        idle();
        Intent insert = home.getNextStartedActivity();
        assertStarted(WelcomeInsertActivity.class, insert);
        assertNull(home.getNextStartedActivity());

        // As Android closes a screen: it pauses, home resumes, then it is destroyed.
        controller.pause();
        // Lifecycle order: home pauses, the insert screen opens and pauses, home resumes, then the
        // insert is destroyed; the chain advances after this.
        ActivityController<WelcomeInsertActivity> insertScreen = Robolectric.buildActivity(WelcomeInsertActivity.class, insert).setup();
        insertScreen.pause();
        controller.resume();
        insertScreen.stop().destroy();
        idle();
        Intent rate = home.getNextStartedActivity();
        assertStarted(RateGuideActivity.class, rate);
        // Still zero, because home counts as shown only after the rate window closes.
        assertEquals(0, PluginMagicView.initMagicViewTime);

        controller.pause();
        ActivityController<RateGuideActivity> rateScreen = Robolectric.buildActivity(RateGuideActivity.class, rate).setup();
        rateScreen.pause();
        controller.resume();
        rateScreen.stop().destroy();
        idle();
        long homeTime = PluginMagicView.initMagicViewTime;
        // Closing the rate window sets the home time and makes the subscribe entry visible.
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
        // With the insert refused, the first screen started is the rate window itself.
        assertStarted(RateGuideActivity.class, home.getNextStartedActivity());
        // Home is destroyed before it is started again for the second case.
        controller.destroy();

        // The insert breaks: home at once, no rate window.
        GameBusinessConfigManager.INSTANCE.setSupportShowWelcomeInsert(true);
        // Resetting this flag lets the rate window show again, so the null check below proves that
        // the break skipped the rate window.
        SpUtil.putBoolean("IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK", false);
        home = startHome();
        assertStarted(WelcomeInsertActivity.class, home.getNextStartedActivity());
        // Posting WELCOME_INSERT_BREAK on the bus plays the part of an insert that failed to show.
        RxBus.get().post(StartWindowsLinksManager.BUS_KEY, StartWindowsLinksManager.WELCOME_INSERT_BREAK);
        idle();
        assertNull(home.getNextStartedActivity());
        assertTrue(PluginMagicView.initMagicViewTime > 0);
    }

    @Test
    public void chainShowsNoWelcomeInsertToAUserWhoOwnsRemoveAds() {
        insertLoaded();
        PlayStore.addPurchase("remove_ads", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED);
        // Loads the owned purchase into PurchaseManager before home starts, so the chain skips the
        // insert. Nothing is started, yet home is reached.
        PurchaseManager.INSTANCE.queryOwnPurchases(null);
        assertNull(startHome().getNextStartedActivity());
        assertTrue(PluginMagicView.initMagicViewTime > 0);
    }

    // Job 3: the pushed icon, shown at home once its image loaded; a tap asks the parent first.
    @Test
    public void pushIconShowsAtHomeAndItsTapVerifiesBeforeOpeningTheLink() throws Exception {
        String url = "https://example.org/zoo";
        // The config is a JSON array with one item whose icon is the path of the copied PNG.
        ConfigManager.getInstance().putConfig(ConfigConstants.WelcomeScene_Push_Icon, "[{\"show\":true,\"verify\":true,"
                + "\"icon\":\"" + png("magic_view_vip_static") + "\",\"title\":\"Zoo\",\"url\":\"" + url + "\"}]");
        ShadowActivity home = startHome();
        View icon = entry(2);
        // The icon turns visible only after its image has loaded on another thread, hence await
        // rather than a single idle.
        await(() -> icon.getVisibility() == View.VISIBLE);

        icon.performClick();
        idle();
        ShadowActivity.IntentForResult verify = home.getNextStartedActivityForResult();
        assertEquals(PluginMagicView.REQUEST_VERIFY_PUSH_ICON, verify.requestCode);
        assertStarted(ImageVerifyActivity.class, verify.intent);
        // The verify intent is also seen on the application's shadow. The link checks below read
        // that shadow, so this entry is consumed first.
        assertEquals(verify.intent, shadowOf(App.get()).getNextStartedActivity());

        home.receiveResult(verify.intent, 0, null);   // failed: nothing opens
        // The link is looked for on the application shadow, where nothing new is queued after a
        // failed verify.
        assertNull(shadowOf(App.get()).getNextStartedActivity());
        home.receiveResult(verify.intent, 1, null);   // passed
        // A passed verify opens an intent whose data is the configured url.
        assertEquals(Uri.parse(url), shadowOf(App.get()).getNextStartedActivity().getData());
    }

    @Test
    public void pushIconOpensItsLinkAtOnceWithinTheSkipTimeAfterAPass() throws Exception {
        String url = "https://example.org/zoo";
        ConfigManager.getInstance().putConfig(ConfigConstants.WelcomeScene_Push_Icon, "[{\"show\":true,\"verify\":true,"
                + "\"icon\":\"" + png("magic_view_vip_static") + "\",\"url\":\"" + url + "\"}]");
        // A recent pass is already recorded when home starts, so a tap skips the verify screen.
        VerifyConfig.get().pass();                    // as a passed verify screen records it
        startHome();
        View icon = entry(2);
        await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();                          // the verify is skipped: the link opens
        // The first intent started after the tap is the link itself, so no verify intent was
        // queued before it.
        assertEquals(Uri.parse(url), shadowOf(App.get()).getNextStartedActivity().getData());
    }

    @Test
    public void pushIconOpensAtOnceWithoutVerifyAndStaysHiddenWhenOffOrItsImageFails() throws Exception {
        String url = "https://example.org/park";
        // Template with show and icon as placeholders; verify is false, so a tap should not ask
        // for verification.
        String item = "{\"show\":%s,\"verify\":false,\"icon\":\"%s\",\"title\":\"Park\",\"url\":\"" + url + "\"}";
        String image = png("magic_view_vip_static").getPath();
        ConfigManager.getInstance().putConfig(ConfigConstants.WelcomeScene_Push_Icon, String.format(item, true, image));
        startHome();
        View icon = entry(2);
        await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        assertEquals(Uri.parse(url), shadowOf(App.get()).getNextStartedActivity().getData());
        controller.destroy();

        // Two cases: show is false, or show is true but the image file does not exist.
        for (String config : new String[]{String.format(item, false, image), String.format(item, true, image + ".missing")}) {
            ConfigManager.getInstance().putConfig(ConfigConstants.WelcomeScene_Push_Icon, config);
            startHome();
            // An icon that never shows gives await nothing to wait for, so the test idles for
            // about half a second and lets the failed load finish.
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(10);
            }
            assertTrue(PluginMagicView.initMagicViewTime > 0);
            // A hidden icon is GONE, while a hidden purchase entry is INVISIBLE.
            assertEquals(View.GONE, entry(2).getVisibility());
            controller.destroy();
        }
        // Nulled because the last home of the loop is already destroyed; leaveHome then skips it.
        controller = null;
    }

    // Job 1: the remove-ads entry, shown at home with the image of what is offered.
    @Test
    public void purchaseEntryShowsAtHomeAndItsTapOpensThePurchaseScreen() {
        // welcomeRight with isShow true and showType 1 turns the purchase entry on.
        ConfigManager.getInstance().putConfig("matrix_Overseas_Remove_Ad_Entrance", "{\"welcomeRight\":{\"isShow\":true,\"showType\":1}}");
        offer("remove_ads");
        ShadowActivity home = startHome();
        View entry = entry(0);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(R.drawable.magic_view_purchase_btn, imageRes(entry));

        entry.performClick();
        assertStarted(PurchaseActivity.class, home.getNextStartedActivity());

        // Offline: a toast instead of the screen.
        shadowOf(App.get().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Moves the looper clock one second ahead, so the second tap does not fall at the same
        // instant as the first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        entry.performClick();
        assertNull(home.getNextStartedActivity());
        // Offline, the tap shows the setting_net string as a toast.
        assertEquals(App.get().getString(R.string.setting_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseEntryFollowsConfigOfferAndPurchases() {
        String config = "{\"welcomeRight\":{\"isShow\":%s,\"showType\":%d}}";
        ConfigManager.getInstance().putConfig("matrix_Overseas_Remove_Ad_Entrance", String.format(config, false, 1));
        startHome();
        // With isShow false, the entry is present but INVISIBLE.
        assertEquals(View.INVISIBLE, entry(0).getVisibility());
        controller.destroy();

        ConfigManager.getInstance().putConfig("matrix_Overseas_Remove_Ad_Entrance", String.format(config, true, 1));
        startHome();
        // Nothing offered, but subscriptions are sold: the buy image.
        assertEquals(R.drawable.magic_view_purchase_btn, imageRes(entry(0)));
        // Back on the home page each time, with the new state.
        Object[][] cases = {
                // offered, unlock-all bought, no ads owned, subscribed, expected image (0: hidden)
                {new String[]{"unlock_all"}, false, false, false, R.drawable.magic_view_purchase_unlock_all},
                {new String[]{"unlock_all"}, true, true, false, R.drawable.magic_view_purchase_success},
                {new String[]{"remove_ads"}, false, true, false, R.drawable.magic_view_purchase_success},
                {new String[]{"remove_ads", "unlock_all"}, false, false, false, R.drawable.magic_view_purchase_btn},
                {new String[]{"remove_ads", "unlock_all"}, false, true, false, R.drawable.magic_view_purchase_unlock_all},
                {new String[]{"remove_ads"}, true, true, false, 0},   // member, and no unlock-all on sale
                {new String[]{"remove_ads", "unlock_all"}, false, false, true, 0},
        };
        for (Object[] c : cases) {
            // Each row starts from an empty store. For example, in the fifth row both products are
            // offered, remove_ads is owned and unlock_all is not bought, so the entry advertises
            // unlock_all.
            PlayStore.clear();
            offer((String[]) c[0]);
            SpUtil.putBoolean("plugin_google_purchases_unlock_all", (Boolean) c[1]);
            SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", (Boolean) c[2]);
            SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", (Boolean) c[3]);
            // Pausing and resuming brings the activity back to home, which refreshes the entry
            // with the new flags.
            controller.pause().resume();
            int expected = (Integer) c[4];
            // A zero row expects INVISIBLE, and the image is checked only for visible rows.
            assertEquals(expected == 0 ? View.INVISIBLE : View.VISIBLE, entry(0).getVisibility());
            if (expected != 0) {
                assertEquals(expected, imageRes(entry(0)));
            }
        }
        controller.destroy();

        // Show type 100 shows only while the user still sees ads.
        ConfigManager.getInstance().putConfig("matrix_Overseas_Remove_Ad_Entrance", String.format(config, true, 100));
        SpUtil.putBoolean("plugin_google_purchases_unlock_all", false);
        SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", false);
        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", true);
        startHome();
        assertEquals(View.INVISIBLE, entry(0).getVisibility());
        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", false);
        controller.pause().resume();
        assertEquals(View.VISIBLE, entry(0).getVisibility());
    }

    // Job 2: the subscribe entry plays its animation at the entry's height; a tap opens subscribe.
    @Test
    public void subscribeEntryPlaysItsAnimationAtHomeAndItsTapOpensSubscribe() {
        ShadowActivity home = startHome();
        BBImageView entry = (BBImageView) entry(1);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // The entry plays its animation by default, because the config sets no entry image.
        assertTrue(entry.isAnimating());
        // subscribe_entry.svga is 300 x 120.
        assertEquals(entry.getHeight() * 300 / 120.0, entry.getLayoutParams().width, 1);

        entry.performClick();
        // A tap on the subscribe entry opens ToSubscribeActivity.
        assertStarted(ToSubscribeActivity.class, home.getNextStartedActivity());
    }

    @Test
    public void subscribeEntryShowsTheConfiguredImageOrFallsBackToTheAnimation() throws Exception {
        // A file URI, so the entry image is loaded through the same path as a remote one.
        String url = png("magic_view_purchase_btn").toURI().toString();   // 200 x 100
        ConfigManager.getInstance().putConfig("matrix_Overseas_Home_Vip_Entrance", "{\"entryImage\":\"" + url + "\"}");
        startHome();
        BBImageView entry = (BBImageView) entry(1);
        // Waits until the width is twice the height, matching the 200 by 100 image, and the
        // drawable is a bitmap not built from a resource.
        await(() -> entry.getLayoutParams().width == 2 * entry.getHeight()
                && entry.getDrawable() instanceof BitmapDrawable && !(shadowOf(entry.getDrawable()).getCreatedFromResId() > 0));
        assertEquals(false, entry.isAnimating());
        // The download leaves exactly one file in the bbad cache folder.
        assertEquals(1, new File(App.get().getCacheDir(), "bbad").list().length);
        controller.destroy();

        // A URL that cannot load, so the entry falls back to the animation at its 300 by 120
        // ratio.
        ConfigManager.getInstance().putConfig("matrix_Overseas_Home_Vip_Entrance", "{\"entryImage\":\"" + url + ".missing\"}");
        startHome();
        BBImageView fallback = (BBImageView) entry(1);
        await(fallback::isAnimating);
        assertEquals(fallback.getHeight() * 300 / 120.0, fallback.getLayoutParams().width, 1);
    }
}
