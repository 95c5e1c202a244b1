/*
 * Loads the videos for one tag in one language from TagVideoApi and keeps only the entries that
 * have something to show. The repository key joins both values, so tagId "12" with lang "en" gives
 * currentVideoId "12_en". Unlike the other repositories, it records no analytics events. Failures
 * are only printed, and the caller gets an empty or partial list.
 */
package com.jalnoren.plugin.videool.repository

import com.jalnoren.plugin.videool.bean.VideoOlItemBean
import com.jalnoren.plugin.videool.repository.api.TagVideoApi
import com.jalnoren.utils.BBLogUtil

/**
 * Description：获取标签分类视频列表
 */
class TagVideoRepository(tagId: String, lang: String) : VideoOlRepository() {
    var tagId: String = ""
    var lang: String = ""

    init {
        this.tagId = tagId
        this.lang = lang
        currentVideoId = tagId + "_" + lang
    }

    override suspend fun getVideoList(): List<VideoOlItemBean> {
        val videoList: ArrayList<VideoOlItemBean> = ArrayList()
        try {
            val response = TagVideoApi.Factory.create().getTagVideos(tagId, lang, 0, 1000)

            // A failed response or null data returns an empty list silently.
            if (response.isSuccess && response.data != null) {
                val zTVideoTagBean = response.data
                val materialsDatas = zTVideoTagBean.materialsData
                if (materialsDatas != null) {
                    for (ztVideoTagDataBean in materialsDatas) {
                        val fieldDataBean = ztVideoTagDataBean.fieldData
                        // An entry is kept if fieldData exists and has a name or a cover. For
                        // example, a null name with a cover URL is still shown.
                        if (fieldDataBean != null && (fieldDataBean.name != null || fieldDataBean.coverUrl != null)) {
                            val videoOlItemBean = VideoOlItemBean()
                            videoOlItemBean.id = ztVideoTagDataBean.id.toString()
                            videoOlItemBean.name = fieldDataBean.name
                            videoOlItemBean.coverUrl = fieldDataBean.coverUrl
                            // Every kept item is marked free, whatever its tag says.
                            videoOlItemBean.isFree = true
                            videoOlItemBean.tag = ztVideoTagDataBean.markTag
                            val markTag = ztVideoTagDataBean.markTag
                            // Substring matching, so one tag can set several of the three flags.
                            if (markTag != null) {
                                videoOlItemBean.isNew = markTag.contains("新")
                                videoOlItemBean.isHot = markTag.contains("热")
                                videoOlItemBean.isLimitFree = markTag.contains("限免")
                            }
                            videoList.add(videoOlItemBean)
                        } else {
                            // Rejected entries are logged by id only and are left out of the list.
                            BBLogUtil.e("获取到不符合展示数据，不添加进列表 id: ${ztVideoTagDataBean.id}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After an exception, this holds whatever was added before the throw.
        return videoList
    }
}
