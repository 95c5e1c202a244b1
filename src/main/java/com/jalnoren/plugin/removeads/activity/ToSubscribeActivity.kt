/*
 * Concrete subscribe screen for SubscribePao.SUBSCRIBE_SKUS, queried and bought with type 2. Each
 * label holds the title, the offer tags joined by commas, and each pricing phase as price/period
 * joined by " > ". An offer with two phases therefore reads "Title tagA,tagB  price1/period1 >
 * price2/period2".
 */
package com.jalnoren.plugin.removeads.activity

import android.app.Activity
import android.content.Intent
import com.jalnoren.bean.PurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager
import com.jalnoren.plugins.pao.SubscribePao
import com.jalnoren.utils.BBCommonHelp

/**
 * The subscribe screen: each offer of the subscriptions with its pricing phases. Buying another
 * plan than the one owned changes the plan.
 */
class ToSubscribeActivity : ProductListActivity() {

    companion object {
        fun start(activity: Activity?) {
            activity ?: return
            activity.startActivity(Intent(activity, ToSubscribeActivity::class.java))
        }
    }

    override fun productList() = SubscribePao.SUBSCRIBE_SKUS.map { PurchaseBean(it, 2) }

    override fun label(bean: SkuDetailBean) =
        "${bean.title} ${bean.offerTags.orEmpty().joinToString(",")}  " +
            bean.pricingPhases.orEmpty().joinToString(" > ") { "${it.formattedPrice}/${it.billingPeriod}" }

    override fun payMethod(bean: SkuDetailBean): PayMethodData {
        // Takes the first owned SKU that is a subscription SKU and differs from the chosen one. It
        // is null when there is none, so a first subscription passes no old SKU, and so does
        // buying the plan already owned.
        val oldSku = PurchaseManager.getOwnPurchaseList().map { it.sku }
            .firstOrNull { BBCommonHelp.isSubScribeSku(it) && it != bean.sku }
        // Offer tags and the old SKU travel with the payment data.
        return PayMethodData(bean.sku, 2, bean.offerTags, oldSku)
    }
}
