/*
 * Playback info whose counters default to zero, so an unset canRetry reads as no.
 */
package com.jalnoren.plugin.videool.bean

/**
 * 在线视频播放信息
 */
class VideoOlInfoBean {
    var url: String? = null
    /** 是否可以继续获取视频数据：0 否，1 是 */
    var canRetry: Int = 0
    /** 视频数据获取总次数 */
    var retryCount: Int = 0
    /** 当前视频站点等级 */
    var level: Int = 0
}
