/*
 * Holds the SDK's shared settings as public static fields that other classes read and overwrite,
 * plus one instance from getConfig that carries the switches, timeouts and the init callback. init
 * must run with the app's context before anything reads appVersion, debug or devType.
 * prepareSafeInfo needs AiolosContext to hold the application first. The fixed getters return
 * constants, so every caller sees the same values.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnoren.aiolos.crypto.Md5Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings: static values it publishes and reads, and the config object getConfig().
 */
public class AioloConfig {
    /**
     * Empty until something stores an id here; headers copy the value when they are built, so a
     * later change only reaches later headers.
     */
    public static String deviceId = "";
    public static String bid = "";
    public static String tryId = "";
    public static String devType = "phone";
    public static String systemType = "android";
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    public static String appSetId = "";
    public static String appVersion = "";
    public static String sdkName = "aiolos";
    public static String sdkVersion = "1.0.0";
    public static boolean useStoredId;
    public static boolean debug;
    /** Request headers the app adds. */
    public static Map<String, String> extraHeaders = new HashMap<>();

    // The safe-info values (see prepareSafeInfo).
    public static String packageName, privateName, abstractName, continueName, strictfpName, volatileName,
            interfaceName, transientName, implementsName, instanceofName, bValue, aValue, protectedName,
            synchronizedName;

    /**
     * Built once when the class loads, so the callback set on it is the one every getConfig caller
     * shares.
     */
    private static final AioloConfig config = new AioloConfig();

    private IDeviceInitCallback deviceInitCallback;

    public static AioloConfig getConfig() {
        return config;
    }

    /** Takes version, debug flag and device type from the app. */
    public static void init(Context context) {
        try {
            // A failed lookup is only printed and leaves appVersion as it was, empty by default.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The threshold is in dp: a 600dp-wide tablet gives "pad", and a 411dp phone gives
        // "phone".
        devType = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
    }

    /** Encrypt request bodies and headers, decrypt responses. */
    public boolean isEnCodeRequestData() {
        return true;
    }

    /** Gates the init and device reports and the safe info. */
    public boolean isEnableToInit() {
        return true;
    }

    /**
     * All three timeouts return the same constant; changing one does not change the others.
     */
    public long getConnectTimeout() {
        return 15;
    }

    public long getWriteTimeout() {
        return 15;
    }

    public long getReadTimeout() {
        return 15;
    }

    /** The size (MB) at which event.cache is dropped. */
    public int getClearEventDataSize() {
        return 5;
    }

    public IDeviceInitCallback getIDeviceInitCallback() {
        return deviceInitCallback;
    }

    public void setIDeviceInitCallback(IDeviceInitCallback callback) {
        this.deviceInitCallback = callback;
    }

    /**
     * Fills the safe-info values from the installed app: package, signature, installer, apk,
     * version, label, install times, flags, target SDK, apk size, uid and data folder.
     */
    public static void prepareSafeInfo() throws Exception {
        // Needs AiolosContext.init first: before it the context is null, and the first call on it
        // throws.
        Context context = AiolosContext.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        // If this lookup throws, the method exits before any field is written, so all safe-info
        // values keep their old contents.
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        ApplicationInfo app = context.getApplicationInfo();
        packageName = context.getPackageName();
        // The first signature's text is hashed to 32 hex characters; an app with no signatures
        // gets an empty string.
        privateName = info.signatures != null && info.signatures.length > 0
                ? Md5Utils.md5(info.signatures[0].toCharsString(), 32) : "";
        // String.valueOf turns a null installer, source dir or version name into the text "null",
        // not an empty string.
        abstractName = String.valueOf(pm.getInstallerPackageName(packageName));
        continueName = String.valueOf(app.sourceDir);
        strictfpName = String.valueOf(info.versionName);
        volatileName = String.valueOf(info.versionCode);
        interfaceName = String.valueOf(pm.getApplicationLabel(app));
        transientName = String.valueOf(info.firstInstallTime);
        implementsName = String.valueOf(info.lastUpdateTime);
        // "1" for a debuggable build, "0" otherwise.
        instanceofName = (app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "1" : "0";
        bValue = String.valueOf(app.targetSdkVersion);
        // Size of the installed apk in bytes, or 0 when no source dir is known; File.length also
        // gives 0 for a missing file.
        aValue = String.valueOf(app.sourceDir == null ? 0 : new File(app.sourceDir).length());
        protectedName = String.valueOf(app.uid);
        synchronizedName = String.valueOf(app.dataDir);
    }

    /** Hands the app the promote URL of the first successful init report. */
    public interface IDeviceInitCallback {
        void onSuccess(String data);
    }
}
