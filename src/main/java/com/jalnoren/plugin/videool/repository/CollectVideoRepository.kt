/*
 * Loads the user's collected videos from CollectVideoApi and maps them to VideoOlItemBean,
 * deriving the display flags from the mark tag. The constructor's video id only sets
 * currentVideoId, and the request is built from fixed arguments. getVideoList first checks
 * connectivity. It then follows the same event pattern as the album repository: a start event, a
 * success event after mapping, and a failure event with the result code or exception text. Every
 * failure returns a list instead of throwing.
 */
package com.jalnoren.plugin.videool.repository

import com.jalnoren.plugin.videool.bean.VideoOlItemBean
import com.jalnoren.plugin.videool.repository.api.CollectVideoApi
import com.jalnoren.utils.NetUtil
import com.ralbetec.jalnoren.base.proxy.AnalysisManager

/**
 * Description：获取收藏视频列表的
 */
class CollectVideoRepository(videoId: String) : VideoOlRepository() {

    init {
        currentVideoId = videoId
    }

    override suspend fun getVideoList(): List<VideoOlItemBean> {
        val videoList: ArrayList<VideoOlItemBean> = ArrayList()
        // Without a network, this returns before any analytics event, so an offline attempt is
        // never recorded.
        if (!NetUtil.isNetActive()) {
            return videoList
        }
        try {
            AnalysisManager.recordEvent("D6CA4A76A5564BBFED61845790B53F64")
            val response = CollectVideoApi.Factory.create().getCollectVideos("7a91a681f0794c6aa678c9fc8281a9a5", 0, 10000, 1)
            if (response.isSuccess) {
                if (response.data != null) {
                    val collectVideoListBean = response.data
                    val collectVideoDatas = collectVideoListBean.data
                    if (!collectVideoDatas.isNullOrEmpty()) {
                        for (collectVideoDataBean in collectVideoDatas) {
                            val videoOlItemBean = VideoOlItemBean()
                            videoOlItemBean.id = collectVideoDataBean.id
                            // Falls back to the title when fieldData is null or its name is null
                            // or empty. For example, a name of "" with the title "A" gives "A".
                            videoOlItemBean.name =
                                if (collectVideoDataBean.fieldData?.name.isNullOrEmpty()) collectVideoDataBean.title
                                else collectVideoDataBean.fieldData?.name
                            videoOlItemBean.coverUrl = collectVideoDataBean.picUrl
                            videoOlItemBean.tag = collectVideoDataBean.markTag
                            //限免新热在这里传
                            val markTag = collectVideoDataBean.markTag
                            // A null tag leaves all three flags at their defaults. Substring
                            // checks let one tag set several flags, so "新热" makes an item both new
                            // and hot.
                            if (markTag != null) {
                                videoOlItemBean.isNew = markTag.contains("新")
                                videoOlItemBean.isHot = markTag.contains("热")
                                videoOlItemBean.isLimitFree = markTag.contains("限免")
                            }
                            videoList.add(videoOlItemBean)
                        }
                        AnalysisManager.recordEvent("07C038067B05F32FF159F410E4C7A01B")
                        return videoList
                    }
                }
            }
            // Reached on a failed response, null data or an empty list. The reason logged is
            // resultCode, not status.
            AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", "videolist response code:" + response.resultCode)
        } catch (e: Exception) {
            e.printStackTrace()
            AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", e.toString())
        }
        // This may hold partially mapped items if the loop threw.
        return videoList
    }
}
