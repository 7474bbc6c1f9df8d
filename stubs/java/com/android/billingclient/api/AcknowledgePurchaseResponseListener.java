/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and nothing is ever charged; see BillingClient for the answers.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
