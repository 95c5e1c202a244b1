/* Stand-in for Google Play Billing's Purchase (see BillingClient); PlayStore makes them. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    boolean acknowledged;

    /**
     * Play Billing builds a Purchase from purchase JSON and a signature; this stub takes the
     * fields directly and has no original JSON or signature to return.
     */
    Purchase(String productId, String productType, int purchaseState, String purchaseToken, String orderId) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Null while pending. */
    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
