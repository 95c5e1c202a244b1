/*
 * Response of TagVideoApi.getTagVideos: each material's name and cover URL live in nested
 * fieldData.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 标签分类视频列表
 */
class ZTVideoTagBean {
    var materialsData: List<MaterialsDataBean>? = null

    class MaterialsDataBean {
        var id: String? = null
        var markTag: String? = null
        var fieldData: FieldDataBean? = null
    }

    class FieldDataBean {
        var name: String? = null
        var coverUrl: String? = null
    }
}
