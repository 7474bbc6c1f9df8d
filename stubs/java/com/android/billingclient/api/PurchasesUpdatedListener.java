/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and nothing is ever charged; see BillingClient for the answers.
 * Only test code may deliver a paid purchase, by calling this listener itself with a Purchase it
 * builds; the stand-in BillingClient only ever answers BILLING_UNAVAILABLE here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
