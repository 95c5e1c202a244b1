/*
 * Loads Google Play product details, keeps a record of owned products and records purchase
 * results, all through the asynchronous callbacks of BillingClientWrapper. Product detail queries
 * run one billing type at a time, subscriptions before in-app items. Each query calls the next
 * type's query when it completes, and the SkuDetailBeans from both land in one shared list.
 * Ownership sync queries in-app purchases and then, inside that callback, subscriptions. It
 * rebuilds the shared ownPurchases map and writes the unlock-all, VIP and no-ad flags through
 * SpUtil. purchaseProduct updates the same map and flags after one successful purchase.
 */
package com.jalnoren.plugin.googleplaypurchases.manager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.jalnoren.app.App
import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.bean.PricingPhasesBean
import com.jalnoren.bean.PurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.helper.BBPayHelper
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.googleplaypurchases.common.BillingClientWrapper
import com.jalnoren.plugins.ad.AdManager
import com.jalnoren.plugins.pao.ShopPao
import com.jalnoren.utils.BBCommonHelp
import com.jalnoren.utils.SpUtil
import com.ralbetec.jalnoren.base.proxy.AnalysisManager
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager
import java.util.Locale
import kotlin.math.roundToInt
import rx.Observer

/**
 * Facade for Google Play Billing: queries product details ([querySkuDetails], [queryInAppProducts],
 * [selectSubscriptionOffer]), syncs ownership ([queryOwnPurchases]), launches purchases ([purchaseProduct])
 * and keeps an in-memory map of owned SKUs ([getOwnPurchaseList]).
 */
object PurchaseManager {

    /**
     * Seven days of 86,400 seconds each, compared against a gap measured in seconds in
     * isOlderThanWeek.
     */
    private const val WEEK_SECONDS = 604800L

    /**
     * Maps each product id to its bean. It is emptied only when queryOwnPurchases receives in-app
     * results, and it is filled only through putOwnPurchase.
     */
    private val ownPurchases: HashMap<String, OwnPurchaseBean> = HashMap()

    /**
     * Called once a subscription is confirmed, both during ownership sync and after a purchase.
     */
    private fun refreshShopData() {
        ShopPao.refreshData()
    }

    fun refreshShopDataFromCommon() {
        BillingClientWrapper.refreshShopData()
    }

    private fun buildSubscriptionSkus(
        details: ProductDetails,
        list: ArrayList<SkuDetailBean>,
    ) {
        // Adds one SkuDetailBean for each subscription offer, so a product with a base plan and a
        // trial offer gives two entries with the same productId that differ by offerTags.
        val orderOffer = details.subscriptionOfferDetails ?: return
        if (orderOffer.isEmpty()) return
        for (offer in orderOffer) {
            val pricingPhases = offer.pricingPhases
            val phases = pricingPhases.pricingPhaseList
            if (phases.isEmpty()) continue

            // The flat price fields stay empty or 0 because subscription prices live in
            // pricingPhases.
            val subDetail = SkuDetailBean(
                details.productId,
                details.productId,
                details.name,
                details.description,
                "",
                "",
                arrayListOf(details.productId),
                "",
                0L,
            )
            subDetail.offerTags = offer.offerTags

            val pricingPhasesList = ArrayList<PricingPhasesBean>()
            // Phases keep the order Play returns them in, for example a free trial phase followed
            // by the recurring phase, and each phase gets its own formatted price.
            for (phase in phases) {
                pricingPhasesList.add(
                    PricingPhasesBean(
                        formatPrice(phase.priceAmountMicros, phase.priceCurrencyCode),
                        phase.priceCurrencyCode,
                        phase.priceAmountMicros,
                        phase.billingCycleCount,
                        phase.billingPeriod,
                    )
                )
            }
            subDetail.pricingPhases = pricingPhasesList
            list.add(subDetail)
        }
    }

    /**
     * Groups the products by billing type and queries their details, subscriptions first.
     */
    fun querySkuDetails(productList: List<PurchaseBean>, observer: Observer<List<SkuDetailBean>>?) {
        val productMap = HashMap<String, ArrayList<PurchaseBean>>()
        for (purchaseBean in productList) {
            // A productType of 2 maps to SUBS and any other value maps to INAPP.
            val type = if (2 == purchaseBean.productType)
                BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
            productMap.getOrPut(type) { ArrayList() }.add(purchaseBean)
        }
        queryProductDetailsByType(productMap, ArrayList(), observer)
    }

