/*
 * Creates Retrofit API proxies that share one lazily built OkHttpClient with 15-second connect,
 * read and write timeouts, Gson conversion and RxJava 2 call adapters.
 */
package com.ralbetec.jalnoren.bbnetwork;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs. The base URL is a setting: {@link #setBaseUrl}, or the system property
 * {@code jalnoren.baseUrl}; APIs that take full URLs (@Url) ignore it.
 */
public class NetworkManager {

    public static final String BASE_URL_PROPERTY = "jalnoren.baseUrl";
    private static String baseUrl;
    private static OkHttpClient client;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static synchronized String getBaseUrl() {
        // The set value wins over the system property; either way a missing trailing slash is
        // appended because Retrofit rejects a base URL without one, so a setting ending in v1 is
        // used as v1/.
        String url = baseUrl != null ? baseUrl : System.getProperty(BASE_URL_PROPERTY, "http://localhost/");
        return url.endsWith("/") ? url : url + "/";
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static <T> T create(Class<T> api) {
        // Each call builds a new Retrofit with the base URL read now, so setBaseUrl affects only
        // APIs created after it.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
