// Stand-in for Play Billing's SkuDetailsResponseListener (the real library can't be had here): receives the SkuDetails looked up.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
