/*
 * Serializes objects with one shared Gson instance, which is thread-safe, so callers never build
 * their own.
 */
package com.ralbetec.jalnoren.base.proxy;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
