/*
 * One item of OttVideoApi.getOttVideos; id defaults to an empty string.
 */
package com.jalnoren.plugin.videool.bean

/**
 * OTT 来源视频
 */
class OttVideoItemBean {
    var id: String = ""
    var name: String? = null
    var img: String? = null
    var standby_url: String? = null
}
