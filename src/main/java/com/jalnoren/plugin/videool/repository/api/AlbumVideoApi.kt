/*
 * Retrofit interface for album video pages and for resolving a video's play address. Both calls
 * are suspend functions whose data comes wrapped in BaseRespBean. fetchVideoInfo sends a retry
 * count and a level as query parameters, beside the canRetry and level its result carries.
 */
package com.jalnoren.plugin.videool.repository.api

import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.videool.bean.AlbumVideoItemBean
import com.jalnoren.plugin.videool.bean.ZTVideoTagInfoBean
import com.ralbetec.jalnoren.bbnetwork.NetworkManager
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 专辑视频接口，以及视频播放地址解析
 */
interface AlbumVideoApi {

    @GET("video/album/list")
    suspend fun getAlbumVideos(
        @Query("albumId") albumId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("types") types: String
    ): BaseRespBean<AlbumVideoItemBean>

    @GET("video/info")
    suspend fun fetchVideoInfo(
        @Query("id") id: String,
        @Query("retryCount") retryCount: Int,
        @Query("level") level: Int,
        @Query("extra") extra: String
    ): BaseRespBean<ZTVideoTagInfoBean>

    companion object Factory {
        fun create(): AlbumVideoApi = NetworkManager.create(AlbumVideoApi::class.java)
        // getInstance only calls create and caches nothing here.
        fun getInstance(): AlbumVideoApi = create()
    }
}
