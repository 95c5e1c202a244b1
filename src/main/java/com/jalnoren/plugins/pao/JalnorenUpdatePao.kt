/*
 * Opens the in-app update window for the start-up chain and tells the chain when it closes. The
 * result listener is registered once, when the object first loads. It posts finish_update_window
 * only while windowShowing is set, then clears the flag so a repeat result posts nothing.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugin.googleupdate.common.AppUpdateHelper
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager
import com.ralbetec.jalnoren.utils.RxBus

/**
 * The app's door to the in-app update plugin: the update window of the start-up chain.
 */
object JalnorenUpdatePao {

    const val REQUEST_CODE = 9008
    private const val BUS_KEY = "StartWindowsLinksManger"
    private const val UPDATE_WINDOW_FINISHED = "finish_update_window"
    private var windowShowing = false

    init {
        // The update window answers the activity that opened it with the request code 9008.
        BBActivityResultManager.getInstance().register { _, requestCode, _, _ ->
            if (requestCode == REQUEST_CODE && windowShowing) {
                windowShowing = false
                RxBus.get().post(BUS_KEY, UPDATE_WINDOW_FINISHED)
            }
        }
    }

    /**
     * Opens the update window when an update is to be prompted; true when it shows, and then
     * "finish_update_window" follows on the start-up chain's bus once it closes.
     */
    fun isUpdate(): Boolean {
        // No prompt means startUpdate is never called; false from either check leaves
        // windowShowing unset, so no finish event follows.
        if (!AppUpdateHelper.shouldPromptUpdate() || !AppUpdateHelper.startUpdate()) {
            return false
        }
        windowShowing = true
        return true
    }
}
