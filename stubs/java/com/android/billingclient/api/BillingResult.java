/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and nothing is ever charged; see BillingClient for the answers.
 * A response code from BillingClient.BillingResponseCode and a debug message.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
