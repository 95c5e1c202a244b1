/*
 * Tests the nine-logo recommend grid on home and the click handling in GoogleAdPao. Online, a
 * click opens the market page and the market tip. A click made just after a tip was shown skips
 * the tip and drops that app when the list reloads. Offline, a Chinese locale gets a toast and a
 * sound, while other locales get the offline page. Starts are read from the application shadow
 * through started, and tearDown restores the default locale.
 */
package com.jalnoren.plugin.ninelogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;

import com.jalnoren.activity.CommonUnNetworkActivity;
import com.jalnoren.app.App;
import com.jalnoren.bean.WeMediaData;
import com.jalnoren.plugin.markettip.manager.MarketTipShowChecker;
import com.jalnoren.plugin.markettip.ui.MarketTipsActivity;
import com.jalnoren.plugins.pao.GoogleAdPao;
import com.ralbetec.jalnoren.base.proxy.ThreadManager;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.photograph.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NineLogoRecommendTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Every activity started since the last call, market pages as their uri. */
    private static List<String> started() {
        List<String> all = new ArrayList<>();
        Intent intent;
        // Drains the queue. Intents with a component give their class name; implicit market
        // intents give their data string.
        while ((intent = shadowOf(App.get()).getNextStartedActivity()) != null) {
            all.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        return all;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void screenShowsTheAssetRecommendsAndATapOpensMarketAndTip() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        GridView grid = home.findViewById(R.id.nine_logo_grid);
        List<WeMediaData> items = NineLogoRepository.getWeMediaList();
        assertTrue(items.size() > 0);
        // The grid shows every item from the repository, and there is at least one.
        assertEquals(items.size(), grid.getAdapter().getCount());
        int drawing = 0;
        // Finds the position of the drawing app; if it is absent, the loop runs off the end and
        // throws.
        while (!items.get(drawing).getAppKey().equals("com.example.kids.drawing")) {
            drawing++;
        }
        // Discards starts made while home was set up, so only the tap's starts are checked.
        started();
        grid.performItemClick(null, drawing, drawing);
        List<String> started = started();
        assertTrue(started.contains(MarketTipsActivity.class.getName()));
        // The referrer holds utm_source set to the encoded label, and the whole pair is encoded
        // once more.
        assertTrue(started.contains("market://details?id=com.example.kids.drawing&referrer="
                + Uri.encode("utm_source=" + Uri.encode("首屏9图标"))));
    }

    @Test
    public void onlineClickWithTipJustShownMovesOnToOtherApps() {
        // Records a show just now, so the tip gate refuses the next click.
        MarketTipShowChecker.getInstance().recordShowTime();
        GoogleAdPao.clickNineLogoRecommend("com.example.kids.puzzle");
        assertFalse(started().contains(MarketTipsActivity.class.getName()));
        GoogleAdPao.loadNineLogoRecommend();
        for (WeMediaData item : NineLogoRepository.getWeMediaList()) {
            // After the reload, the clicked app is no longer in the list.
            assertFalse(item.getAppKey().equals("com.example.kids.puzzle"));
        }
    }

    @Test
    public void offlineClickInChineseToastsAndPlaysTheSound() throws Exception {
        offline();
        Locale.setDefault(Locale.CHINESE);
        List<Object> sounds = new ArrayList<>();
        // Each source the media player is given is recorded, with a 100 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        GoogleAdPao.clickNineLogoRecommend("com.example.kids.music");
        assertEquals(App.get().getString(R.string.setting_net), ShadowToast.getTextOfLatestToast());
        CountDownLatch done = new CountDownLatch(1);
        // Waits until a task queued on ThreadManager after the click has run, then expects exactly
        // one sound.
        ThreadManager.run(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, sounds.size());
        assertEquals(List.of(), started());   // no offline page, no market page
    }

    @Test
    public void offlineClickInOtherLanguagesOpensTheOfflinePage() {
        offline();
        Locale.setDefault(Locale.ENGLISH);
        Robolectric.setupActivity(MainActivity.class);
        // Drains the starts made while home was set up.
        started();
        GoogleAdPao.clickNineLogoRecommend("com.example.kids.music");
        assertEquals(List.of(CommonUnNetworkActivity.class.getName()), started());   // no market page
        // Other locales show no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        CommonUnNetworkActivity page = Robolectric.setupActivity(CommonUnNetworkActivity.class);
        // The close button finishes the offline page.
        page.findViewById(R.id.un_network_close).performClick();
        assertTrue(page.isFinishing());
    }
}
