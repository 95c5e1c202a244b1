/*
 * Counts launches per version code in SpUtil, under app_start_count_ followed by that code, so
 * each new version starts counting again from zero.
 */
package com.ralbetec.jalnoren.baseservice;

import com.jalnoren.app.App;
import com.jalnoren.utils.SpUtil;

/** App-wide facts: how often this version was started. */
public class BBAppHelper {

    private static final AppStartInfo appStartInfo = new AppStartInfo();

    public static AppStartInfo getAppStartInfo() {
        return appStartInfo;
    }

    public static class AppStartInfo {
        private static final String KEY_PREFIX = "app_start_count_";

        private String key() {
            return KEY_PREFIX + App.get().versionCode;
        }

        /** Counts one launch of the current version; App.onCreate calls it. */
        public void onAppStart() {
            // Reads and then writes the count. For example, with 4 stored this stores 5, and the
            // first launch of a new version code reads 0 and stores 1.
            SpUtil.putLong(key(), getCurVersionAppStartCount() + 1);
        }

        /** Launches of this version so far, 1 on the first. */
        public long getCurVersionAppStartCount() {
            return SpUtil.getLong(key(), 0L);
        }
    }
}
