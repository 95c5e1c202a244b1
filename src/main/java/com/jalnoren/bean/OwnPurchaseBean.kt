/*
 * Records one owned product, which BillingClientWrapper matches by sku to find the purchaseToken
 * of a subscription being replaced.
 */
package com.jalnoren.bean

/** An owned product and the token of its purchase (null when only known as owned). */
class OwnPurchaseBean(val sku: String, val skus: ArrayList<String>) {
    var purchaseToken: String? = null
}
