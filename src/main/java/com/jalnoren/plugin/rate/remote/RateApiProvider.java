/*
 * Creates the RateApi client through NetworkManager on first use and reuses it, with a second
 * check under a lock so that concurrent first calls create only one.
 */
package com.jalnoren.plugin.rate.remote;

import com.ralbetec.jalnoren.bbnetwork.NetworkManager;

/**
 * 功能：用于提供api
 */
public class RateApiProvider {
    private static RateApi api;

    public static RateApi getApi() {
        if (api == null) {
            synchronized (RateApi.class) {
                if (api == null) {
                    api = NetworkManager.create(RateApi.class);
                }
            }
        }

        return api;
    }
}
