/*
 * Wraps Firebase Remote Config as a single shared instance. init() sets the minimum fetch interval
 * and loads XML defaults into the static remoteConfig. fetch() then fetches and activates server
 * values; on success it copies a fixed set of parameters into CommonConfig, saves it and reports
 * to the listener. Every typed getter namespaces its key through buildKey and returns null until
 * init() has run, and fetch() dereferences remoteConfig, so init() must come first. The fetched
 * flag lets a listener set after a successful fetch learn of it at once.
 */
package com.jalnoren.plugin.remoteconfig;

import com.jalnoren.app.App;
import com.jalnoren.bean.CommonConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonSyntaxException;
import com.ralbetec.jalnoren.base.proxy.LogUtil;

public class RemoteConfigManager {
    public static final String LOG_TAG = "RemoteConfig";
    private static RemoteConfigManager INSTANCE = new RemoteConfigManager();
    private static final String CONFIG_NAMESPACE = "jalnoren_common";

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    //最小拉取时间，默认一小时
    private int fetchIntervalSeconds;
    /**
     * Static and package-visible; assigned only in init(), so it stays null before that call.
     */
    static FirebaseRemoteConfig remoteConfig;
    private RemoteConfigListener listener;
    /**
     * Set to true only on a successful fetch and never cleared here, so a later failed fetch
     * leaves it true.
     */
    private boolean fetched = false;

    public boolean isFetched() {
        return fetched;
    }

    public void init() {
        // The field is only assigned in this method, so on the first call it is 0 and becomes 3600
        // seconds (one hour); when App reports debug, it is then overridden to 60 seconds
        // regardless.
        if (fetchIntervalSeconds == 0) {
            fetchIntervalSeconds = 60 * 60;
        }
        if (App.get().debug) {
            fetchIntervalSeconds = 60;
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
                .build();

        // Both calls are asynchronous; until a fetch activates server values, the getters return
        // the defaults from the XML resource.
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.jalnoren_common_remote_config);
    }

    public void fetch() {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            fetched = true;
                            // True when activation changed the active values, false when the
                            // fetched values were already active.
                            boolean updated = task.getResult();
                            // Configs are applied and saved before the listener is notified, so a
                            // listener that reads CommonConfig sees the new values.
                            applyAllConfigs();
                            LogUtil.printBorder().e(LOG_TAG, "remoteConfig 获取成功！：", "数据是否有更新：" + updated);
                            if (listener != null) {
                                listener.onFetchResult(true);
                            }
                        } else {
                            // On failure CommonConfig is left unchanged.
                            LogUtil.e(LOG_TAG, "remoteConfig 获取失败！");
                            if (listener != null) {
                                listener.onFetchResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * Each update catches its own JsonSyntaxException, so one malformed value skips only that
     * setting while the remaining updates still run; CommonConfig is then persisted once, after
     * all of them.
     */
    private void applyAllConfigs() {
        applyInterstitialInterval();
        applySwitchRate();
        applySwitchBugly();
        applyWallViewConfig();
        applyDisableAdThreadHandler();
        applyPackInterstitialConfig();
        applyInterstitialConfig();
        CommonConfig.get().save();
    }

    private void applySwitchBugly() {
        try {
            boolean switchBugly = getBoolean("switch_bugly");
            CommonConfig.get().updateSwitchBugly(switchBugly);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void applySwitchRate() {
        try {
            boolean switchRate = getBoolean("switch_rate");
            CommonConfig.get().updateSwitchRate(switchRate);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw string is passed on unparsed; the catch covers a JsonSyntaxException thrown while
     * CommonConfig handles it.
     */
    private void applyInterstitialConfig() {
        try {
            String interConfig = getString("interstitial_config");
            CommonConfig.get().updateInterstitialConfig(interConfig);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void applyWallViewConfig() {
        try {
            String wallViewConfig = getString("wall_view_config");
            CommonConfig.get().updateWallViewConfig(wallViewConfig);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void applyPackInterstitialConfig() {
        try {
            String interConfig = getString("pack_interstitial_config");
            CommonConfig.get().updatePackInterstitialConfig(interConfig);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void applyInterstitialInterval() {
        try {
            long interval = getLong("interstitial_interval_seconds_show");
            CommonConfig.get().updateInterstitialInterval(interval);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void applyDisableAdThreadHandler() {
        try {
            boolean switchDisableThreadHandler = getBoolean("switch_ad_thread_handler");
            CommonConfig.get().updateDisableAdThreadHandler(switchDisableThreadHandler);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before init(); otherwise returns Firebase's value for the namespaced key, or
     * its static default (0, false or an empty string) when no source defines that key.
     */
    public Double getDouble(String key) {
        return remoteConfig == null ? null : remoteConfig.getDouble(buildKey(key));
    }

    public Long getLong(String key) {
        return remoteConfig == null ? null : remoteConfig.getLong(buildKey(key));
    }

    /**
     * Example: "switch_rate" becomes "jalnoren_common_switch_rate", or
     * "jalnoren_common_switch_rate_test" in debug builds, so debug and release read separate
     * parameters.
     */
    private String buildKey(String key) {
        String realKey = CONFIG_NAMESPACE + "_" + key;
        if (App.get().debug) {
            realKey += "_test";
        }
        return realKey;
    }

    public Boolean getBoolean(String key) {
        return remoteConfig == null ? null : remoteConfig.getBoolean(buildKey(key));
    }

    public String getString(String key) {
        return remoteConfig == null ? null : remoteConfig.getString(buildKey(key));
    }

    /**
     * Only one listener is kept, and a new one replaces the old. If a fetch has already succeeded,
     * the new listener is called with true immediately; otherwise it waits for the next fetch
     * result.
     */
    public void setListener(RemoteConfigListener listener) {
        this.listener = listener;
        if (isFetched()){
            this.listener.onFetchResult(true);
        }
    }
}
