/*
 * Stand-in for the com.android.billingclient store-billing library used by this SDK. No store
 * is reachable here and NOTHING is ever charged. Listeners are called synchronously:
 *   startConnection      -> the client is ready; onBillingSetupFinished(OK)
 *   isReady              -> true between a startConnection and endConnection
 *   queryPurchases       -> OK with an empty list (the stand-in owns nothing)
 *   querySkuDetailsAsync -> OK with one SkuDetails per asked product id, built from
 *                           {"productId": id, "type": the asked type}
 *   launchBillingFlow    -> the purchase answers unpaid: the listener given to setListener gets
 *                           onPurchasesUpdated(BillingResult(BILLING_UNAVAILABLE,
 *                           "no store here, nothing charged"), null), and the same result is
 *                           returned
 *   consumeAsync         -> OK with the token
 *   acknowledgePurchase  -> OK
 * Nothing here makes a purchase paid: only test code may deliver one, by calling the
 * PurchasesUpdatedListener itself with a Purchase it builds.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        if (listener != null) {
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.getMessage()), null);
            }
            return;
        }
        if (listener != null) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params == null ? null : params.getSkuDetails();
        Log.i(TAG, "launchBillingFlow sku=" + (skuDetails == null ? null : skuDetails.getSku())
                + ": no store here, nothing charged");
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "no store here, nothing charged");
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (listener != null) {
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (listener != null) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepted for the project's call; the stand-in has no pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
