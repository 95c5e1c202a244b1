/*
 * Static switches and time limits that the SDK's callers read. isPermissionGranted reports
 * limitedIds and isDomestic reports appSetIdMode, so setting a field changes what the matching
 * getter returns at once.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's modes, as its callers use them.
 */
public class DeviceUtils {

    /** True keeps the SDK to a random device id: no mac, android id or oaid. */
    public static boolean limitedIds = false;

    /** True waits for an AppSet id (setAppSetId) and ignores MSA ids (setOaidInfo). */
    public static boolean appSetIdMode = false;

    public static boolean isPermissionGranted() {
        return limitedIds;
    }

    public static boolean isDomestic() {
        return appSetIdMode;
    }

    /** True when the app declares an ad network (the Google Mobile Ads application id). */
    public static boolean hasAdSource(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing metadata, a missing key or a failed package lookup all answer false.
            return info.metaData != null && info.metaData.containsKey("com.google.android.gms.ads.APPLICATION_ID");
        } catch (Exception e) {
            return false;
        }
    }

    /** A pause (ms) longer than this makes the next resume decide init report or device report again. */
    public static long getMaxDuration() {
        // 30 minutes: 1 800 000 ms.
        return 30 * 60 * 1000L;
    }

    /** The shortest stay (ms) the SDK counts as a use. */
    public static long getMinDuration() {
        // 5 seconds: 5 000 ms, so getMaxDuration is 360 times this.
        return 5 * 1000L;
    }
}
