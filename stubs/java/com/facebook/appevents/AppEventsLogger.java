/*
 * Stand-in for the com.facebook app-events library used by this SDK. Nothing is recorded
 * remotely: each event is written to the log, tag "AppEventsLogger", as one line
 *   event=<name> [valueToSum=<v>] [amount=<a> currency=<code>] params={key=value, ...}
 * with the bundle's keys sorted, so a test can read it through ShadowLog. logPurchase logs the
 * event name "fb_mobile_purchase".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event=" + eventName + " params=" + describe(null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event=" + eventName + " params=" + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event=" + eventName + " valueToSum=" + valueToSum + " params=" + describe(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "event=fb_mobile_purchase amount=" + purchaseAmount
                + " currency=" + (currency == null ? null : currency.getCurrencyCode())
                + " params=" + describe(parameters));
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                if (text.length() > 1) {
                    text.append(", ");
                }
                text.append(key).append('=').append(parameters.get(key));
            }
        }
        return text.append('}').toString();
    }
}
