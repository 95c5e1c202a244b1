/*
 * Result of AlbumVideoApi.fetchVideoInfo; canRetry and level default to zero.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 播放地址解析结果
 */
class ZTVideoTagInfoBean {
    var url: String? = null
    var canRetry: Int = 0
    var level: Int = 0
}
