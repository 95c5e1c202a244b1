/*
 * Sends online-video debug output to Log.d under one fixed tag, gated by BBHelper.isDebug().
 */
package com.jalnoren.plugin.videool

import android.util.Log
import com.ralbetec.jalnoren.base.BBHelper

/**
 * 在线视频日志，仅调试包输出；消息在需要时才生成
 */
object VideoLogger {
    private const val TAG = "VideoOl"

    fun log(msg: () -> String) {
        if (BBHelper.isDebug()) {
            Log.d(TAG, msg())
        }
    }
}
