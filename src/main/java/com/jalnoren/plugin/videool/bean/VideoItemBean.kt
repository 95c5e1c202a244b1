/*
 * Holds a video id and two URL fields, url and aliUrl, all nullable.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 已下载视频（Gson 存入缓存）
 */
class VideoItemBean {
    var videoId: String? = null
    var url: String? = null
    var aliUrl: String? = null
}
