/*
 * Keeps the server config in its own prefs file as raw JSON text, one entry per top-level key.
 * fetch blocks its caller until the config arrives, then stores each key through putConfig; keys
 * missing from the answer keep their old text. Every read parses the stored text again. read gives
 * the parsed element or null, and field picks one member of an object. The getConfig overloads and
 * getAllConfig turn those elements into values with Gson, falling back to the default at each
 * failure.
 */
package com.ralbetec.jalnoren.baseservice.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.ApiManager;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.bbnetwork.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

/**
 * The server config centre: each key holds a JSON object or array as the server sent it, kept in
 * prefs. Readers get the default while a key or field is absent or does not parse.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final ConfigManager instance = new ConfigManager();
    private final Gson gson = new Gson();

    public static ConfigManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.get().getSharedPreferences("bb_server_config", Context.MODE_PRIVATE);
    }

    /**
     * Asks the config centre (ApiManager's config URL) and stores each key it answers. The start
     * waits for the answer, 3 s at most, so that the first screen reads it; a failed fetch keeps
     * what was stored before.
     */
    public void fetch() {
        try {
            // The request runs on the io scheduler, but blockingFirst holds the thread that called
            // fetch for up to 3 s. A timeout, an error or an empty answer throws and falls into
            // the catch below.
            JsonObject config = NetworkManager.create(ConfigApi.class).getConfig(ApiManager.getConfigUrl("Config/get"))
                    .subscribeOn(Schedulers.io()).timeout(3, TimeUnit.SECONDS).blockingFirst();
            for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                // toString stores compact JSON. A plain string value is stored with its quotes,
                // for example "abc" as "\"abc\"", so read gives a primitive. field and the bean
                // getConfig then return their defaults for it, while getAllConfig tries it as one
                // item.
                putConfig(entry.getKey(), entry.getValue().toString());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "config fetch failed: " + e);
        }
    }

    /** Stores the config JSON of one key (a server answer); null removes it. */
    public void putConfig(String key, String json) {
        if (json == null) {
            // An empty string is stored as given, and read treats it the same as a missing key.
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, json).apply();
        }
    }

    private JsonElement read(String key) {
        String json = prefs().getString(key, null);
        // A missing key, an empty entry and text that does not parse all come back as null, which
        // every caller turns into its default.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "bad config " + key + ": " + e);
            return null;
        }
    }

    private JsonElement field(String key, String field) {
        JsonElement root = read(key);
        if (root == null || !root.isJsonObject()) {
            return null;
        }
        JsonElement value = root.getAsJsonObject().get(field);
        // A JSON null counts as absent, so {"on": null} yields the default for the field on.
        return value == null || value.isJsonNull() ? null : value;
    }

    public boolean getConfig(String key, String field, boolean def) {
        // Gson's Boolean reading takes true or false. It also takes a string: "true" reads as true
        // and any other string as false. A number throws and gives def.
        Boolean value = getConfig(key, field, def, Boolean.class);
        // Guards the unboxing in case the generic call returns null.
        return value == null ? def : value;
    }

    public <T> T getConfig(String key, String field, T def, Class<T> cls) {
        JsonElement value = field(key, field);
        if (value == null) {
            return def;
        }
        try {
            // A value of the wrong shape, such as an object read with Integer.class, throws and
            // gives def.
            T result = gson.fromJson(value, cls);
            return result == null ? def : result;
        } catch (Exception e) {
            LogUtil.e(TAG, "bad field " + key + "." + field + ": " + e);
            return def;
        }
    }

    public <T> T getConfig(String key, T defBean, Class<T> cls) {
        JsonElement root = read(key);
        // An array under the key gives defBean here. Arrays are read through getAllConfig.
        if (root == null || !root.isJsonObject()) {
            return defBean;
        }
        try {
            // Gson builds a new instance, so fields the JSON lacks are not copied from defBean.
            T result = gson.fromJson(root, cls);
            return result == null ? defBean : result;
        } catch (Exception e) {
            LogUtil.e(TAG, "bad config " + key + ": " + e);
            return defBean;
        }
    }

    /** Every entry of a key: the items of its array, or its one object; empty when absent. */
    public <T> List<T> getAllConfig(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        JsonElement root = read(key);
        if (root == null) {
            return list;
        }
        JsonArray array;
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else {
            // A single object is wrapped, so a key holding one object reads as a list of one.
            array = new JsonArray();
            array.add(root);
        }
        for (JsonElement item : array) {
            // Each item converts on its own. In [{"a":1}, 5, null] read as a bean, 5 throws and is
            // skipped, null converts to null and is left out, and only the object is kept.
            try {
                T value = gson.fromJson(item, cls);
                if (value != null) {
                    list.add(value);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "bad item in " + key + ": " + e);
            }
        }
        return list;
    }
}
