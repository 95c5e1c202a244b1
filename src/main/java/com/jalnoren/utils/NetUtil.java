/*
 * Asks ConnectivityManager for the active network to tell whether the device is connected and over
 * which transport. Each check asks again, and a missing service or no active network gives false.
 * It also builds JSON request bodies for OkHttp from string pairs.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.jalnoren.app.App;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetUtil {

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWiFiActive() {
        NetworkInfo info = activeInfo();
        // Only TYPE_WIFI counts, so other transports, such as ethernet, give false here and in
        // isUseTraffic.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Connected over mobile data. */
    public static boolean isUseTraffic() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Now in Unix seconds. */
    public static String getTenDigitsTime() {
        // Integer division drops the milliseconds; for example, 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static RequestBodyBuilder createRequestBody() {
        return new RequestBodyBuilder();
    }

    /** Builds a JSON object body from string parameters; a null value is left out. */
    public static class RequestBodyBuilder {
        /**
         * Each builder owns its JSON object. Adding an existing key again replaces the earlier
         * value.
         */
        private final JsonObject json = new JsonObject();

        public RequestBodyBuilder addParameter(String key, String value) {
            if (value != null) {
                json.addProperty(key, value);
            }
            return this;
        }

        public RequestBody build() {
            // For example, addParameter("a", "1") followed by addParameter("b", null) sends
            // {"a":"1"} with a JSON UTF-8 content type.
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
        }
    }
}
