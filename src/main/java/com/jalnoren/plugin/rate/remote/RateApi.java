/*
 * Retrofit interface for submitting user feedback as a form-encoded POST to a full URL given per
 * call. Each argument becomes the form field named in its annotation. The result arrives as an
 * RxJava Observable of the raw Response, so both the HTTP status and the body are available.
 */
package com.jalnoren.plugin.rate.remote;

import com.jalnoren.bean.BaseRespBean;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RateApi {
    @POST
    @FormUrlEncoded
    Observable<Response<BaseRespBean>> submitFeedback(
            @Url String url,
            @Field("equip_id") String equip_id,
            @Field("tel") String tel,
            @Field("equip_name") String equip_name,
            @Field("contact") String contact,
            @Field("wrong_type") String wrong_type,
            @Field("suggest_discrib") String suggest_discrib,
            @Field("app_name") String app_name,
            @Field("version") String version,
            @Field("system_version") String system_version,
            @Field("date") String date
    );
}
