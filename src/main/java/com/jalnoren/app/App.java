/*
 * Starts the app when the process is created: it records itself as the static instance, refreshes
 * the version from the package manager, initializes the Aiolos SDK with the app key from
 * resources, then starts config fetches, ad loading, purchase queries and debug pages, and
 * registers modules. Its lifecycle callbacks track the current activity and count started
 * activities, so the SDK hears one foreground when the first activity starts and one background
 * when the last one stops, ignoring configuration changes.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.plugin.remoteconfig.RemoteConfigManager;
import com.jalnoren.plugin.rate.manager.RateDebugMenu;
import com.jalnoren.plugins.ad.AdBaseModule;
import com.jalnoren.plugin.rate.manager.RateManager;
import com.jalnoren.plugin.markettip.manager.MarketTipDebugPages;
import com.jalnoren.plugins.ad.AdManager;
import com.jalnoren.plugins.pao.GoogleAdPao;
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager;
import com.jalnoren.plugin.removeads.help.RemoveInterstitialAdsHelper;
import com.jalnoren.plugin.removeads.manager.RemoveAdsManager;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.base.ModuleManager;
import com.ralbetec.jalnoren.photograph.BuildConfig;
import com.ralbetec.jalnoren.photograph.R;
import com.ralbetec.jalnoren.verify.core.VerifyFormModule;

/**
 * The application: holds the current and home activities and the version, and starts the SDK,
 * the modules and the plugins.
 */
public class App extends Application {

    private static App instance;

    /**
     * Build-time values; onCreate replaces the version pair with the installed package's.
     */
    public int versionCode = BuildConfig.VERSION_CODE;
    public String versionName = BuildConfig.VERSION_NAME;
    public boolean debug = BuildConfig.DEBUG;

    /** The home activity, while it lives. */
    public Activity mainActivity;

    private Activity curAct;

    public static App get() {
        return instance;
    }

    public Activity getCurAct() {
        return curAct;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code started below can already reach the app through get().
        instance = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception ignored) {
        }
        // Runs before the lifecycle callbacks are registered, so the SDK is initialized before the
        // first onAppForeground.
        Aiolos.getInstance().init(this, getString(R.string.aiolos_app_key));
        BBAppHelper.getAppStartInfo().onAppStart();
        ConfigManager.getInstance().fetch();
        AdManager.welComeInsert.load();
        RemoteConfigManager.getInstance().init();
        RemoteConfigManager.getInstance().fetch();
        RateManager.getInstance().registerStartProcess();
        RateDebugMenu.registerDebugPage();
        MarketTipDebugPages.addDebugPage();
        GoogleAdPao.loadNineLogoRecommend();
        RemoveAdsManager.showDebugPage();
        PurchaseManager.INSTANCE.queryInAppProducts(RemoveAdsPao.IN_APP_SKUS);
        PurchaseManager.INSTANCE.queryOwnPurchases(null);
        RemoveInterstitialAdsHelper.INSTANCE.onRewardVideoWatched();
        // Registered in onCreate, before any activity starts, so the count starts from zero.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            /** Started activities, and whether the last stop was a configuration change. */
            private int started;
            private boolean changing;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                curAct = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example, rotation: the old activity stops with changing true and the count drops
                // to 0 without a background; the new one then starts with no foreground, and
                // changing is cleared.
                if (started++ == 0 && !changing) {
                    Aiolos.getInstance().onAppForeground();
                }
                changing = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                curAct = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Read before the count changes, so the next start knows whether this stop was a
                // configuration change.
                changing = activity.isChangingConfigurations();
                if (--started == 0 && !changing) {
                    Aiolos.getInstance().onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one held, so a newer one set on
                // resume stays.
                if (curAct == activity) {
                    curAct = null;
                }
                if (mainActivity == activity) {
                    mainActivity = null;
                }
            }
        });
        // Modules register last, after the SDK and the lifecycle tracking are in place.
        ModuleManager.register(VerifyFormModule.getInstance());
        ModuleManager.register(new AdBaseModule());
    }
}
