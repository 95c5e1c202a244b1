/*
 * Tests the gate that decides when the market tip may show, its opening through MarketTipsPao, and
 * its debug page. The gate rejects an empty package and low-RAM devices. It allows a show on
 * another calendar day or four hours after the last show, with the last show time stored under
 * MARKET_SHOW_TIME. Tests control the local hour by replacing the default time zone, and tearDown
 * restores the zone and the skip flag.
 */
package com.jalnoren.plugin.markettip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.markettip.manager.MarketTipDebugPages;
import com.jalnoren.plugin.markettip.manager.MarketTipShowChecker;
import com.jalnoren.plugin.markettip.ui.MarketTipsActivity;
import com.jalnoren.plugins.pao.MarketTipsPao;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.ds.base.DebugSystemManager;
import com.ralbetec.jalnoren.ds.base.page.PageWidgetGroup;
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;
import com.ralbetec.jalnoren.ds.base.widget.WidgetSwitch;
import com.ralbetec.jalnoren.photograph.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MarketTipTest {

    private static final String APP = "com.example.kids.drawing";
    private static final long HOUR = 3_600_000L;
    /**
     * The zone is captured when the test instance is built, before any test replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        MarketTipDebugPages.skipShowLimit = false;
    }

    /** A zone where the local time now is hour:mm. */
    private static void localHourNow(int hour) {
        // The offset is kept in -12..11. For example, at UTC hour 20 with 12 wanted, floorMod(12 -
        // 20 + 12, 24) is 4, so the offset is -8 and GMT-8 reads 12:xx.
        long offset = Math.floorMod(hour - System.currentTimeMillis() / HOUR % 24 + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "" : "+") + offset));
    }

    private static boolean shownHoursAgo(double hours) {
        // Records a show the given number of hours before now; the cast drops fractions of a
        // millisecond.
        SpUtil.putLong("MARKET_SHOW_TIME", System.currentTimeMillis() - (long) (hours * HOUR));
        return MarketTipShowChecker.getInstance().shouldShow(APP);
    }

    @Test
    public void gateShowsOnceADayOrFourHoursApartExceptOnLowMemory() {
        MarketTipShowChecker checker = MarketTipShowChecker.getInstance();
        // An empty package name is never shown.
        assertFalse(checker.shouldShow(""));
        assertTrue(checker.shouldShow(APP));
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setIsLowRamDevice(true);
        assertFalse(checker.shouldShow(APP));
        shadowOf(am).setIsLowRamDevice(false);

        localHourNow(12);
        // At local noon, 3.9 hours ago falls on the same day and under the four-hour spacing, so
        // it is refused; 4.1 hours is allowed.
        assertFalse(shownHoursAgo(3.9));
        assertTrue(shownHoursAgo(4.1));
        // A stored time in the future is refused.
        assertFalse(shownHoursAgo(-1)); // clock moved back
        localHourNow(1);
        // At 01:xx a show two hours ago falls on the day before, so the new day allows it despite
        // the short gap.
        assertTrue(shownHoursAgo(2)); // yesterday 23:xx: another calendar day
    }

    @Test
    public void debugSkipSwitchBypassesTheGateOnlyInDebug() {
        MarketTipDebugPages.skipShowLimit = true;
        // The skip flag alone does not open the gate; App.get().debug must also be true.
        assertFalse(shownHoursAgo(0));
        App.get().debug = true;
        assertTrue(shownHoursAgo(0));
    }

    @Test
    public void showOpensTipInAppOrientationAndRecordsTheShow() {
        // The tip can show before the call and cannot after it, so show records its own show time.
        assertTrue(MarketTipsPao.canShow(APP));
        // The landscape qualifier makes the tip request sensor landscape, following the app's
        // orientation.
        RuntimeEnvironment.setQualifiers("+land");
        MarketTipsPao.show(APP, "Drawing", "10002", "A005");
        MarketTipsActivity tip = startedTip();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, tip.getRequestedOrientation());
        assertTrue(((TextView) tip.findViewById(R.id.market_tip_text)).getText().toString().contains("Drawing"));
        assertFalse(MarketTipsPao.canShow(APP));
        tip.findViewById(R.id.market_tip_close).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void debugPageFromAppStartOpensTipBothWaysAndTogglesSkip() {
        PageWidgetGroup page = null;
        // Looks the page up by its title; if no page matches, page stays null and the click below
        // throws.
        for (PageWidgetGroup p : DebugSystemManager.getInstance().getPages()) {
            if (p.getTitle().equals("谷歌跳转引导")) {
                page = p;
            }
        }
        ((WidgetButton) page.getWidgets().get(0)).onClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, startedTip().getRequestedOrientation());
        ((WidgetButton) page.getWidgets().get(1)).onClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, startedTip().getRequestedOrientation());
        WidgetSwitch skip = (WidgetSwitch) page.getWidgets().get(2);
        skip.changeSwitch(true);
        assertTrue(skip.getValue() && MarketTipDebugPages.skipShowLimit);
    }

    private static MarketTipsActivity startedTip() {
        // Takes the next start recorded on the application shadow, checks its class, then builds
        // the tip with that intent.
        Intent intent = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(MarketTipsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MarketTipsActivity.class, intent).setup().get();
    }
}
