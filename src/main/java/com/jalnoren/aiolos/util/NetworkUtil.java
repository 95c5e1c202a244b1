/*
 * Answers whether an active network is connected, using the caller's context or the SDK's.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.aiolos.AiolosContext;

public class NetworkUtil {

    /** A null context falls back to AiolosContext's; false when there is none. */
    public static boolean isNetworkAvailable(Context context) {
        Context ctx = context != null ? context : AiolosContext.getInstance().getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network counts as offline, and so does an
        // active network that is still connecting.
        return info != null && info.isConnected();
    }
}
