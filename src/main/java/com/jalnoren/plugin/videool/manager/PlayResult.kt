/*
 * Playback states; only PlayError carries data, an optional message.
 */
package com.jalnoren.plugin.videool.manager

/**
 * 播放结果类型
 */
open class PlayResult {
    class PlayIdle : PlayResult()
    class PlayStopped : PlayResult()
    class PlayPlaying : PlayResult()
    data class PlayError(var error: String?) : PlayResult()
}
