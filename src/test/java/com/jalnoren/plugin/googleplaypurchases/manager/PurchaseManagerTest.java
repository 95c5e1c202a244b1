/*
 * Exercises PurchaseManager against PlayStore, which the tests fill with products and purchases.
 * Each test calls a PurchaseManager method with a Recorder as its rx Observer, then checks what
 * the Recorder heard and the resulting flags on GooglePlayPurchasesPao and RemoveAdsPao. The
 * inApp, offer and subs helpers build ProductDetails with prices in micros of USD. own and buy
 * wrap the purchase-query and purchase calls. PlayStore is static, so its contents carry from call
 * to call within a test until clearStore empties it after every test.
 */
package com.jalnoren.plugin.googleplaypurchases.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.jalnoren.bean.OwnPurchaseBean;
import com.jalnoren.bean.PurchaseBean;
import com.jalnoren.bean.SkuDetailBean;
import com.jalnoren.managers.paymethod.PayMethodData;
import com.jalnoren.plugin.googleplaypurchases.common.BillingClientWrapper;
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;
import com.jalnoren.plugins.pao.RemoveAdsPao;
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager;
import com.ralbetec.jalnoren.photograph.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * Both are singletons shared by every test in the class.
     */
    private static final PurchaseManager pm = PurchaseManager.INSTANCE;
    private static final GooglePlayPurchasesPao pao = GooglePlayPurchasesPao.INSTANCE;

    /** Records what an observer hears, in order. */
    public static class Recorder<T> implements Observer<T> {
        public final List<String> events = new ArrayList<>();
        public T value;
        public Throwable error;

        @Override
        public void onNext(T t) {
            events.add("next");
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            events.add("error");
            error = e;
        }

        @Override
        public void onCompleted() {
            events.add("completed");
        }
    }

    public static ProductDetails inApp(String id, long micros) {
        // The price is given in micros, so 4_990_000 means 4.99 USD; no subscription offers are
        // attached.
        return new ProductDetails(id, BillingClient.ProductType.INAPP, id + " name", "",
                new ProductDetails.OneTimePurchaseOfferDetails(micros, "USD"), null);
    }

    public static ProductDetails.SubscriptionOfferDetails offer(String token, String tag, long... micros) {
        ProductDetails.PricingPhase[] phases = new ProductDetails.PricingPhase[micros.length];
        for (int i = 0; i < micros.length; i++) {
            // Every phase but the last gets 1 in the third argument and the last gets 0; offer(t,
            // trial, 0, 4_990_000) therefore gives a free phase followed by a 4.99 phase.
            phases[i] = new ProductDetails.PricingPhase(micros[i], "USD", i + 1 < micros.length ? 1 : 0, "P1M");
        }
        // A null tag gives an offer with an empty tag list, not a list holding null.
        List<String> tags = tag == null ? Collections.emptyList() : Collections.singletonList(tag);
        return new ProductDetails.SubscriptionOfferDetails(token, tags, phases);
    }

    public static ProductDetails subs(String id, ProductDetails.SubscriptionOfferDetails... offers) {
        // In-app offer details are null here, and the offers keep the order they are passed in.
        return new ProductDetails(id, BillingClient.ProductType.SUBS, id + " name", "", null, Arrays.asList(offers));
    }

    @After
    public void clearStore() {
        PlayStore.clear();
    }

    @Test
    public void startOwnsNothingAndOffersNothing() {
        // App.onCreate has queried the empty stand-in: unpaid.
        assertFalse(pao.isAllow());
        assertFalse(pao.isUnlockAll());
        assertFalse(pao.isSubscribeVip());
        assertFalse(RemoveAdsPao.INSTANCE.hasRemoveAd());
        assertTrue(pm.getOwnPurchaseList().isEmpty());
    }

    @Test
    public void querySkuDetailsGivesOneBeanPerProductAndOfferWithPrices() {
        PlayStore.addProduct(inApp("remove_ads", 4_990_000));
        PlayStore.addProduct(inApp("unlock_all", 5_000_000));
        PlayStore.addProduct(subs("vip_month", offer("t-basic", "basic", 4_990_000), offer("t-trial", "trial", 0, 4_990_000)));
        Recorder<List<SkuDetailBean>> rec = new Recorder<>();
        // not_sold is absent from PlayStore, so it yields no bean; the other three give four beans
        // because vip_month has two offers.
        pm.querySkuDetails(Arrays.asList(new PurchaseBean("remove_ads", 1), new PurchaseBean("unlock_all", 1),
                new PurchaseBean("vip_month", 2), new PurchaseBean("not_sold", 1)), rec);

        // One onNext carrying the whole list, then completion.
        assertEquals(Arrays.asList("next", "completed"), rec.events);
        List<SkuDetailBean> list = rec.value;
        assertEquals(4, list.size());
        // subscriptions first, one bean per offer
        assertEquals(Collections.singletonList("basic"), list.get(0).getOfferTags());
        // Formatted prices drop trailing zeros: 4_990_000 micros gives 4.99USD, 5_000_000 gives
        // 5USD and 0 gives 0USD.
        assertEquals("4.99USD", list.get(0).getPricingPhases().get(0).getFormattedPrice());
        assertEquals("0USD", list.get(1).getPricingPhases().get(0).getFormattedPrice());
        // The trial bean carries both phases of its offer, the free one first.
        assertEquals(2, list.get(1).getPricingPhases().size());
        assertEquals("4.99USD", list.get(2).getPrice());
        assertEquals(4_990_000L, list.get(2).getPriceAmountMicros());
        assertEquals("5USD", list.get(3).getPrice());
    }

    @Test
    public void queryInAppProductsPrefetchesWhatTheShopOffers() {
        PlayStore.addProduct(inApp("unlock_all2", 1_000_000));
        pm.queryInAppProducts(RemoveAdsPao.IN_APP_SKUS);
        assertTrue(RemoveAdsPao.INSTANCE.hasRemoveAll());
        assertFalse(RemoveAdsPao.INSTANCE.hasRemoveAd());
    }

    @Test
    public void selectSubscriptionOfferTakesExactTagsThenBasicThenFirst() {
        ProductDetails.SubscriptionOfferDetails first = offer("a", "intro", 1);
        ProductDetails.SubscriptionOfferDetails basic = offer("b", "basic", 2);
        ProductDetails.SubscriptionOfferDetails trial = offer("c", "trial", 0, 2);
        ProductDetails details = subs("vip_year", first, basic, trial);
        // A match needs the requested tag list to equal the offer's tags, so trial wins over the
        // earlier offers.
        assertEquals(trial, pm.selectSubscriptionOffer(details, Collections.singletonList("trial")));
        // An unknown tag, or a null list below, falls back to the offer tagged basic.
        assertEquals(basic, pm.selectSubscriptionOffer(details, Collections.singletonList("gone")));
        assertEquals(basic, pm.selectSubscriptionOffer(details, null));
        // No offer has exactly the tags [trial, x] and none is tagged basic, so the first offer is
        // returned.
        assertEquals(first, pm.selectSubscriptionOffer(subs("vip_year", first, trial), Arrays.asList("trial", "x")));
        // In-app products have no subscription offers, so the result is null.
        assertNull(pm.selectSubscriptionOffer(inApp("remove_ads", 1), null));
    }

    /** Owns the products, queries own purchases; returns the 9009 result code. */
    private int own(String... inAppThenSubs) {
        PlayStore.clear();
        for (String id : inAppThenSubs) {
            // Ids starting with vip are owned as subscriptions, all others as in-app products.
            String type = id.startsWith("vip") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            PlayStore.addPurchase(id, type, Purchase.PurchaseState.PURCHASED);
        }
        // The -1 remains when no result for request 9009 reaches the listener during the query.
        int[] result = {-1};
        BBActivityResultManager.OnActivityResultListener l = (a, request, code, data) -> {
            if (request == 9009) result[0] = code;
        };
        // The listener is registered only around the query, so the result must arrive before
        // queryOwnPurchases returns; later results go unseen.
        BBActivityResultManager.getInstance().register(l);
        Recorder<List<OwnPurchaseBean>> rec = new Recorder<>();
        pm.queryOwnPurchases(rec);
        BBActivityResultManager.getInstance().unregister(l);
        // The query emits its list without completing.
        assertEquals(Collections.singletonList("next"), rec.events);
        return result[0];
    }

    private void assertStates(boolean noAd, boolean unlockAll, boolean vip) {
        assertEquals(noAd, pao.isAllow());
        assertEquals(unlockAll, pao.isUnlockAll());
        assertEquals(vip, pao.isSubscribeVip());
    }

    @Test
    public void queryOwnPurchasesSetsStatesFromOwnedProducts() {
        assertEquals(1, own("remove_ads_7days"));
        assertStates(true, false, false);
        // Each own call clears PlayStore first, so the flags reflect only the product just owned:
        // unlock_all3 alone sets no-ad and unlock-all, and vip_month alone sets all three.
        assertEquals(1, own("unlock_all3"));
        assertStates(true, true, false);
        assertEquals(1, own("vip_month"));
        assertStates(true, true, true);
        // With nothing owned the result code is 0 and every flag is cleared.
        assertEquals(0, own());
        assertStates(false, false, false);

        // Pending purchases, whether in-app or subscription, count as not owned; the query also
        // accepts a null observer.
        PlayStore.addPurchase("remove_ads", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PENDING);
        PlayStore.addPurchase("sub_week", BillingClient.ProductType.SUBS, Purchase.PurchaseState.PENDING);
        pm.queryOwnPurchases(null);
        assertStates(false, false, false);
        assertTrue(pm.getOwnPurchaseList().isEmpty());
    }

    private Recorder<String> buy(String sku, int priceType) {
        Recorder<String> rec = new Recorder<>();
        // These tests pass 1 as the price type for in-app products and 2 for subscriptions.
        pm.purchaseProduct(new PayMethodData(sku, priceType, null, null), rec);
        return rec;
    }

    @Test
    public void purchaseProductAnswersOneWhenBoughtTwoWhenOwnedOrTheError() {
        Robolectric.setupActivity(MainActivity.class);   // Play's flow needs an activity
        PlayStore.addProduct(inApp("remove_ads", 4_990_000));
        Recorder<String> rec = buy("remove_ads", 1);
        assertTrue(rec.events.isEmpty());          // Play's flow is open: not paid yet
        // completePurchase(true) finishes the open flow as paid and returns true; the Recorder
        // then gets 1 and the no-ad flag is set.
        assertTrue(PlayStore.completePurchase(true));
        assertEquals("1", rec.value);
        assertStates(true, false, false);
        OwnPurchaseBean own = pm.getOwnPurchaseList().get(0);
        assertEquals("remove_ads", own.getSku());

        Recorder<Purchase> owned = new Recorder<>();
        // Reading PlayStore through BillingClientWrapper shows that the bought purchase was
        // acknowledged and carries the token PurchaseManager recorded.
        BillingClientWrapper.INSTANCE.queryPurchasesByType(BillingClient.ProductType.INAPP, new Recorder<List<Purchase>>() {
            @Override
            public void onNext(List<Purchase> list) {
                owned.onNext(list.get(0));
            }
        });
        assertTrue(owned.value.isAcknowledged());
        assertEquals(own.getPurchaseToken(), owned.value.getPurchaseToken());

        // Buying a product that is already owned answers 2 at once, with no flow opened.
        assertEquals("2", buy("remove_ads", 1).value);

        PlayStore.addProduct(inApp("unlock_all", 5_000_000));
        rec = buy("unlock_all", 1);
        PlayStore.completePurchase(false);
        assertEquals("1", rec.error.getMessage());  // USER_CANCELED
        assertFalse(pao.isUnlockAll());

        assertEquals("4", buy("unlock_all2", 1).error.getMessage());   // not offered
        // A null product id fails with 0.
        assertEquals("0", buy(null, 1).error.getMessage());
    }

    @Test
    public void purchaseProductSetsTheStatesOfWhatWasBought() {
        Robolectric.setupActivity(MainActivity.class);   // Play's flow needs an activity
        PlayStore.addProduct(inApp("unlock_all2", 5_000_000));
        buy("unlock_all2", 1);
        PlayStore.completePurchase(true);
        // Buying unlock_all2 sets only the unlock-all flag.
        assertStates(false, true, false);

        PlayStore.addProduct(subs("vip_month", offer("t", "basic", 2_000_000)));
        Recorder<String> rec = buy("vip_month", 2);
        PlayStore.completePurchase(true);
        // After the subscription is paid, all three flags are set.
        assertEquals("1", rec.value);
        assertStates(true, true, true);
    }
}
