/*
 * Wraps one private preferences file with get and put helpers for strings, longs and booleans;
 * each put uses apply, so the new value is readable at once while the disk write happens later.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.aiolos.AiolosContext;

/**
 * The SDK's one preferences file. The forms without a context, and a null context, use
 * AiolosContext's application.
 */
public class PrefsStore {
    private static final String NAME = "aiolos_prefs";

    private static SharedPreferences prefs(Context context) {
        // The context-free forms need AiolosContext's application to be set before they run.
        Context ctx = context != null ? context : AiolosContext.getInstance().getApplication();
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getString(null, key, def);
    }

    public static void putString(String key, String value) {
        putString(null, key, value);
    }

    public static long getLong(Context context, String key, long def) {
        // A key stored with another type, such as a string read here as a long, throws
        // ClassCastException as SharedPreferences does.
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return getLong(null, key, def);
    }

    public static void putLong(String key, long value) {
        putLong(null, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        // Removes the key from the same file as the other methods, through the application
        // context.
        prefs(null).edit().remove(key).apply();
    }
}
