/*
 * Stand-in for the android.support.v7.app support library used by this SDK. The Builder is the
 * platform's android.app.AlertDialog.Builder, so the dialog is the platform's own.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
