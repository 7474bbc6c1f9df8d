/*
 * Stand-in for the com.google.android.gms.common services library used by this SDK. Only the
 * two result codes GoogleApiAvailability answers.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
