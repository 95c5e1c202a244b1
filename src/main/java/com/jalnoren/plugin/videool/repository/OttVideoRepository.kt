/*
 * Loads videos from the OTT source by posting an id and a language, and maps each item to a
 * VideoOlItemBean that already carries a playable URL. Because of that URL, getVideoInfo builds
 * the info locally and sends no second request. The companion's language overrides the device
 * language for every instance. lastFetchTime is shared by all instances and changes only after a
 * full successful mapping.
 */
package com.jalnoren.plugin.videool.repository

import com.jalnoren.plugin.videool.bean.VideoOlInfoBean
import com.jalnoren.plugin.videool.bean.VideoOlItemBean
import com.jalnoren.plugin.videool.repository.api.OttVideoApi
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.UIUtil
import com.ralbetec.jalnoren.base.proxy.AnalysisManager

/**
 * Description：OTT来源视频
 */
class OttVideoRepository(id: String) : VideoOlRepository() {
    var id: String? = id

    init {
        currentVideoId = id
    }

    override suspend fun getVideoList(): List<VideoOlItemBean> {
        val videoList: ArrayList<VideoOlItemBean> = ArrayList()
        try {
            // The companion language is used when it is set and non-empty. Otherwise the device
            // language from UIUtil is used.
            val lang =
                if (language.isNullOrEmpty()) UIUtil.getLanguage() else language
            AnalysisManager.recordEvent("D6CA4A76A5564BBFED61845790B53F64")
            val params =
                NetUtil.createRequestBody().addParameter("id", id).addParameter("lang", lang).build()
            val ottVideoListBean = OttVideoApi.create().getOttVideos(params)
            // A failed response returns an empty list and logs the status.
            if (!ottVideoListBean.isSuccess) {
                AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", ottVideoListBean.status)
                return videoList
            }
            // Elements are only checked when the loop reads them, so a mismatched
            // payload throws inside the try.
            val list = ottVideoListBean.data
            // A null or empty list is also logged as a failure, with the same status field.
            if (list.isNullOrEmpty()) {
                AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", ottVideoListBean.status)
                return videoList
            }
            for (ottVideoItemBean in list) {
                val videoOlItemBean = VideoOlItemBean()
                videoOlItemBean.id = ottVideoItemBean.id
                videoOlItemBean.name = ottVideoItemBean.name
                videoOlItemBean.coverUrl = ottVideoItemBean.img
                // standby_url becomes the item URL that getVideoInfo depends on.
                videoOlItemBean.url = ottVideoItemBean.standby_url
                videoList.add(videoOlItemBean)
            }
            AnalysisManager.recordEvent("07C038067B05F32FF159F410E4C7A01B")
            // Skipped by the early returns and by any exception in the loop, so only a completely
            // mapped list updates the timestamp.
            lastFetchTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", e.toString())
        }
        // If the loop threw, this returns the items added before the exception.
        return videoList
    }

    /**
     * The passed videoInfo is ignored. The result is a fresh bean holding only the item's URL, or
     * null when the item has no URL.
     */
    override suspend fun getVideoInfo(videoListItem: VideoOlItemBean, videoInfo: VideoOlInfoBean?): VideoOlInfoBean? {
        if (!videoListItem.url.isNullOrEmpty()) {
            val newVideoInfo = VideoOlInfoBean()
            newVideoInfo.url = videoListItem.url
            return newVideoInfo
        }
        return null
    }

    companion object{
        var language : String? = null
        /**
         * Set from System.currentTimeMillis, so it holds epoch milliseconds. It stays 0 until the
         * first successful fetch.
         */
        var lastFetchTime: Long = 0
    }
}
