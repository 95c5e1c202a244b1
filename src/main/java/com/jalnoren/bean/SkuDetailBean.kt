/*
 * Holds one purchasable item for display. offerTags and pricingPhases are outside the constructor
 * and start null until a caller sets them. price, priceTag and priceAmountMicros are vars that can
 * be rewritten after construction.
 */
package com.jalnoren.bean

/**
 * A product as the purchase screens show it: an in-app product with its price, or one offer of
 * a subscription with its offer tags and pricing phases.
 */
class SkuDetailBean(
    val sku: String,
    val productId: String,
    val title: String,
    val description: String,
    var price: String,
    var priceTag: String,
    val skus: ArrayList<String>,
    val subscriptionPeriod: String,
    var priceAmountMicros: Long,
) {
    var offerTags: List<String>? = null
    var pricingPhases: ArrayList<PricingPhasesBean>? = null
}
