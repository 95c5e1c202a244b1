/*
 * Robolectric tests for RemoteConfigManager. It reads values from a properties file named by the
 * remoteconfig.values system property and serves typed getters that fall back to XML defaults. It
 * also copies known keys into the config saved under jalnoren_common_config and tells a single
 * listener whether the fetch worked. Results arrive on the main looper, so every fetch is followed
 * by idling it, and tearDown removes the source property so a later test fetches with no source.
 */
package com.jalnoren.plugin.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnoren.bean.CommonConfig;
import com.google.gson.JsonParser;
import com.jalnoren.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    private final RemoteConfigManager manager = RemoteConfigManager.getInstance();
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the app start's own fetch (no source: fails)
        // The manager is process-wide: start each test unfetched and without a listener.
        for (String name : new String[]{"fetched", "listener"}) {
            Field f = RemoteConfigManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // fetched goes back to false and listener to null, so a listener set later is not told
            // of an earlier fetch.
            f.set(manager, name.equals("fetched") ? false : null);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("remoteconfig.values");
    }

    /**
     * Writes the text to a temp file, names it as the source and fetches. Keys in the file carry
     * the jalnoren_common_ prefix while getters take the bare name, e.g.
     * jalnoren_common_switch_rate is read as switch_rate.
     */
    private void fetchFrom(String properties) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remoteconfig.values", file.getPath());
        manager.fetch();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject saved() {
        // Parses the saved config JSON, or an empty object when nothing has been saved.
        return JsonParser.parseString(SpUtil.getString("jalnoren_common_config", "{}")).getAsJsonObject();
    }

    @Test
    public void fetchReplacesXmlDefaultsCopiesIntoSavedConfigAndTellsListener() throws Exception {
        // Before any fetch the getters return the XML defaults, 60 and true.
        assertEquals(Long.valueOf(60), manager.getLong("interstitial_interval_seconds_show"));
        assertTrue(manager.getBoolean("switch_rate"));
        manager.setListener(results::add);
        assertTrue(results.isEmpty());

        fetchFrom("jalnoren_common_interstitial_interval_seconds_show=30\n"
                + "jalnoren_common_switch_rate=false\n"
                + "jalnoren_common_interstitial_config={\"gap\":2}\n");

        // The listener hears true once; the long 30 also reads as the double 30.0, and the JSON
        // string is saved as a nested object, not as text.
        assertEquals(List.of(true), results);
        assertTrue(manager.isFetched());
        assertEquals(Long.valueOf(30), manager.getLong("interstitial_interval_seconds_show"));
        assertEquals(Double.valueOf(30), manager.getDouble("interstitial_interval_seconds_show"));
        assertEquals("{\"gap\":2}", manager.getString("interstitial_config"));
        JsonObject saved = saved();
        assertEquals(30, saved.get("interstitialInterval").getAsLong());
        assertFalse(saved.get("switchRate").getAsBoolean());
        assertTrue(saved.get("switchBugly").getAsBoolean()); // default kept
        assertEquals(2, saved.getAsJsonObject("interstitialConfig").get("gap").getAsInt());

        // A listener set after the fetch hears of it at once.
        List<Boolean> late = new ArrayList<>();
        manager.setListener(late::add);
        assertEquals(List.of(true), late);
    }

    @Test
    public void malformedJsonIsSkippedWhileTheOtherValuesAreCopied() throws Exception {
        // Saving first gives packInterstitialConfig a known value, so the test can prove the
        // broken JSON leaves it as it was while the valid lines around it are still copied.
        CommonConfig.get().save();
        JsonElement before = saved().get("packInterstitialConfig");
        fetchFrom("jalnoren_common_wall_view_config={\"rows\":3}\n"
                + "jalnoren_common_pack_interstitial_config={broken\n"
                + "jalnoren_common_switch_ad_thread_handler=true\n");

        JsonObject saved = saved();
        assertEquals(3, saved.getAsJsonObject("wallViewConfig").get("rows").getAsInt());
        // switch_ad_thread_handler is saved under the field disableAdThreadHandler.
        assertTrue(saved.get("disableAdThreadHandler").getAsBoolean());
        assertEquals(before, saved.get("packInterstitialConfig"));
    }

    @Test
    public void failedFetchTellsListenerFalse() {
        manager.setListener(results::add);
        manager.fetch(); // no source: offline
        shadowOf(Looper.getMainLooper()).idle();

        // A failed fetch reports false and leaves isFetched false.
        assertEquals(List.of(false), results);
        assertFalse(manager.isFetched());
    }
}
