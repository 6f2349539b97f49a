// Stand-in for Play Billing's ProductDetailsResponseListener (the real library can't be had here): receives the ProductDetails looked up.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
