/*
 * Tests the ParentCenterInsertManager singleton. loadAd takes a fill queued with AdUnit.offer, and
 * show puts the ad view in a dialog on the given activity. Every close, whether a tap on the ad or
 * a call to close, dismisses the dialog and sends GameEngine a callback named
 * AD_MEDIA_DIALOG_CALLBACK with data "close". The remove-ads flag stops loading and also makes a
 * loaded ad report as not loaded.
 */
package com.jalnoren.plugin.parentcenterinsert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.engine.GameEngine;
import com.ralbetec.jalnoren.photograph.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterInsertManagerTest {

    /**
     * One shared singleton, so every test reloads before it shows.
     */
    private final ParentCenterInsertManager manager = ParentCenterInsertManager.getInstance();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Cleared after setup, so callbacks sent while home started are not counted.
        GameEngine.clear();
    }

    private Dialog show() {
        // show must return true; the idle lets the dialog appear before the latest one is read.
        assertTrue(manager.show(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void assertClosedAndGameTold(Dialog dialog, int closes) {
        // closes is the running total of callbacks since setUp, and the last one must be the close
        // message.
        assertFalse(dialog.isShowing());
        assertEquals(closes, GameEngine.getReceived().size());
        GameEngine.Callback last = GameEngine.getReceived().get(closes - 1);
        assertEquals("AD_MEDIA_DIALOG_CALLBACK", last.name);
        assertEquals("close", last.data);
    }

    @Test
    public void loadedAdShowsInTheDialogAndEveryCloseTellsTheGame() {
        AdUnit.offer("parent_center_insert", "Parent center ad");
        manager.loadAd();
        assertTrue(manager.isLoaded());

        Dialog dialog = show();
        assertFalse(manager.isLoaded()); // one show per load
        ViewGroup content = dialog.findViewById(R.id.content_dialog);
        TextView ad = (TextView) content.getChildAt(0);
        assertEquals("Parent center ad", ad.getText().toString());
        // A tap on the ad view itself closes the dialog.
        ad.performClick();
        assertClosedAndGameTold(dialog, 1);
        // Closing removes the ad view from the dialog's container.
        assertEquals(0, content.getChildCount());

        AdUnit.offer("parent_center_insert", "Second ad");
        manager.loadAd();
        dialog = show();
        // A close called from code also notifies the game, bringing the total to two.
        manager.close();
        assertClosedAndGameTold(dialog, 2);
    }

    @Test
    public void noAdWhenAdsAreRemovedOrNoneIsFilled() {
        // With no fill queued, the load leaves nothing.
        manager.loadAd(); // no fill
        assertFalse(manager.isLoaded());

        AdUnit.offer("parent_center_insert", "Ad");
        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", true);
        // Ads are removed, so even an available fill is not loaded.
        manager.loadAd();
        assertFalse(manager.isLoaded());

        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", false);
        manager.loadAd();
        assertTrue(manager.isLoaded());
        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", true);
        // Setting the flag after a load hides the ad, so isLoaded reads the flag when it is
        // called.
        assertFalse(manager.isLoaded());
    }
}
