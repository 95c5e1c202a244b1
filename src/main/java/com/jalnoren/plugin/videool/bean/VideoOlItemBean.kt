/*
 * One online video entry: id defaults to an empty string, all four flags to false, and playTime to
 * zero.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 在线视频列表项（Gson 存入缓存）
 */
class VideoOlItemBean {
    var id: String = ""
    var name: String? = null
    var coverUrl: String? = null
    var url: String? = null
    var tag: String? = null
    var isFree: Boolean = false
    var isNew: Boolean = false
    var isHot: Boolean = false
    var isLimitFree: Boolean = false
    /** 缓存时间 */
    var playTime: Long = 0
}
