/*
 * Refreshes the shop by asking PurchaseManager to query the same in-app ids the purchase screen
 * sells.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager

/** The shop: the in-app products offered. */
object ShopPao {

    /** Fetches the offered in-app products again. */
    fun refreshData() {
        PurchaseManager.queryInAppProducts(RemoveAdsPao.IN_APP_SKUS)
    }
}
