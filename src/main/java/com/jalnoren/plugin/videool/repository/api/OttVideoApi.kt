/*
 * Retrofit interface that posts a caller-built RequestBody to the OTT list endpoint and receives a
 * plain list inside BaseRespBean.
 */
package com.jalnoren.plugin.videool.repository.api

import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.videool.bean.OttVideoItemBean
import com.ralbetec.jalnoren.bbnetwork.NetworkManager
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * OTT 来源视频接口
 */
interface OttVideoApi {

    @POST("video/ott/list")
    suspend fun getOttVideos(@Body body: RequestBody): BaseRespBean<List<OttVideoItemBean>>

    companion object Factory {
        fun create(): OttVideoApi = NetworkManager.create(OttVideoApi::class.java)
        // getInstance only calls create and caches nothing here.
        fun getInstance(): OttVideoApi = create()
    }
}
