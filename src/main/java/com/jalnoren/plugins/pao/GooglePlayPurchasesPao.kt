/*
 * Reads purchase states from SpUtil booleans, each false until stored, and exposes PurchaseManager
 * as the plugin. The flag behind isAllow is the same one AdBasePao negates to allow its insert.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager
import com.jalnoren.utils.SpUtil

/** The Google Play purchases plugin to other plugins: the states PurchaseManager stores. */
object GooglePlayPurchasesPao {

    /** The plugin (this build has it). */
    val plugin: PurchaseManager?
        get() = PurchaseManager

    fun isSubscribeVip(): Boolean = SpUtil.getBoolean("plugin_google_purchases_subscribe_vip", false)

    fun isUnlockAll(): Boolean = SpUtil.getBoolean("plugin_google_purchases_unlock_all", false)

    /** No ads: the user owns remove-ads, unlock-all or a subscription. */
    fun isAllow(): Boolean = SpUtil.getBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", false)
}
