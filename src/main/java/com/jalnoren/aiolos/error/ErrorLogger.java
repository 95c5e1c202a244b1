/*
 * Writes SDK failures to the Android log as warnings under one tag, and passes success messages to
 * Logger with an SDK prefix.
 */
package com.jalnoren.aiolos.error;

import android.util.Log;

import com.jalnoren.aiolos.util.Logger;

/**
 * The SDK's health log: failures by code, always written; successes only in debug.
 */
public class ErrorLogger {
    private static final String TAG = "aiolos_error";

    public static void record(String code, String msg) {
        // The code comes first, then a colon and the message.
        Log.w(TAG, code + ": " + msg);
    }

    /**
     * Same as record; both names write one warning.
     */
    public static void logError(String code, String msg) {
        record(code, msg);
    }

    public static void logSuccess(String msg) {
        Logger.log("【sdk-aiolos】" + msg);
    }
}
