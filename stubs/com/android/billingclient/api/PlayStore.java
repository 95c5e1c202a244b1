/*
 * The billing stand-in's side of Google Play (see BillingClient): the products offered and the
 * purchases the account holds, and the one open purchase flow. It starts empty - nothing offered,
 * nothing owned - and only a test's own call adds a product or a purchase or pays a flow.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int serial;

    private static BillingClient flowClient;
    private static ProductDetails flowProduct;
    private static String flowOldToken;

    private PlayStore() {
    }

    /** Test only: offers the product. */
    public static synchronized void addProduct(ProductDetails details) {
        products.put(details.getProductId(), details);
    }

    /** Test only: the account holds this purchase (state: Purchase.PurchaseState). */
    public static synchronized Purchase addPurchase(String productId, String productType, int state) {
        serial++;
        Purchase purchase = new Purchase(productId, productType, state, "token-" + serial,
                state == Purchase.PurchaseState.PURCHASED ? "GPA.0000-" + serial : null);
        purchases.add(purchase);
        return purchase;
    }

    /**
     * Test only: the user pays (true) or cancels (false) the open purchase flow; the client's
     * listener hears it. False when no flow is open.
     */
    public static boolean completePurchase(boolean paid) {
        BillingClient client;
        List<Purchase> bought = null;
        synchronized (PlayStore.class) {
            if (flowClient == null) {
                return false;
            }
            client = flowClient;
            if (paid) {
                if (flowOldToken != null) {
                    purchases.remove(purchaseByToken(flowOldToken));
                }
                bought = Collections.singletonList(addPurchase(flowProduct.getProductId(),
                        flowProduct.getProductType(), Purchase.PurchaseState.PURCHASED));
            }
            flowClient = null;
            flowProduct = null;
            flowOldToken = null;
        }
        if (client.listener != null) {
            client.listener.onPurchasesUpdated(new BillingResult(paid ? BillingClient.BillingResponseCode.OK
                    : BillingClient.BillingResponseCode.USER_CANCELED, paid ? "" : "user canceled"), bought);
        }
        return true;
    }

    /** Test only: offers nothing, owns nothing, closes any flow. */
    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        flowClient = null;
        flowProduct = null;
        flowOldToken = null;
    }

    static synchronized ProductDetails product(String productId) {
        return products.get(productId);
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.productType.equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized List<Purchase> owned(String productId) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized Purchase purchaseByToken(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized void openFlow(BillingClient client, ProductDetails details, String oldToken) {
        flowClient = client;
        flowProduct = details;
        flowOldToken = oldToken;
    }
}
