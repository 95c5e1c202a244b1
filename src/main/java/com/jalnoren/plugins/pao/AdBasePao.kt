/*
 * Drives one shared ad unit for the parent-center interstitial through static companion state.
 * Loading stores the callback and, on success, a fresh ADMediaBean, and showing later reads both.
 * So loadAdParentCenterInsert must run before showAdParentCenterInsert, and a later load replaces
 * the callback an earlier caller set. Closing destroys the unit and clears the ad but keeps the
 * callback. isAdParentCenterInsertCanLoad negates the same stored flag that
 * GooglePlayPurchasesPao.isAllow reads.
 */
package com.jalnoren.plugins.pao

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.jalnoren.adsdk.AdUnit
import com.jalnoren.bean.ADMediaBean
import com.jalnoren.plugins.interfaces.IWeMediaCallback
import com.jalnoren.utils.SpUtil

/**
 * The plugins' door to the ad SDK: the parent-center interstitial.
 */
class AdBasePao {

    companion object {
        private val parentCenterInsert = AdUnit("parent_center_insert")
        private var parentCenterCallback: IWeMediaCallback? = null
        private var parentCenterAd: ADMediaBean? = null

        /** No ad once ads are removed (bought, unlocked or subscribed). */
        fun isAdParentCenterInsertCanLoad(): Boolean =
            !SpUtil.getBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", false)

        fun loadAdParentCenterInsert(callback: IWeMediaCallback) {
            parentCenterCallback = callback
            // onRequest comes first, then exactly one of onLoad or onFail, all on the calling
            // thread.
            callback.onRequest()
            if (parentCenterInsert.load()) {
                val ad = ADMediaBean()
                parentCenterAd = ad
                callback.onLoad(ad)
            } else {
                callback.onFail("no fill")
            }
        }

        /** Shows the loaded ad in the container; a click on it is the ad's click. */
        fun showAdParentCenterInsert(container: ViewGroup?) {
            val callback = parentCenterCallback
            val ad = parentCenterAd
            val adView = container?.let { parentCenterInsert.show(it) }
            // A null container, a null view from the unit, or no stored ad (never loaded, or
            // closed since) all end in onFail. Even that call is skipped when no load has ever set
            // a callback.
            if (adView == null || ad == null) {
                callback?.onFail("no ad loaded")
                return
            }
            adView.setOnClickListener { callback?.onClick(ad) }
            callback?.onShow(ad)
        }

        fun closeParentCenterInsert(context: Context) {
            // After a close, show fails until another load succeeds.
            parentCenterInsert.destroy()
            parentCenterAd = null
        }

        // The SDK's ad is a plain view with no video or sound: nothing to pause, resume or release.
        fun parentCenterInsertOnResume(activity: Activity) {}

        fun parentCenterInsertOnPause(activity: Activity) {}

        fun parentCenterInsertReleaseAudio() {}
    }
}
