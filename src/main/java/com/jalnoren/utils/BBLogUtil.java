/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so the message passed to Log is never null.
 */
package com.jalnoren.utils;

import android.util.Log;

/** The plugins' logger. */
public class BBLogUtil {

    private static final String TAG = "BBLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
