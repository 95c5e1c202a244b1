/*
 * Caches one AppBean for event uploads. getAppBean builds it on first use from AiolosContext, and
 * build replaces it whenever the init data changes. Both are synchronized on the instance, so a
 * read and a rebuild never interleave.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.data.DataCache;
import com.jalnoren.aiolos.pojo.AppBean;

/**
 * Holds the app block of event uploads; AppInfoManager rebuilds it, and so does each change of
 * the init data (DataCache.setInitData).
 */
public class AppInfoProvider {
    private static final AppInfoProvider instance = new AppInfoProvider();
    private AppBean appBean;

    public static AppInfoProvider getInstance() {
        return instance;
    }

    public synchronized AppBean getAppBean() {
        // Lazy first build; needs AiolosContext.init to have run, because a null context fails
        // here.
        if (appBean == null) {
            build(AiolosContext.getInstance().getContext());
        }
        return appBean;
    }

    synchronized void build(Context context) {
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed lookup leaves versionCode as "", and the bean is still built.
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads AioloConfig.appVersion as it stands at this moment, so AioloConfig.init should run
        // before the first build.
        appBean = new AppBean(context.getPackageName(), AioloConfig.appVersion, versionCode,
                AioloConfig.sdkVersion, DataCache.getInstance().getInitData());
    }
}
