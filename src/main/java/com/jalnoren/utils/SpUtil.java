/*
 * Typed getters and setters over one private SharedPreferences file. Every call fetches the file
 * by name from the application, and Android caches it per name, so all callers share the same
 * data. Writes use apply: the in-memory value changes at once and reaches disk in the background,
 * so a read right after a put already sees it.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/** The app's one prefs file. */
public class SpUtil {

    private static SharedPreferences sp() {
        return App.get().getSharedPreferences("jalnoren_sp", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        // A key stored with another type, such as a long read here, throws ClassCastException
        // instead of returning def.
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
