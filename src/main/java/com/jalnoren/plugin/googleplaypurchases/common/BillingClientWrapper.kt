/*
 * Every call goes through connect, which builds the single BillingClient on first use, with
 * onPurchasesUpdated as its purchases listener, and connects it when it is not ready before
 * running the request. Query answers go straight to the given Observer as onNext then onCompleted.
 * launchPurchase first fetches the product's details; launchFlow then stores the observer in
 * purchaseObserver so the asynchronous purchases listener can answer it. A new launch replaces any
 * observer still waiting. Purchases are acknowledged in the background, and failures are only
 * logged.
 */
package com.jalnoren.plugin.googleplaypurchases.common

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.jalnoren.app.App
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager
import com.jalnoren.plugins.pao.ShopPao
import com.jalnoren.utils.BBLogUtil
import rx.Observer

/**
 * The one Google Play Billing client: connects on first use, queries products and purchases and
 * runs a purchase flow, answering through rx Observers. Errors carry the billing response code
 * as their message.
 */
object BillingClientWrapper {

    private const val TAG = "BillingClientWrapper"

    /**
     * Kept after creation, so later calls reuse the same client; acknowledge does nothing while
     * this is still null.
     */
    private var client: BillingClient? = null

    /** Waits for the answer of the open purchase flow. */
    private var purchaseObserver: Observer<List<Purchase>>? = null

    /**
     * A ready client runs onReady at once. Otherwise startConnection runs onReady only on OK and
     * reports any other code through onError, and the next call tries to connect again.
     */
    private fun connect(onError: (Throwable) -> Unit, onReady: (BillingClient) -> Unit) {
        val billingClient = client ?: BillingClient.newBuilder(App.get())
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .build()
            .also { client = it }
        if (billingClient.isReady) {
            onReady(billingClient)
            return
        }
        billingClient.startConnection { result ->
            if (result.responseCode == BillingResponseCode.OK) onReady(billingClient) else onError(error(result))
        }
    }

    /**
     * The response code becomes the message and the debug text becomes the cause, so observers
     * read the code back through e.message.
     */
    private fun error(result: BillingResult) = Throwable(result.responseCode.toString(), Throwable(result.debugMessage))

    fun refreshShopData() {
        ShopPao.refreshData()
    }

    /** onNext with the details Play knows of the products, then onCompleted; or onError. */
    fun queryProductDetailsList(productList: List<QueryProductDetailsParams.Product>, observer: Observer<List<ProductDetails>>) {
        // An empty list is answered at once with an empty result, without connecting to Play.
        if (productList.isEmpty()) {
            observer.onNext(ArrayList())
            observer.onCompleted()
            return
        }
        connect(observer::onError) { billingClient ->
            val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            billingClient.queryProductDetailsAsync(params) { result, list ->
                if (result.responseCode == BillingResponseCode.OK) {
                    // The list may be empty when Play knows none of the products; onCompleted
                    // always follows a delivered list.
                    observer.onNext(list)
                    observer.onCompleted()
                } else {
                    observer.onError(error(result))
                }
            }
        }
    }

    /** onNext with the account's purchases of the type (BillingClient.ProductType), then onCompleted; or onError. */
    fun queryPurchasesByType(type: String, observer: Observer<List<Purchase>>) {
        connect(observer::onError) { billingClient ->
            billingClient.queryPurchasesAsync(type) { result, list ->
                if (result.responseCode == BillingResponseCode.OK) {
                    observer.onNext(list)
                    observer.onCompleted()
                } else {
                    observer.onError(error(result))
                }
            }
        }
    }

    /**
     * Buys data's product on the current activity: a subscription with the offer that
     * PurchaseManager.selectSubscriptionOffer picks for data's offer tags, replacing the owned
     * oldSku. The observer hears the purchases (acknowledged here), null when the product is
     * already owned, or an error (also when the user cancels).
     */
    fun launchPurchase(data: PayMethodData, type: String, observer: Observer<List<Purchase>>) {
        // Without a sku, the observer fails at once with message "0" and no connection is made.
        val sku = data.sku ?: return observer.onError(Throwable("0", Throwable("no sku")))
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build()
        connect(observer::onError) { billingClient ->
            val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            billingClient.queryProductDetailsAsync(params) { result, list ->
                val details = list.firstOrNull()
                if (result.responseCode != BillingResponseCode.OK || details == null) {
                    // A missing product reports ITEM_UNAVAILABLE as its code even when the query
                    // itself returned OK; otherwise the query's own code is used.
                    observer.onError(if (details == null) Throwable("${BillingResponseCode.ITEM_UNAVAILABLE}", Throwable("unknown product $sku")) else error(result))
                    return@queryProductDetailsAsync
                }
                launchFlow(billingClient, details, data, observer)
            }
        }
    }

    private fun launchFlow(billingClient: BillingClient, details: ProductDetails, data: PayMethodData, observer: Observer<List<Purchase>>) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // When selectSubscriptionOffer returns null, the flow is built without an offer token.
        PurchaseManager.selectSubscriptionOffer(details, data.offerTags)?.let { productParams.setOfferToken(it.offerToken) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build()))
        // Matches data.oldSku against the owned list. A null oldSku never matches the non-null
        // skus, so no update params are set and the flow is a plain purchase. The same happens
        // when the old product is not owned or has no token.
        val oldToken = PurchaseManager.getOwnPurchaseList().firstOrNull { it.sku == data.oldSku }?.purchaseToken
        if (oldToken != null) {
            flowParams.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldToken).build()
            )
        }
        // Stored before launching, because onPurchasesUpdated drops any update that arrives while
        // no observer is stored.
        purchaseObserver = observer
        val result = billingClient.launchBillingFlow(App.get().curAct, flowParams.build())
        if (result.responseCode != BillingResponseCode.OK) {
            // A launch that fails at once goes through the same handler, so the observer hears
            // about it once and the stored observer is cleared.
            onPurchasesUpdated(result, null)
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Cleared before answering, so a later update cannot reach the same observer twice.
        val observer = purchaseObserver ?: return
        purchaseObserver = null
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                // An OK result may carry a null list, which the observer gets as onNext(null), the
                // same as for an already owned product. No branch here calls onCompleted.
                purchases?.forEach { acknowledge(it) }
                observer.onNext(purchases)
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> observer.onNext(null)
            else -> observer.onError(error(result))
        }
    }

    private fun acknowledge(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // A failed acknowledgement is only logged; it is neither retried nor sent to the observer.
        client?.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingResponseCode.OK) {
                BBLogUtil.e(TAG, "acknowledge failed: ${result.responseCode} ${result.debugMessage}")
            }
        }
    }
}
