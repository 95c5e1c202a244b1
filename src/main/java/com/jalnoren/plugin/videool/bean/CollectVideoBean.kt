/*
 * Response of CollectVideoApi.getCollectVideos: each favourite has a title plus a further name
 * inside nested fieldData.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 收藏视频列表
 */
class CollectVideoBean {
    var data: List<DataBean>? = null

    class DataBean {
        var id: String = ""
        var title: String? = null
        var picUrl: String? = null
        var markTag: String? = null
        var fieldData: FieldDataBean? = null
    }

    class FieldDataBean {
        var name: String? = null
    }
}
