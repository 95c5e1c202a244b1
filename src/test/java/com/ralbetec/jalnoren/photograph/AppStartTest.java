/*
 * Starts the app under Robolectric and checks that the main activity sets its layout and registers
 * as the main and current activity. It also checks that the rate switch and the welcome push icon
 * follow the config served in serveConfig. That config runs in BeforeClass and hands its URL over
 * through a system property before any test creates the app.
 */
package com.ralbetec.jalnoren.photograph;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.config.ConfigConstants;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.utils.downloadutils.ApiManager;
import com.ralbetec.jalnoren.baseservice.impl.ConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The config centre's stand-in serves a config before App starts. */
    @BeforeClass
    public static void serveConfig() throws Exception {
        // An absolute path to a drawable in the source tree, so the icon entry points at a real
        // local file.
        String icon = new File("src/main/res/drawable/magic_view_vip_static.png").getAbsolutePath();
        String url = ConfigServer.start("{\"matrix_Show_Rate_Dialog\":{\"show\":true},\"" + ConfigConstants.WelcomeScene_Push_Icon
                + "\":[{\"show\":true,\"icon\":\"" + icon + "\",\"title\":\"Zoo\",\"url\":\"https://example.org/\"}]}");
        System.setProperty(ApiManager.CONFIG_URL_PROPERTY, url);
    }

    @Test
    public void appStartsAndMainActivityShowsLayoutMain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RelativeLayout);
        assertSame(activity, App.get().mainActivity);
        assertSame(activity, App.get().getCurAct());
    }

    @Test
    public void startReadsTheConfigCentre() throws Exception {
        // True because the served config sets show to true under matrix_Show_Rate_Dialog.
        assertTrue(RateManager.getInstance().canShowRate());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The third child of the layout root is the view expected to become visible once the
        // pushed icon has loaded.
        View icon = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and runs the main looper
        // each time so results from other threads are applied.
        for (int i = 0; i < 500 && icon.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(icon.getVisibility() == View.VISIBLE);
    }
}
