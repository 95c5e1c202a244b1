package com.jalnoren.managers.paymethod

/**
 * What to buy: the product, its price type (2 = subscription, else in-app), for a subscription
 * the offer tags of the chosen offer and the owned subscription it replaces.
 */
class PayMethodData(
    val sku: String?,
    val priceType: Int,
    val offerTags: List<String>? = null,
    val oldSku: String? = null,
)
