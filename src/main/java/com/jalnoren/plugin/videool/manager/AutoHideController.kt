/*
 * Runs showView, then schedules hideView 2000 ms later on a Handler bound to the creating thread's
 * Looper. Each new show removes the pending hide, so the delay restarts.
 */
package com.jalnoren.plugin.videool.manager

import android.os.Handler

/**
 * 自动隐藏控制器
 */
class AutoHideController(
    var showView: () -> Unit,
    var hideView: () -> Unit
) {
    private val handler = Handler()
    private val DELAY_MS = 2000L

    private val hideRunnable = Runnable {
        hideView()
    }

    fun showAndAutoHide() {
        showView()
        cancelAutoHide()
        handler.postDelayed(hideRunnable, DELAY_MS)
    }

    fun cancelAutoHide() {
        handler.removeCallbacks(hideRunnable)
    }

    fun stopAutoHide() {
        handler.removeCallbacks(hideRunnable)
    }
}
