/*
 * Concrete purchase screen for the ids in RemoveAdsPao.IN_APP_SKUS; start logs the source page and
 * entry before opening it.
 */
package com.jalnoren.plugin.removeads.activity

import android.app.Activity
import android.content.Intent
import com.jalnoren.bean.PurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugins.pao.RemoveAdsPao
import com.jalnoren.utils.BBLogUtil
import com.ralbetec.jalnoren.subscribe.base.bean.SubscribeSourceRouteBean

/** The remove-ads screen: the in-app products (remove ads, unlock all) with their prices. */
class PurchaseActivity : ProductListActivity() {

    companion object {
        fun start(activity: Activity?, source: SubscribeSourceRouteBean) {
            // A null activity opens nothing and logs nothing.
            activity ?: return
            BBLogUtil.e("PurchaseActivity", "opened from ${source.page}/${source.entry}")
            activity.startActivity(Intent(activity, PurchaseActivity::class.java))
        }
    }

    /**
     * Every product is queried with type 1, the same type payMethod passes, while the subscribe
     * screen uses 2.
     */
    override fun productList() = RemoveAdsPao.IN_APP_SKUS.map { PurchaseBean(it, 1) }

    override fun label(bean: SkuDetailBean) = "${bean.title}  ${bean.price}"

    override fun payMethod(bean: SkuDetailBean) = PayMethodData(bean.sku, 1)
}