    private fun queryProductDetailsByType(
        productMap: HashMap<String, ArrayList<PurchaseBean>>,
        list: ArrayList<SkuDetailBean>,
        observer: Observer<List<SkuDetailBean>>?,
    ) {
        // This ends the recursion: once every type has been consumed, the accumulated list is
        // emitted exactly once and the observer is completed.
        if (productMap.isEmpty()) {
            observer?.onNext(list)
            observer?.onCompleted()
            return
        }
        // Each call removes one type's entry from the map, and that removal is what makes the
        // recursion terminate.
        var products = productMap.remove(BillingClient.ProductType.SUBS)
        if (products.isNullOrEmpty()) {
            products = productMap.remove(BillingClient.ProductType.INAPP)
        }
        if (products.isNullOrEmpty()) {
            observer?.onNext(list)
            observer?.onCompleted()
            return
        }

        val productList = ArrayList<QueryProductDetailsParams.Product>()
        for (purchaseBean in products) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(purchaseBean.productId)
            if (purchaseBean.productType == 2) {
                product.setProductType(BillingClient.ProductType.SUBS)
            } else {
                product.setProductType(BillingClient.ProductType.INAPP)
            }
            productList.add(product.build())
        }

        // onNext appends the converted results, and onCompleted starts the next round with the
        // smaller map. An error stops the chain, so any remaining type is not queried and the
        // observer gets onError with no list.
        BillingClientWrapper.queryProductDetailsList(productList, object : Observer<List<ProductDetails>> {
            override fun onNext(skuDetailsList: List<ProductDetails>) {
                for (details in skuDetailsList) {
                    // Products of any other type are ignored.
                    when (details.productType) {
                        BillingClient.ProductType.INAPP ->
                            buildOneTimeSkuDetail(details, list)
                        BillingClient.ProductType.SUBS ->
                            buildSubscriptionSkus(details, list)
                    }
                }
            }

            override fun onError(e: Throwable) {
                observer?.onError(e)
            }

            override fun onCompleted() {
                queryProductDetailsByType(productMap, list, observer)
            }
        })
    }

    private fun buildOneTimeSkuDetail(
        details: ProductDetails,
        list: ArrayList<SkuDetailBean>,
    ) {
        // Products without a one-time offer are skipped.
        val offerDetails = details.oneTimePurchaseOfferDetails ?: return
        val skuDetailBean = SkuDetailBean(
            details.productId,
            details.productId,
            details.name,
            details.description,
            "",
            "",
            arrayListOf(details.productId),
            "",
            0L,
        )
        skuDetailBean.price = formatPrice(offerDetails.priceAmountMicros, offerDetails.priceCurrencyCode)
        skuDetailBean.priceTag = offerDetails.priceCurrencyCode
        skuDetailBean.priceAmountMicros = offerDetails.priceAmountMicros
        list.add(skuDetailBean)
    }

    /**
     * Returns a new list, so later changes to the map do not change a list that was already
     * returned, although the beans inside are shared.
     */
    fun getOwnPurchaseList(): List<OwnPurchaseBean> = ArrayList(ownPurchases.values)

    /**
     * 精确匹配 offer tags → basic → 第一条；一次性商品返回 null。
     */
    fun selectSubscriptionOffer(
        productDetails: ProductDetails,
        offerTokenTags: List<String>?,
    ): ProductDetails.SubscriptionOfferDetails? {
        if (productDetails.productType == BillingClient.ProductType.INAPP) return null
        val offers = productDetails.subscriptionOfferDetails
        if (offers.isNullOrEmpty()) return null
        // The exact match ignores tag order because it uses sameOfferTags, and null tags skip this
        // step and go straight to the basic lookup.
        if (offerTokenTags != null) {
            for (o in offers) {
                if (sameOfferTags(o.offerTags, offerTokenTags)) return o
            }
        }
        for (o in offers) {
            if (o.offerTags.contains("basic")) return o
        }
        return offers[0]
    }

    private fun formatPrice(priceAmountMicros: Long, currencyCode: String): String {
        // Play reports prices in micros, where one unit equals 1,000,000 micros. For example,
        // 4990000 gives 4.99 and "4.99USD", while 5000000 gives "5USD".
        val resultDouble = priceAmountMicros / 1000000.0
        // Whole amounts are printed without decimals, and the currency code follows the number
        // with no separator.
        if (resultDouble.roundToInt() - resultDouble == 0.0) {
            return "${resultDouble.roundToInt()}${currencyCode}"
        } else {
            // The fixed locale keeps the decimal separator as '.' whatever the device locale is.
            val format = String.format(Locale.CHINESE, "%.2f", resultDouble)
            return "${format}${currencyCode}"
        }
    }

    fun queryInAppProducts(productList: List<String>) {
        val list = ArrayList<QueryProductDetailsParams.Product>()
        for (productId in productList) {
            list.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }
        // Results go to ProductQueryObserver and nothing is returned to the caller.
        BillingClientWrapper.queryProductDetailsList(list, ProductQueryObserver())
    }

    fun queryOwnPurchases(observer: Observer<List<OwnPurchaseBean>>?) {
        // In-app purchases are queried first and subscriptions inside this callback, so the flags
        // are written only after both results are known.
        BillingClientWrapper.queryPurchasesByType(BillingClient.ProductType.INAPP, object : Observer<List<Purchase>> {
            override fun onNext(purchaseList: List<Purchase>) {
                var removeAdPurchases: Purchase? = null
                var unlockAllPurchases: Purchase? = null
                // The map is cleared only when in-app results arrive, so if the in-app query fails
                // the previous entries remain.
                ownPurchases.clear()
                for (purchase in purchaseList) {
                    // Pending and other non-purchased states are skipped.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                    if (purchase.products.contains("remove_ads") ||
                        purchase.products.contains("remove_ads_7days")
                    ) {
                        removeAdPurchases = purchase
                    }
                    if (purchase.products.contains("unlock_all") ||
                        purchase.products.contains("unlock_all2") ||
                        purchase.products.contains("unlock_all3")
                    ) {
                        unlockAllPurchases = purchase
                    }
                    // Every purchased in-app product is recorded, not only the remove-ads and
                    // unlock ids.
                    putOwnPurchases(purchase.products, purchase.purchaseToken)
                }

                BillingClientWrapper.queryPurchasesByType(BillingClient.ProductType.SUBS, object : Observer<List<Purchase>> {
                    override fun onNext(subPurchaseList: List<Purchase>) {
                        var purchases: Purchase? = null
                        for (purchase in subPurchaseList) {
                            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                            for (sku in purchase.products) {
                                // Only purchases containing a product that passes isSubScribeSku
                                // are recorded. If the same purchase is recorded again, the call
                                // does no harm because putOwnPurchase keeps the existing entry.
                                if (BBCommonHelp.isSubScribeSku(sku)) {
                                    putOwnPurchases(purchase.products, purchase.purchaseToken)
                                    purchases = purchase
                                }
                            }
                        }
                        // Unlock-all is set by either an unlock purchase or a subscription, while
                        // VIP is set by a subscription only.
                        SpUtil.putBoolean("plugin_google_purchases_unlock_all", unlockAllPurchases != null || purchases != null)
                        SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", purchases != null)
                        if (purchases != null) {
                            refreshShopData()
                        }
                        applyNoAdState(removeAdPurchases != null || unlockAllPurchases != null || purchases != null)
                        observer?.onNext(ArrayList(ownPurchases.values))
                    }

                    // If the subscription query fails, the flags fall back to the in-app results,
                    // the VIP flag is left as it was and the observer still gets onNext instead of
                    // onError.
                    override fun onError(e: Throwable) {
                        SpUtil.putBoolean("plugin_google_purchases_unlock_all", unlockAllPurchases != null)
                        applyNoAdState(removeAdPurchases != null || unlockAllPurchases != null)
                        observer?.onNext(ArrayList(ownPurchases.values))
                    }

                    override fun onCompleted() {}
                })
            }

            // An in-app query failure leaves the map and every flag unchanged.
            override fun onError(e: Throwable) {
                observer?.onError(e)
            }

            // The observer is never completed by this method; it gets only onNext or onError.
            override fun onCompleted() {}
        })
    }

    fun isOlderThanWeek(purchaseTimeMs: Long): Boolean {
        val now = System.currentTimeMillis()
        // Converts the millisecond gap to whole seconds. A purchase exactly seven days old gives
        // 604800 and returns true, and a future timestamp gives a negative value and returns
        // false.
        val diff = (now - purchaseTimeMs) / 1000
        return diff >= WEEK_SECONDS
    }

    fun purchaseProduct(data: PayMethodData, observer: Observer<String>?) {
        val sku = data.sku
        if (sku == null) {
            // A missing sku fails before any billing call, with the message "0" wrapping a cause
            // of "no sku".
            observer?.onError(Throwable("0", Throwable("no sku")))
            return
        }
        val productType = if (2 == data.priceType)
            BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

        BillingClientWrapper.launchPurchase(data, productType, object : Observer<List<Purchase>> {
            override fun onNext(skuList: List<Purchase>?) {
                // A null list records the sku with no token, which does not overwrite a token
                // already stored, and emits "2".
                if (skuList == null) {
                    putOwnPurchase(sku, null)
                    observer?.onNext("2")
                    return
                }
                for (purchase in skuList) {
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                    // A purchase also counts when it contains data.oldSku, the product being
                    // replaced.
                    if (purchase.products.contains(sku) || purchase.products.contains(data.oldSku)) {
                        val isSubscribeProduct = BBCommonHelp.isSubScribeSku(sku)
                        // A subscription sets the no-ad, unlock-all and VIP state together.
                        if (isSubscribeProduct) {
                            applyNoAdState(true)
                            refreshShopData()
                            SpUtil.putBoolean("plugin_google_purchases_unlock_all", true)
                            SpUtil.putBoolean("plugin_google_purchases_subscribe_vip", true)
                        } else {
                            if (purchase.products.contains("remove_ads") ||
                                purchase.products.contains("remove_ads_7days")
                            ) {
                                applyNoAdState(true)
                            }
                            if (purchase.products.contains("unlock_all") ||
                                purchase.products.contains("unlock_all2") ||
                                purchase.products.contains("unlock_all3")
                            ) {
                                SpUtil.putBoolean("plugin_google_purchases_unlock_all", true)
                            }
                        }
                        // The purchase is stored under the requested sku even when the match came
                        // through oldSku.
                        putOwnPurchase(sku, purchase.purchaseToken)
                        // When there is no order id, a fixed literal is logged in its place.
                        AnalysisManager.recordEvent(
                            "V362A5366_C127_70C8_2CAF_89FC1C890C31",
                            if (purchase.orderId.isNullOrEmpty()) "无订单号" else purchase.orderId
                        )
                        // Only the first matching purchase is handled, and later entries in the
                        // list are ignored.
                        observer?.onNext("1")
                        return
                    }
                }
                // Reached when no purchased entry contains the sku or the oldSku.
                observer?.onError(Throwable("unknown"))
            }

            override fun onError(e: Throwable) {
                observer?.onError(e)
            }

            override fun onCompleted() {}
        })
    }

    private fun putOwnPurchases(inAppPurchases: List<String>, purchaseToken: String?) {
        if (inAppPurchases.isEmpty()) return
        for (sku in inAppPurchases) {
            putOwnPurchase(sku, purchaseToken)
        }
    }

    private fun putOwnPurchase(sku: String, purchaseToken: String?) {
        // A first insert keeps the token even when it is null, and a later null never replaces a
        // stored token. For example, put("a","t1") followed by put("a",null) keeps t1.
        if (!ownPurchases.containsKey(sku)) {
            val ownPurchaseBean = OwnPurchaseBean(sku, arrayListOf(sku))
            ownPurchaseBean.purchaseToken = purchaseToken
            ownPurchases[sku] = ownPurchaseBean
        } else if (purchaseToken != null) {
            ownPurchases[sku]?.purchaseToken = purchaseToken
        }
    }

    /**
     * Stores the no-ad flag and reports the result for request code 9009 (1 when ads are removed, else 0).
     */
    private fun applyNoAdState(noAD: Boolean) {
        SpUtil.putBoolean("PLUGIN_GOOGLEPLAYNB0_NOAD", noAD)
        // Banners are also removed when BBPayHelper.isPaid() is true, even though the stored flag
        // reflects only noAD.
        val shouldRemoveAds = noAD || BBPayHelper.isPaid()
        var resultCode = 0
        if (shouldRemoveAds) {
            AdManager.banner.removeAllBanner()
            resultCode = 1
        }
        // The result is delivered to the current activity, so the reported code follows
        // shouldRemoveAds rather than noAD alone.
        BBActivityResultManager.getInstance().onActivityResult(App.get().curAct, 9009, resultCode, null)
    }

    /**
     * The comparison ignores order. It checks the sizes first and then looks up each tag of a in
     * b, so ["basic","trial"] matches ["trial","basic"].
     */
    private fun sameOfferTags(a: List<String>?, b: List<String>?): Boolean {
        if (a == null && b == null) return true
        if (a == null || b == null) return false
        if (a.size != b.size) return false
        for (x in a) {
            if (!b.contains(x)) return false
        }
        return true
    }
}
