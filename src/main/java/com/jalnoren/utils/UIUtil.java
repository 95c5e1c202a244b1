/*
 * Reads strings and drawables through the application context, device facts from Build, the
 * low-RAM flag from ActivityManager and the language from LanguageUtil. Each call reads afresh, so
 * nothing here is cached.
 */
package com.jalnoren.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.utils.LanguageUtil;

public class UIUtil {

    public static String getString(int resId) {
        return App.get().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        // An unknown resource id throws Resources.NotFoundException here and in getString.
        return App.get().getDrawable(resId);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android version, e.g. "14". */
    public static String getDeviceOperationVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A low-RAM device, where the app keeps its memory use down. */
    public static boolean needLimitMemoryUsage() {
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service counts as a normal device, so memory limits stay off.
        return am != null && am.isLowRamDevice();
    }

    public static String getLanguage() {
        return LanguageUtil.getLanguage();
    }
}
