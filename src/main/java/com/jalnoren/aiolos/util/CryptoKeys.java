/*
 * The key lives in one static field; setKey turns null into an empty string, so getKey never
 * returns null.
 */
package com.jalnoren.aiolos.util;

/**
 * The key the SDK and its server share for CryptoCodec: the app key Aiolos.init receives.
 */
public class CryptoKeys {
    private static String key = "";

    public static String getKey() {
        return key;
    }

    public static void setKey(String appKey) {
        key = appKey == null ? "" : appKey;
    }
}
