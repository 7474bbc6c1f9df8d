/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and nothing is ever charged; see BillingClient for the answers.
 * Holds the token to acknowledge.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String purchaseToken;
    private final String developerPayload;

    private AcknowledgePurchaseParams(Builder builder) {
        this.purchaseToken = builder.purchaseToken;
        this.developerPayload = builder.developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private String purchaseToken;
        private String developerPayload;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(this);
        }
    }
}
