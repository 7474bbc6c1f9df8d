/*
 * Shows a single loading dialog with an optional message and closes it by timer or on request.
 * show runs on the main thread via comm.postMainThread. It dismisses the dialog still held in the
 * static _this if that one is showing, then builds a fresh one from resources looked up by name,
 * so only the newest dialog is referenced. close also posts to the main thread and dismisses
 * whatever _this holds when its callback runs.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

public class Loading extends Dialog {

    /**
     * Latest dialog built by show; close dismisses this one, while each timer dismisses the dialog
     * it was created for.
     */
    private static Loading _this;

    public Loading(Context context, int theme) {
        super(context, theme);
    }


    public static void show(Context mContext) {
        // This short overload times out after 6000 ms, far sooner than the 120000 ms GMDialog
        // passes.
        show(mContext, "", false, 6000);
    }

    public static void show(Context mContext, String message, int LoadTimeout) {
        show(mContext, message, false, LoadTimeout);
    }


    public static void show(final Context mContext, final String message, final boolean iscanCancel, final int LoadTimeout) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                try {
                    if (_this != null && _this.isShowing()) {
                        _this.dismiss();
                    }
                    // Style, layout and view id are resolved by name through Res at run time, so
                    // renaming those resources breaks this lookup.
                    _this = new Loading(mContext, Res.style(mContext, "module_loanding_dialog"));
                    _this.setCancelable(iscanCancel);
                    _this.setCanceledOnTouchOutside(false);
                    _this.setTitle("");

                    _this.setContentView(Res.layout(mContext, "sdk_loading"));
                    _this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView tv = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
                    // Null or empty text hides the message view and leaves the rest of the layout.
                    if (message != null && !TextUtils.isEmpty(message)) {
                        tv.setText(message);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                    _this.show();
                    // Created inside the main-thread callback, so the timer runs on that thread
                    // and dismisses this dialog, not a newer one, after LoadTimeout ms.
                    final Loading loading = _this;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    }, LoadTimeout);
                } catch (Exception ex) {
                    // Any failure while building or showing is only logged, so the caller gets
                    // neither a dialog nor an error.
                    Log.d("Loading", "GMLog: " + " " + ex.getMessage());
                }
            }
        });
    }


    public static void close() {
        if (_this != null) {
            comm.postMainThread(new GMInterface.MainTheardCallback() {//在主线程关闭
                @Override
                public void run() {
                    // _this is read when the callback runs, not when close was called, so this
                    // dismisses whichever dialog show had built by then.
                    if (_this != null) _this.dismiss();
                }
            });

        }
    }
}
