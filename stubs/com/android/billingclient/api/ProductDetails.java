// Stand-in for Play Billing's ProductDetails (the real library can't be had here): a product id
// and its type.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    String getProductId() {
        return productId;
    }
}
