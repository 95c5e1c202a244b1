/*
 * Each successful query replaces the shared product map, keyed by productId in the order Play
 * returned them, and the static checks read the map under the same lock. A failed query only logs,
 * so the products from the previous query stay.
 */
package com.jalnoren.plugin.googleplaypurchases.manager

import com.android.billingclient.api.ProductDetails
import com.jalnoren.utils.BBLogUtil
import rx.Observer

/**
 * Keeps the in-app product details of the last prefetch (PurchaseManager.queryInAppProducts):
 * the products the shop offers.
 */
class ProductQueryObserver : Observer<List<ProductDetails>> {

    override fun onNext(list: List<ProductDetails>) {
        synchronized(details) {
            details.clear()
            for (productDetails in list) {
                details[productDetails.productId] = productDetails
            }
        }
    }

    override fun onError(e: Throwable) {
        BBLogUtil.e("ProductQueryObserver", "query failed: ${e.message}")
    }

    override fun onCompleted() {}

    companion object {
        /**
         * Static, so all observer instances write to one map and all callers read from it.
         */
        private val details = LinkedHashMap<String, ProductDetails>()

        fun isOffered(productId: String): Boolean = synchronized(details) { details.containsKey(productId) }

        fun hasProducts(): Boolean = synchronized(details) { details.isNotEmpty() }
    }
}
