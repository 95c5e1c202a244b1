/*
 * Builds every endpoint by appending a fixed path to one static base URL, so changing the base
 * moves all uploads together.
 */
package com.jalnoren.aiolos.util;

import com.jalnoren.aiolos.crypto.Md5Utils;

import okhttp3.Request;

/**
 * The one configurable base of every upload: system property "aiolos.baseUrl", or setBaseUrl;
 * by default the stand-in server's port on this machine.
 */
public class UrlConfig {
    private static String baseUrl = System.getProperty("aiolos.baseUrl", "http://localhost:8790/");

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getDeviceInitUrl() {
        return baseUrl + "ActionData/DeviceInit";
    }

    public static String getDeviceRegisterUrl() {
        return baseUrl + "ActionData/Register";
    }

    public static String getCrashUrl() {
        return baseUrl + "ActionData/CollapseInfo";
    }

    public static String getEventUrl() {
        return baseUrl + "event";
    }

    /**
     * The request's URL signed with the header it carries: query "sign" = md5 of the
     * ClientHeaderInfo value, so the server can tell the header belongs to the request.
     */
    public static String buildRequestUrl(String header, Request request) {
        // setQueryParameter replaces any sign already there; "…/event?a=1" becomes
        // "…/event?a=1&sign=" plus the hash.
        return request.url().newBuilder()
                .setQueryParameter("sign", Md5Utils.md5(header, 32))
                .build().toString();
    }
}
