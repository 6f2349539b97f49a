// Stand-in for Play Billing's SkuDetails (the real library can't be had here): a product id and
// its type.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    String getSku() {
        return sku;
    }
}
