// Stand-in for Play Billing's PurchasesUpdatedListener (the real library can't be had here): told the outcome of a launched billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
