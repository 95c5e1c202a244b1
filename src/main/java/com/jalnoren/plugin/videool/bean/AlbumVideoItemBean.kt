/*
 * One page of album videos as AlbumVideoApi.getAlbumVideos returns it: a nullable list of media
 * entries.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 专辑视频列表
 */
class AlbumVideoItemBean {
    var albumMediaData: List<AlbumMediaDataBean>? = null

    class AlbumMediaDataBean {
        var mediaID: String? = null
        var name: String? = null
        var coverUrl: String? = null
        var markTag: String? = null
        /** 3 限免 */
        var publishType: Int = 0
        var mediaPrice: Float = 0f
    }
}
