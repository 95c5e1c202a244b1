package com.jalnoren.bean

/** One pricing phase of a subscription offer (billingPeriod in ISO 8601, e.g. "P1M"). */
class PricingPhasesBean(
    val formattedPrice: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long,
    val billingCycleCount: Int,
    val billingPeriod: String,
)
