/*
 * Gives fixed answers about this app build, reads its label from the package manager, and opens
 * web pages. Both edition checks always return true.
 */
package com.jalnoren.utils;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.App;

public class ApkUtil {

    /** This app has the game-world home with its start-up window chain. */
    public static boolean isGameWorldApp() {
        return true;
    }

    /** This app is the overseas (Google Play) edition. */
    public static boolean isInternationalApp() {
        return true;
    }

    public static String getAppName() {
        return String.valueOf(App.get().getApplicationInfo().loadLabel(App.get().getPackageManager()));
    }

    /** Opens the url in the device's browser; false when nothing can open it. */
    public static boolean openBrowser(String url, int flag) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the start goes through the application context rather than an
            // activity; without it, startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
            return true;
        } catch (Exception e) {
            // When no installed app handles the url, startActivity throws
            // ActivityNotFoundException, which lands here and is logged.
            BBLogUtil.e("ApkUtil", "openBrowser: " + e);
            return false;
        }
    }
}
