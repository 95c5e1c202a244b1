/*
 * Resolves a persistent device id and type and publishes them into AioloConfig.deviceId and
 * AioloConfig.bid. Both values live in the prefs store under fixed keys. They are read and written
 * through the context given to setContext, so setContext must be called before init. init picks
 * one of two resolution paths from DeviceUtils.isPermissionGranted, and each path reuses a stored
 * id, creating and saving one only when none is stored.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.DeviceUtils;
import com.jalnoren.aiolos.util.Logger;
import com.jalnoren.aiolos.util.PrefsStore;

import java.util.UUID;

public class DeviceIdLogic {
    private String deviceIdKey = "dl_d";
    private String deviceTypeKey = "dl_t";
    private Context context;
    /**
     * Set before the work in init runs, so a first attempt that throws is not retried by later
     * init calls.
     */
    private boolean initialized;

    private DeviceIdLogic() {
    }

    private static final DeviceIdLogic instance = new DeviceIdLogic();

    public static synchronized DeviceIdLogic getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return PrefsStore.getString(context, deviceIdKey, "");
    }

    /**
     * Reads the published AioloConfig value rather than the prefs store; any value other than the
     * empty string, including null, counts as present.
     */
    public boolean hasDeviceId() {
        return !"".equals(AioloConfig.deviceId);
    }

    private void saveDeviceId(Context context, String deviceId) {
        PrefsStore.putString(context, deviceIdKey, deviceId);
    }

    public String getDeviceType() {
        return PrefsStore.getString(context, deviceTypeKey, "");
    }

    private void saveDeviceType(Context context, String deviceType) {
        PrefsStore.putString(context, deviceTypeKey, deviceType);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void init() {
		if (initialized) return;
        initialized = true;
        try {
            if (DeviceUtils.isPermissionGranted()) {
                generateDeviceId();
            } else {
                loadOrCreateId();
                DeviceIdStore.getAndroidId(context);
            }
            Logger.debug("DeviceidLogic onCreate");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous tryId is kept unless the permission check passes and tryId is neither null nor
     * empty.
     */
    public void setTryId(String tryId) {
        if (DeviceUtils.isPermissionGranted()) {
            if (!TextUtils.isEmpty(tryId)) {
                AioloConfig.tryId = tryId;
            }
        }
    }

    /**
     * 读取已保存的设备ID，没有则随机生成并保存
     */
    private void generateDeviceId() {
        // A stored non-empty id wins. Both branches create a "bb-" UUID id with type "1";
        // useStoredId only adds the onGaid call.
        AioloConfig.deviceId = getDeviceId();
        // The type gets no check of its own, so a stored id with no stored type leaves bid empty.
        AioloConfig.bid = getDeviceType();
        if ("".equals(AioloConfig.deviceId)) {
			if (AioloConfig.useStoredId) {
                AioloConfig.deviceId = "bb-" + UUID.randomUUID().toString();
                AioloConfig.bid = "1";
                saveDeviceId(context, AioloConfig.deviceId);
                saveDeviceType(context, AioloConfig.bid);
                DeviceInitReporter.getInstance().onGaid(AioloConfig.deviceId);
            } else {
                AioloConfig.deviceId = "bb-" + UUID.randomUUID().toString();
                AioloConfig.bid = "1";
                saveDeviceId(context, AioloConfig.deviceId);
                saveDeviceType(context, AioloConfig.bid);
            }
        }
    }

    /**
     * 加载已保存的设备ID，没有则创建并保存
     */
    private void loadOrCreateId() {
        String deviceId = getDeviceId();
        String deviceType = getDeviceType();
        // Only an empty or null stored id triggers creation; a non-empty one is republished as it
        // is, along with whatever type is stored. With useStoredId on, the id comes from
        // DeviceIdStore and is tagged type "4"; otherwise it is a new "bb-" UUID tagged "1".
        // Either way the pair is saved, so later runs find it and skip this branch.
        if (TextUtils.isEmpty(deviceId)) {
            if (AioloConfig.useStoredId) {
                deviceId = DeviceIdStore.loadStoredId(context);
                deviceType = "4";
            } else {
                deviceId = "bb-" + UUID.randomUUID().toString();
                deviceType = "1";
            }
            saveDeviceId(context, deviceId);
            saveDeviceType(context, deviceType);
        }
        AioloConfig.deviceId = deviceId;
        AioloConfig.bid = deviceType;
    }
}
