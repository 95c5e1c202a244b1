/*
 * Writes info-level log lines; String.valueOf turns a null message into the text null.
 */
package com.ralbetec.jalnoren.wmrecommend.base;

import android.util.Log;

/** The recommendation core's logger. */
public class WMRLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
