/*
 * Reads device identifiers from the system and keeps the app-supplied ids in PrefsStore under
 * fixed keys. The save methods each write a single key; loadIds reads all four back into
 * AioloConfig, so ids saved in one run are published at the start of the next. The lookups that
 * can fail return "" rather than null.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.AiolosContext;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

/**
 * Device identifiers: system ids, and the MSA / AppSet ids the app hands in, kept in PrefsStore.
 */
public class DeviceIdStore {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The id the system keeps for this app and device (the android id), so it survives a reinstall;
     * a random one when the system has none.
     */
    public static String loadStoredId(Context context) {
        String id = getAndroidId(context);
        // With no android id each call makes a fresh UUID, so a caller wanting one id must keep
        // the result.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /** The wlan0 hardware address, "" when the system hides it. */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte prints as two unsigned hex digits, so the bytes 0x0a and -1 give
                // "0a:ff".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Free bytes where the SDK keeps its files. */
    public static long getAvailableSize() {
        // Needs AiolosContext to hold a context already.
        return AiolosContext.getInstance().getContext().getFilesDir().getUsableSpace();
    }

    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }

    public static void saveOaid(Context context, String oaid) {
        PrefsStore.putString(context, "aiolos_oaid", oaid);
    }

    public static void saveVaid(Context context, String vaid) {
        PrefsStore.putString(context, "aiolos_vaid", vaid);
    }

    public static void saveAaid(Context context, String aaid) {
        PrefsStore.putString(context, "aiolos_aaid", aaid);
    }

    public static void saveAppSetId(String appSetId) {
        // Uses PrefsStore's context-free form, so AiolosContext's application must be set first.
        PrefsStore.putString("aiolos_app_set_id", appSetId);
    }

    /** Publishes the ids saved by an earlier run as AioloConfig's oaid, vaid, aaid and appSetId. */
    public static void loadIds(Context context) {
        // Keys never saved read as "".
        AioloConfig.oaid = PrefsStore.getString(context, "aiolos_oaid", "");
        AioloConfig.vaid = PrefsStore.getString(context, "aiolos_vaid", "");
        AioloConfig.aaid = PrefsStore.getString(context, "aiolos_aaid", "");
        AioloConfig.appSetId = PrefsStore.getString(context, "aiolos_app_set_id", "");
    }
}
