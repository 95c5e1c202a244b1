/*
 * Robolectric tests for the remove-ads feature, run against PlayStore, which the tests fill with
 * products and purchases. The purchase and subscribe screens, opened through the Pao entry points,
 * list store products as buttons and complete purchases. RemoveInterstitialAdsHelper turns watched
 * reward videos into a saved ad-free countdown, and the debug page gives shortcuts and switches.
 * Product builders come from PurchaseManagerTest. Time is moved by idling the main looper for a
 * set duration, which runs the countdown's scheduled ticks.
 */
package com.jalnoren.plugin.removeads;

import static com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManagerTest.inApp;
import static com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManagerTest.offer;
import static com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManagerTest.subs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.jalnoren.bean.RemoveAdEntryConfigBean;
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager;
import com.jalnoren.plugin.removeads.activity.PurchaseActivity;
import com.jalnoren.plugin.removeads.activity.ToSubscribeActivity;
import com.jalnoren.plugin.removeads.help.RemoveInterstitialAdsHelper;
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.jalnoren.plugins.pao.SubscribePao;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.Widget;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;
import com.ralbetec.jalnoren.ds.base.widget.WidgetSwitch;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.photograph.R;
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private static final SubscribeSourceRouteBean HOME = new SubscribeSourceRouteBean("首页", "首页去广告入口");

    /**
     * PlayStore is static, so without clearing, products and purchases from one test would show in
     * the next.
     */
    @After
    public void clearStore() {
        PlayStore.clear();
    }

    /**
     * Pops the intent the from activity started, checks its target and builds that screen with the
     * same intent, so any extras it carries reach it.
     */
    private static <T extends Activity> T startedScreen(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Label of each product button, in display order.
     */
    private static List<String> buttons(Activity screen) {
        LinearLayout list = screen.findViewById(R.id.removeads_products);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.removeads_status)).getText().toString();
    }

    @Test
    public void purchaseScreenListsPricesAndBuys() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RemoveAdsPao.INSTANCE.showWithConfig(1, false, HOME);
        PurchaseActivity empty = startedScreen(home, PurchaseActivity.class);
        // With an empty store the screen shows the no-products text.
        assertEquals(home.getString(R.string.removeads_no_products), status(empty));

        // Prices are in micros: 4_990_000 shows as 4.99USD and 9_000_000 as 9USD, without trailing
        // zeros.
        PlayStore.addProduct(inApp("remove_ads", 4_990_000));
        PlayStore.addProduct(inApp("unlock_all", 9_000_000));
        RemoveAdsPao.INSTANCE.showWithConfig(1, false, HOME);
        PurchaseActivity screen = startedScreen(home, PurchaseActivity.class);
        assertEquals(List.of("remove_ads name  4.99USD", "unlock_all name  9USD"), buttons(screen));

        ((LinearLayout) screen.findViewById(R.id.removeads_products)).getChildAt(1).performClick();
        // Completing the unlock_all purchase updates the status and sets the unlock-all flag.
        PlayStore.completePurchase(true);
        assertEquals(screen.getString(R.string.removeads_bought), status(screen));
        assertTrue(GooglePlayPurchasesPao.INSTANCE.isUnlockAll());
    }

    @Test
    public void subscribeScreenListsOffersAndChangesThePlan() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        PlayStore.addProduct(subs("vip_month", offer("m", "basic", 3_000_000)));
        // The trial offer's two prices both appear in its label, as 0USD/P1M > 20USD/P1M.
        PlayStore.addProduct(subs("vip_year", offer("y1", "basic", 20_000_000), offer("y2", "trial", 0, 20_000_000)));
        PlayStore.addPurchase("vip_month", BillingClient.ProductType.SUBS, Purchase.PurchaseState.PURCHASED);
        // The owned month plan is loaded into PurchaseManager before the screen opens.
        PurchaseManager.INSTANCE.queryOwnPurchases(null);

        SubscribePao.INSTANCE.toSubscribe(home, HOME, false);
        ToSubscribeActivity screen = startedScreen(home, ToSubscribeActivity.class);
        assertEquals(List.of("vip_month name basic  3USD/P1M", "vip_year name basic  20USD/P1M",
                "vip_year name trial  0USD/P1M > 20USD/P1M"), buttons(screen));

        ((LinearLayout) screen.findViewById(R.id.removeads_products)).getChildAt(2).performClick();
        PlayStore.completePurchase(true);
        assertEquals(screen.getString(R.string.removeads_bought), status(screen));
        // the year plan replaced the month plan
        PurchaseManager.INSTANCE.queryOwnPurchases(null);
        // After a new query only one owned subscription remains, and it is vip_year.
        assertEquals(1, PurchaseManager.INSTANCE.getOwnPurchaseList().size());
        assertEquals("vip_year", PurchaseManager.INSTANCE.getOwnPurchaseList().get(0).getSku());
    }

    @Test
    public void rewardedVideosGiveAdFreeTimeThatSurvivesARestart() {
        RemoveInterstitialAdsHelper helper = RemoveInterstitialAdsHelper.INSTANCE;
        List<String> heard = new ArrayList<>();
        helper.setCountDownListener(new RemoveInterstitialAdsHelper.CountDownListener() {
            @Override
            public void onTimeText(String text) {
                heard.add(text);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        helper.onRewardVideoWatched();            // default config: 2 videos, 10 minutes
        helper.incrementWatchNum();
        // One of two videos does not enable ad-free time; the second does, and ad views are then
        // not needed.
        assertFalse(helper.isRemoveAdsEnabled());
        helper.incrementWatchNum();
        assertTrue(helper.isRemoveAdsEnabled());
        assertFalse(RemoveAdsPao.INSTANCE.needShowAdView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // After 4 of the 10 minutes the listener has heard 06:00 left.
        assertTrue(heard.contains("06:00"));

        helper.reset();                           // the app stops; time left stays saved
        long left = SpUtil.getLong("WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME", 0);
        // Six minutes is 360_000 ms, checked to within a second.
        assertEquals(360_000L, left, 1000);
        helper.onRewardVideoWatched();            // next start resumes from it
        // Resumed from six minutes it is still on after 5 more and off after 7. Ending also resets
        // the watch count and stores 0 under the exempt-time key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(helper.isRemoveAdsEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(helper.isRemoveAdsEnabled());
        assertEquals(0, helper.getWatchNum());
        assertEquals(0L, SpUtil.getLong("WATCH_REWARD_VIDEO_TO_REMOVE_ADS_EXEMPT_TIME", -1));
    }

    @Test
    public void aLoweredRemoteConfigGivesAdFreeTimeAtOnce() {
        RemoveInterstitialAdsHelper helper = RemoveInterstitialAdsHelper.INSTANCE;
        helper.incrementWatchNum();               // 1 of the default 2
        assertFalse(helper.isRemoveAdsEnabled());
        // With one video already counted, lowering cumulativeNum to 1 lets the next
        // onRewardVideoWatched enable ad-free time at once. exemptTime 1 gives one minute, so a
        // 61-second idle ends it.
        ConfigManager.getInstance().putConfig(RemoveAdEntryConfigBean.CONFIG_KEY,
                "{\"rewardRemoveAd\":{\"cumulativeNum\":1,\"exemptTime\":1}}");
        helper.onRewardVideoWatched();
        assertTrue(helper.isRemoveAdsEnabled());
        assertEquals(1, helper.getExemptTimeInUse());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(helper.isRemoveAdsEnabled());
    }

    @Test
    public void debugPageRegisteredAtStartDoesWhatItSays() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        PageWidgetGroup page = null;
        for (PageWidgetGroup p : DebugSystemManager.getInstance().getPages()) {
            // The page is found by title and its widgets by position. 0 toasts whether ads are
            // removed, 3 opens the purchase screen, 4 opens the subscribe screen, and 5 to 7 are
            // switches.
            if (p.getTitle().equals("内购弹窗测试")) page = p;
        }
        List<Widget> widgets = page.getWidgets();

        ((WidgetButton) widgets.get(0)).onClick();
        // The toast is posted to the main looper, so it is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有没有去广告：false", ShadowToast.getTextOfLatestToast());
        ((WidgetButton) widgets.get(3)).onClick();
        startedScreen(home, PurchaseActivity.class);
        ((WidgetButton) widgets.get(4)).onClick();
        startedScreen(home, ToSubscribeActivity.class);

        // Each switch writes its own preference key in this order; the last one makes
        // isSubscribeVip true.
        String[] keys = {"PLUGIN_GOOGLEPLAYNB0_NOAD", "plugin_google_purchases_unlock_all", "plugin_google_purchases_subscribe_vip"};
        for (int i = 0; i < 3; i++) {
            WidgetSwitch sw = (WidgetSwitch) widgets.get(5 + i);
            assertFalse(sw.getValue());
            sw.changeSwitch(true);
            assertTrue(SpUtil.getBoolean(keys[i], false));
        }
        assertTrue(GooglePlayPurchasesPao.INSTANCE.isSubscribeVip());
    }
}
