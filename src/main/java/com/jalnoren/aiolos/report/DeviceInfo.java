/*
 * Builds the DevBean that describes the device for reports, from build properties, screen metrics
 * and the ids that DeviceIdLogic published into AioloConfig. init only keeps the context.
 * createDevBean needs that context for the screen size and the extra ids, so init must run first.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnoren.aiolos.AioloConfig;
import com.jalnoren.aiolos.util.DeviceIdStore;
import com.jalnoren.aiolos.util.DeviceUtils;
import com.jalnoren.aiolos.pojo.DevBean;

public class DeviceInfo {
    private Context context;

    public void init(Context context, String appkey, String channel) {
        this.context = context;
    }

    private DeviceInfo() {
    }

    private static final DeviceInfo instance = new DeviceInfo();

    public static synchronized DeviceInfo getInstance() {
        return instance;
    }

    public DevBean createDevBean() {
        String brand = Build.BRAND + "_" + Build.MODEL;
        String devid = AioloConfig.deviceId;
        String bid = AioloConfig.bid;
        String devType= AioloConfig.devType;
        String systemType = AioloConfig.systemType;
        String systemVersion = Build.VERSION.RELEASE;
        String resolution = getResolution();
        String language = DeviceIdStore.getLanguage();
        DevBean bean = new DevBean();
        bean.setDevid(devid);
        bean.setBid(bid);
        bean.setBrand(brand);
        bean.setDevType(devType);
        bean.setSystemType(systemType);
        bean.setSystemVersion(systemVersion);
        bean.setResolution(resolution);
        bean.setLanguage(language);

        // The MAC, Android id and oaid, plus an empty bitmapid, are filled only when the
        // permission check fails; otherwise this method leaves those fields unset.
        if (!DeviceUtils.isPermissionGranted()) {
            String mac = DeviceIdStore.getMac(context);
            String androidId = DeviceIdStore.getAndroidId(context);
            bean.setBitmapid("");
            bean.setMac(mac);
            bean.setAndroidid(androidId);
            bean.setOaid(AioloConfig.oaid);
        }
        return bean;

    }

    private String getResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Puts the longer side first so the string does not depend on orientation: a 1080 by 2340
        // portrait screen gives "2340x1080", and so does the same screen in landscape.
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        return width + "x" + height;
    }
}
