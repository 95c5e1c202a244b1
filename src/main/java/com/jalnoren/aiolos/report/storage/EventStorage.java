/*
 * Keeps event extras, values and plain keys in one private preferences file, each kind under its
 * own key prefix, and serializes the whole file into the upload JSON. apply updates the in-memory
 * map at once and writes to disk later, so buildDataJson sees a value saved just before.
 */
package com.jalnoren.aiolos.report.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.aiolos.pojo.DataBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The local key/value event store. Its entries ("e:" event extras, "v:" event values, "k:" plain
 * keys) travel with every event upload under "store" until removed.
 */
public class EventStorage {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("aiolos_event_store", Context.MODE_PRIVATE);
    }

    public static void saveEvent(Context context, String eventId, String extra) {
        prefs(context).edit().putString("e:" + eventId, extra).apply();
    }

    public static void saveKeyValue(Context context, String key, String value) {
        prefs(context).edit().putString("k:" + key, value).apply();
    }

    public static void saveEventValue(Context context, String eventId, String value) {
        prefs(context).edit().putString("v:" + eventId, value).apply();
    }

    public static void deleteEvent(Context context, String eventId) {
        // Drops both the extra and the value of an event; "k:" entries stay.
        prefs(context).edit().remove("e:" + eventId).remove("v:" + eventId).apply();
    }

    public static String buildDataJson(Context context, DataBean dataBean) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(dataBean).getAsJsonObject();
        // Example: after saveEvent(ctx, "a", "x") the JSON gains "store":{"e:a":"x"} beside the
        // DataBean's fields.
        json.add("store", gson.toJsonTree(prefs(context).getAll()));
        return json.toString();
    }
}
