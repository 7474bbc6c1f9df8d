/*
 * Gives callers one object for short user feedback: a toast, an alert with an OK button, a timed
 * tip and a loading dialog. Toasts and alerts are built inside a main-thread callback through
 * comm.postMainThread. The tip and loading calls hand off to Tip and Loading, which do their own
 * posting. Every instance reads one shared static context.
 */
package com.lanredex.module.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lanredex.GMInterface;
import com.lanredex.comm;

public class GMDialog {

    /**
     * Static, so each constructor call replaces the context that every existing instance then
     * uses.
     */
    private static Context mContext;

    public GMDialog(Context context) {
        mContext = context;
    }


    public static GMDialog init(Context context) {
        return new GMDialog(context);
    }

    public void task(final String Msg) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void alert(final String Msg) {
        alert("", Msg, null);
    }

    public void alert(final String Title, final String Msg) {
        alert(Title, Msg, null);
    }

    public void alert(final String Title, final String Msg, final DialogInterface.OnClickListener OnClickListener) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                // Unlike the toast, the dialog is built on the stored context itself, so that
                // context must be able to host a window, such as an Activity.
                AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                dialog.setTitle(Title);
                dialog.setMessage(Msg);
                // A null listener, as the two shorter overloads pass, still shows the button, and
                // pressing it only closes the dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", OnClickListener);
                dialog.show();
            }
        });
    }

    public void tip(String Msg) {
        Tip.show(mContext, Msg, false, Tip.TipType.None);
    }

    public void tip(String Msg, Tip.TipType tipType) {
        Tip.show(mContext, Msg, false, tipType);
    }

    public void loading() {
        // Both loading overloads pass 120000 ms, so the dialog closes itself after two minutes if
        // loadingClose is never called.
        Loading.show(mContext, "", false, 120000);
    }

    public void loading(String Msg) {
        Loading.show(mContext, Msg, false, 120000);
    }

    public void loadingClose() {
        Loading.close();
    }


}
