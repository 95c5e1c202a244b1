/*
 * Retrofit interface for the paged tag video list, queried by tag id, language, page and size
 * through a suspend call.
 */
package com.jalnoren.plugin.videool.repository.api

import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.videool.bean.ZTVideoTagBean
import com.ralbetec.jalnoren.bbnetwork.NetworkManager
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 标签分类视频接口
 */
interface TagVideoApi {

    @GET("video/tag/list")
    suspend fun getTagVideos(
        @Query("tagId") tagId: String,
        @Query("lang") lang: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): BaseRespBean<ZTVideoTagBean>

    companion object Factory {
        fun create(): TagVideoApi = NetworkManager.create(TagVideoApi::class.java)
        // getInstance only calls create and caches nothing here.
        fun getInstance(): TagVideoApi = create()
    }
}
