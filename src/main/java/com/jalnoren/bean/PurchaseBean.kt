package com.jalnoren.bean

/** A product to query: its id and type (2 = subscription, else in-app). */
class PurchaseBean(val productId: String, val productType: Int)
