// Stand-in for Play Billing's PurchasesResponseListener (the real library can't be had here): receives the purchases held.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
