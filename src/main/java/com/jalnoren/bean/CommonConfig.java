/*
 * Holds the remote switches and ad settings in one lazily loaded instance. get reads the saved
 * JSON once; the update methods change only memory, and save writes every field back as JSON, so
 * changes survive a restart only after save.
 */
package com.jalnoren.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.jalnoren.utils.SpUtil;

/** The app-wide switches from remote config, kept in prefs as JSON from one start to the next. */
public class CommonConfig {

    private static final String SP_KEY = "jalnoren_common_config";
    private static final Gson GSON = new Gson();
    private static CommonConfig instance;

    private boolean switchBugly;
    private boolean switchRate;
    private JsonElement interstitialConfig;
    private JsonElement wallViewConfig;
    private JsonElement packInterstitialConfig;
    private long interstitialInterval;
    private boolean disableAdThreadHandler;

    /**
     * synchronized, so concurrent first calls build one instance.
     */
    public static synchronized CommonConfig get() {
        if (instance == null) {
            try {
                // A malformed stored text is caught here; when nothing usable is stored, the
                // instance stays null and defaults are built below.
                instance = GSON.fromJson(SpUtil.getString(SP_KEY, ""), CommonConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (instance == null) {
                // Defaults are false, null and 0.
                instance = new CommonConfig();
            }
        }
        return instance;
    }

    public void save() {
        SpUtil.putString(SP_KEY, GSON.toJson(this));
    }

    public void updateSwitchBugly(boolean switchBugly) {
        this.switchBugly = switchBugly;
    }

    public void updateSwitchRate(boolean switchRate) {
        this.switchRate = switchRate;
    }

    /** @throws JsonSyntaxException when the text is not JSON */
    public void updateInterstitialConfig(String json) {
        // On bad JSON the old value stays, since the field is assigned only after parsing
        // succeeds.
        interstitialConfig = GSON.fromJson(json, JsonElement.class);
    }

    public void updateWallViewConfig(String json) {
        wallViewConfig = GSON.fromJson(json, JsonElement.class);
    }

    public void updatePackInterstitialConfig(String json) {
        packInterstitialConfig = GSON.fromJson(json, JsonElement.class);
    }

    public void updateInterstitialInterval(long interstitialInterval) {
        this.interstitialInterval = interstitialInterval;
    }

    public void updateDisableAdThreadHandler(boolean disableAdThreadHandler) {
        this.disableAdThreadHandler = disableAdThreadHandler;
    }
}
