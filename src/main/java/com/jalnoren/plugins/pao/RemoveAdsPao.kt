/*
 * Answers what the shop offers and whether ads still show, and opens the purchase or subscribe
 * screen. Offers come from ProductQueryObserver by product id. The ad rule combines three sources,
 * and ads stop as soon as any one of them is on. IN_APP_SKUS also drives PurchaseActivity's query
 * and ShopPao's refresh, so a new in-app product must be added there to appear in either.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.app.App
import com.jalnoren.helper.BBPayHelper
import com.jalnoren.plugin.googleplaypurchases.manager.ProductQueryObserver
import com.jalnoren.plugin.removeads.activity.PurchaseActivity
import com.jalnoren.plugin.removeads.help.RemoveInterstitialAdsHelper
import com.jalnoren.utils.BBLogUtil
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean

/** The remove-ads plugin to other plugins: what the shop offers and its purchase screens. */
object RemoveAdsPao {

    private const val TAG = "RemoveAdsPao"

    /** showWithConfig's show type that opens the subscribe screen; any other opens the purchase screen. */
    const val SHOW_TYPE_SUBSCRIBE = 2

    /** The in-app products the purchase screen sells. */
    @JvmField
    val IN_APP_SKUS = listOf("remove_ads", "remove_ads_7days", "unlock_all", "unlock_all2", "unlock_all3")

    /** A remove-ads product is offered. */
    fun hasRemoveAd(): Boolean =
        ProductQueryObserver.isOffered("remove_ads") || ProductQueryObserver.isOffered("remove_ads_7days")

    /** An unlock-all product is offered. */
    fun hasRemoveAll(): Boolean = listOf("unlock_all", "unlock_all2", "unlock_all3").any { ProductQueryObserver.isOffered(it) }

    /** The user still sees ads: no ad-free purchase, other payment or rewarded ad-free time. */
    fun needShowAdView(): Boolean =
        !GooglePlayPurchasesPao.isAllow() && !BBPayHelper.isPaid() && !RemoveInterstitialAdsHelper.isRemoveAdsEnabled()

    /** The home entry has something to offer: shop products or subscriptions. */
    fun welcomeNeedShow(): Boolean = ProductQueryObserver.hasProducts() || SubscribePao.plugin != null

    fun entryExposure(source: SubscribeSourceRouteBean) {
        // Exposure is only logged here, at error level, with the page and entry.
        BBLogUtil.e(TAG, "entry exposure ${source.page}/${source.entry}")
    }

    /** Opens the screen of showType on the current activity; the screens take no option for flag (false from the home entry). */
    fun showWithConfig(showType: Int, flag: Boolean, source: SubscribeSourceRouteBean) {
        // With no current activity nothing opens and no error is raised.
        val activity = App.get().curAct ?: return
        if (showType == SHOW_TYPE_SUBSCRIBE) {
            SubscribePao.toSubscribe(activity, source, flag)
        } else {
            PurchaseActivity.start(activity, source)
        }
    }
}
