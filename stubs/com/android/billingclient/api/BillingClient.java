/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api), which needs the Play
 * Store app. It serves the products and purchases of PlayStore, the stand-in's account: empty
 * unless a test adds to it, so it answers unpaid and owns nothing.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Only some of Play Billing's response codes appear here, with the same values.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * The context is ignored, and build accepts a null listener, while Play Billing's builder
     * throws when no purchases-updated listener is set.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This connects at once and calls back with OK on the calling thread, while Play Billing
     * connects to the Play Store app asynchronously and can report a failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Here the listener runs before the method returns, as it also does in queryPurchasesAsync and
     * acknowledgePurchase, while Play Billing calls back asynchronously.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!ready) {
            l.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.product(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        if (!ready) {
            l.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), PlayStore.purchases(productType));
    }

    /** Opens Play's purchase flow; it stays open until the user pays or cancels (PlayStore.completePurchase). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (activity == null || params.productDetailsParams.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no activity or product");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParams.get(0);
        ProductDetails details = PlayStore.product(item.productDetails.getProductId());
        if (details == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "product not offered");
        }
        if (!PlayStore.owned(details.getProductId()).isEmpty()) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
        }
        if (BillingClient.ProductType.SUBS.equals(details.getProductType()) && !details.hasOfferToken(item.offerToken)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no such offer");
        }
        PlayStore.openFlow(this, details, params.oldPurchaseToken);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = ready ? PlayStore.purchaseByToken(params.purchaseToken) : null;
        if (purchase == null) {
            l.onAcknowledgePurchaseResponse(ready ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown token") : disconnected());
            return;
        }
        purchase.acknowledged = true;
        l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }
}
