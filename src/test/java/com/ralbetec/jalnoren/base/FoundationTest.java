/*
 * Checks the welcome insert ad flow through the events it posts on the RxBus
 * StartWindowsLinksManger channel. A show with no ad loaded posts a break event. A loaded ad whose
 * activity is shown and then destroyed posts a finish event.
 */
package com.ralbetec.jalnoren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalnoren.adsdk.AdUnit;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.ad.WelcomeInsertActivity;
import com.ralbetec.jalnoren.photograph.MainActivity;
import com.ralbetec.jalnoren.utils.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void welcomeInsertBreaksWithoutAdAndFinishesAfterShowing() {
        // The home's own start-up chain runs first; its events are not the insert's.
        Robolectric.setupActivity(MainActivity.class);
        // Idling before subscribing lets the home's start-up events go by unseen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        Observable<String> bus = RxBus.get().register("StartWindowsLinksManger", String.class);
        bus.subscribe(events::add);

        AdManager.welComeInsert.showWelcomeInsertActivity();   // nothing loaded
        // offer gives load an ad to take. Once the insert activity is set up, the loaded flag is
        // expected to be false, so showing uses the ad up.
        AdUnit.offer("welcome_insert", "ad");
        assertTrue(AdManager.welComeInsert.load());
        ActivityController<WelcomeInsertActivity> insert =
                Robolectric.buildActivity(WelcomeInsertActivity.class).setup();
        assertFalse(AdManager.welComeInsert.isAdWelcomeInsertLoaded());
        insert.pause().stop().destroy();
        // The finish event is posted once the activity is destroyed and the looper runs. The
        // subscriber is removed afterwards so later tests add nothing to this list.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RxBus.get().unregister("StartWindowsLinksManger", bus);

        assertEquals(List.of("break_welcome_insert_window", "finish_welcome_insert_window"), events);
    }
}
