// Stand-in for Play Billing's BillingClient (the real library can't be had here): a store that
// answers unpaid. Every callback is posted to the main thread; a launched flow is reported as
// cancelled by the user after FLOW_MILLIS, and only the test hook completeLastLaunchedFlow(),
// called before then, makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    /** How long the stand-in's payment sheet stays open before its user cancels it. */
    public static final long FLOW_MILLIS = 10000;

    // The device's store: purchases held (paid, not yet consumed) and the last launched flow.
    private static final List<Purchase> held = new ArrayList<>();
    private static BillingClient lastFlowClient;
    private static BillingFlowParams lastFlowParams;

    private final PurchasesUpdatedListener listener;
    private final Handler flows = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED,
                "Feature " + feature + " is not supported by this stand-in store");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku, params.type));
        post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            list.add(new ProductDetails(p.productId, p.productType));
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (held) {
            lastFlowClient = this;
            lastFlowParams = params;
        }
        flows.postDelayed(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled (stand-in store takes no payment)"), null),
                params, FLOW_MILLIS);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> copy;
        synchronized (held) {
            copy = new ArrayList<>(held);
        }
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), copy));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean found = false;
        synchronized (held) {
            for (Iterator<Purchase> it = held.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    found = true;
                    break;
                }
            }
        }
        BillingResult result = found ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No held purchase with this token");
        post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * Test hook, for a test's own call only (production code must never call it): the user pays
     * for the last launched flow, which is then not cancelled. Adds the purchase to the held
     * purchases and posts onPurchasesUpdated(OK, [purchase]) to that flow's client listener.
     */
    public static void completeLastLaunchedFlow() {
        BillingClient client;
        Purchase purchase;
        synchronized (held) {
            if (lastFlowParams == null) throw new IllegalStateException("No billing flow was launched");
            client = lastFlowClient;
            client.flows.removeCallbacksAndMessages(lastFlowParams);
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA.STUB-" + UUID.randomUUID())
                        .put("productId", lastFlowParams.productId())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 1)
                        .put("quantity", 1)
                        .put("obfuscatedAccountId", lastFlowParams.obfuscatedAccountId)
                        .put("obfuscatedProfileId", lastFlowParams.obfuscatedProfileId);
                purchase = new Purchase(json.toString(), "stub-signature");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            held.add(purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /** For tests to start clean: forgets the held purchases and the last launched flow. */
    public static void reset() {
        synchronized (held) {
            held.clear();
            lastFlowClient = null;
            lastFlowParams = null;
        }
    }
}
