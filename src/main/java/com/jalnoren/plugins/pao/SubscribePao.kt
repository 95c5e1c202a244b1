/*
 * Routes subscription entry points: each request is logged with its source page and entry, then
 * ToSubscribeActivity opens over the caller's activity, while an exposure is only logged. The
 * plugin getter reads GooglePlayPurchasesPao on every access, so nothing is cached here.
 */
package com.jalnoren.plugins.pao

import android.app.Activity
import com.jalnoren.plugin.removeads.activity.ToSubscribeActivity
import com.jalnoren.utils.BBLogUtil
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean

/** Subscriptions, sold through the Google Play purchases plugin. */
object SubscribePao {

    /** The subscription products. */
    val SUBSCRIBE_SKUS = listOf("vip_month", "vip_year")

    /** The plugin that sells them; null without it. */
    val plugin: Any?
        get() = GooglePlayPurchasesPao.plugin

    /** Opens the subscribe screen; it takes no option for flag (false from the home entry). */
    fun toSubscribe(activity: Activity?, source: SubscribeSourceRouteBean, flag: Boolean) {
        BBLogUtil.e("SubscribePao", "toSubscribe from ${source.page}/${source.entry}")
        // With a null activity the call returns here, already logged, and nothing opens.
        ToSubscribeActivity.start(activity ?: return)
    }

    fun sendEntryExposureEvent(source: SubscribeSourceRouteBean) {
        BBLogUtil.e("SubscribePao", "entry exposure ${source.page}/${source.entry}")
    }
}
