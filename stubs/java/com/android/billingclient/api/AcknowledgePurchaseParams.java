/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and nothing is ever charged; see BillingClient for the answers.
 * The stand-in acknowledges every purchase, so nothing is kept.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams(Builder builder) {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(this);
        }
    }
}
