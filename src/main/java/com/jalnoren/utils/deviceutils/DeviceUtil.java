/*
 * Returns the system's ANDROID_ID when present. Otherwise it returns a random UUID, created on
 * first need and stored under device_id through SpUtil, so later calls get the same value until
 * the app's data is cleared.
 */
package com.jalnoren.utils.deviceutils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalnoren.utils.SpUtil;

import java.util.UUID;

public class DeviceUtil {

    private static final String KEY_DEVICE_ID = "device_id";

    /** The device's Android id, or else an id made once and kept in prefs. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SpUtil.getString(KEY_DEVICE_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SpUtil.putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }
}
