/*
 * Every call checks AioloConfig.debug anew, so switching it at run time takes effect at once; log
 * and debug share the tag "aiolos", while info takes the caller's tag.
 */
package com.jalnoren.aiolos.util;

import android.util.Log;

import com.jalnoren.aiolos.AioloConfig;

/**
 * The SDK's log: android.util.Log, on only when AioloConfig.debug is set.
 */
public class Logger {
    private static final String TAG = "aiolos";

    public static void log(String msg) {
        if (AioloConfig.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void info(String tag, String msg) {
        if (AioloConfig.debug) {
            Log.i(tag, msg);
        }
    }
}
