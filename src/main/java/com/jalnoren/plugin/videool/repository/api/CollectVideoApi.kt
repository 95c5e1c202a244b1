/*
 * Retrofit interface for the paged favourites list, queried by key, page, size and type through a
 * suspend call.
 */
package com.jalnoren.plugin.videool.repository.api

import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.videool.bean.CollectVideoBean
import com.ralbetec.jalnoren.bbnetwork.NetworkManager
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 收藏视频接口
 */
interface CollectVideoApi {

    @GET("video/collect/list")
    suspend fun getCollectVideos(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("type") type: Int
    ): BaseRespBean<CollectVideoBean>

    companion object Factory {
        fun create(): CollectVideoApi = NetworkManager.create(CollectVideoApi::class.java)
        // getInstance only calls create and caches nothing here.
        fun getInstance(): CollectVideoApi = create()
    }
}
