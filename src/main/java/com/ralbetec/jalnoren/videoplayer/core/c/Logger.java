package com.ralbetec.jalnoren.videoplayer.core.c;

import android.text.TextUtils;
import android.util.Log;

/**
 * The type Logger.
 * 打印日志
 *
 */
public class Logger {

    /**
     * Every message is logged under this tag. Per-call tags are put into the message text instead.
     */
    private static final String TAG = "[VideoPlayer]";


    // ********************************************************************************* Debug

    /**
     * 打印 D
     *
     * @param msg the msg
     */
    public static void debug(String msg) {
        // The switch is checked before any work, so a disabled logger drops null or empty messages
        // and never reaches Log.
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.d(TAG, msg);
    }

    /**
     * Debug with tag.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void debugWithTag(String tag, String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        // The message is checked before joining, so an empty msg is dropped even when a tag is
        // given. The nested call checks the switch again.
        debug(tag + " | " + msg);
    }


    // *********************************************************************************** Info

    /**
     * Info.
     *
     * @param msg the msg
     */
    public static void info(String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.i(TAG, msg);
    }

    /**
     * Info with tag.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void infoWithTag(String tag, String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        // Logged as "tag | msg" at info level under the shared tag.
        info(tag + " | " + msg);
    }

    // ********************************************************************************** Error

    /**
     * Error.
     *
     * @param msg the msg
     */
    public static void error(String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.e(TAG, msg);
    }

    /**
     * Error with tag.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void errorWithTag(String tag, String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        // Logged as "tag | msg" at error level under the shared tag.
        error(tag + " | " + msg);
    }


    // *********************************************************************************** Warn

    /**
     * Warn.
     *
     * @param msg the msg
     */
    public static void warn(String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.w(TAG, msg);
    }

    /**
     * Warn with tag.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void warnWithTag(String tag, String msg) {
        if (!LogSwitch.enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        // Logged as "tag | msg" at warn level under the shared tag.
        warn(tag + " | " + msg);
    }
}
