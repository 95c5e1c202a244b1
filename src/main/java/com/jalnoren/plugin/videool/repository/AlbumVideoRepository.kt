/*
 * Loads the videos of one album from AlbumVideoApi and turns each media entry into a
 * VideoOlItemBean for the shared VideoOlRepository base. The album id given to the constructor is
 * kept for the request and also becomes currentVideoId. getVideoList records an analytics event
 * before the call. After mapping a non-empty result it records a success event. Otherwise it
 * records a failure event that carries the response status or the exception text. No failure path
 * throws; each one returns a list.
 */
package com.jalnoren.plugin.videool.repository

import com.jalnoren.plugin.videool.bean.VideoOlItemBean
import com.jalnoren.plugin.videool.repository.api.AlbumVideoApi
import com.ralbetec.jalnoren.base.proxy.AnalysisManager

/**
 * Description：获取专辑视频列表
 */
class AlbumVideoRepository(albumId: String) : VideoOlRepository() {
    /**
     * Always set from the non-null constructor argument. It is a public var, though, so a later
     * null makes the !! in getVideoList throw, and that throw is caught and gives an empty list.
     */
    var albumId: String? = null

    init {
        this.albumId = albumId
        // The base class identifies this repository by the album id itself.
        currentVideoId = albumId
    }

    override suspend fun getVideoList(): List<VideoOlItemBean> {
        val videoList: ArrayList<VideoOlItemBean> = ArrayList()
        try {
            AnalysisManager.recordEvent("D6CA4A76A5564BBFED61845790B53F64")
            val response = AlbumVideoApi.Factory.create().getAlbumVideos(albumId!!, 0, 1000, "1,2,3")

            if (response.isSuccess) {
                if (response.data != null) {
                    val albumVideoBean = response.data
                    val albumVideoDatas = albumVideoBean.albumMediaData
                    if (!albumVideoDatas.isNullOrEmpty()) {
                        for (albumMediaDataBean in albumVideoDatas) {
                            val videoOlItemBean = VideoOlItemBean()
                            videoOlItemBean.id = albumMediaDataBean.mediaID.toString()
                            videoOlItemBean.name = albumMediaDataBean.name
                            videoOlItemBean.coverUrl = albumMediaDataBean.coverUrl
                            videoOlItemBean.tag = albumMediaDataBean.markTag
                            val publishType = albumMediaDataBean.publishType
                            // publishType 3 wins over price, so an entry with publishType 3 and
                            // mediaPrice 5 is still limit-free. An unpriced entry of another type
                            // leaves isLimitFree at the bean's default.
                            if (publishType == 3) {
                                videoOlItemBean.isLimitFree = true
                            } else if (albumMediaDataBean.mediaPrice > 0f) {
                                videoOlItemBean.isLimitFree = false
                            }
                            val markTag = albumMediaDataBean.markTag
                            // Exact equality, so a combined tag such as "新热" sets neither isNew
                            // nor isHot, although the raw tag is still copied above.
                            if (markTag == "新") {
                                videoOlItemBean.isNew = true
                            } else if (markTag == "热") {
                                videoOlItemBean.isHot = true
                            }
                            videoList.add(videoOlItemBean)
                        }
                        AnalysisManager.recordEvent("07C038067B05F32FF159F410E4C7A01B")
                        // Only a successful, non-null, non-empty result returns here. An empty
                        // success falls through and is logged as a failure below.
                        return videoList
                    }
                }
            }
            AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", response.status)
        } catch (e: Exception) {
            e.printStackTrace()
            AnalysisManager.recordEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", e.toString())
        }
        // The list is empty on a failure response. If an exception is thrown partway through the
        // loop, it holds the items mapped before the throw.
        return videoList
    }

}
