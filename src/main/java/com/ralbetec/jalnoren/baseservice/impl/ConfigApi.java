/*
 * A Retrofit GET whose whole URL comes from the caller through @Url, with the response body parsed
 * as one JsonObject.
 */
package com.ralbetec.jalnoren.baseservice.impl;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The config centre: every key of the app's config, each with its config object or array. */
public interface ConfigApi {
    @GET
    Observable<JsonObject> getConfig(@Url String url);
}
