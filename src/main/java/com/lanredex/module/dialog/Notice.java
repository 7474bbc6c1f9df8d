/*
 * Shows a message dialog that uses the same style and layout as Loading but has no timeout, so it
 * stays until close is called or, when allowed, the user cancels it. Unlike Tip and Loading, it
 * posts nothing to the main thread, so show and close do their work on the caller's thread.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanredex.Res;

public class Notice extends Dialog {

    private static Notice _this;

    public Notice(Context context, int theme) {
        super(context, theme);
    }

    public static void show(Context mContext, String message) {
        show(mContext, message, false);
    }

    public static void show(Context mContext, String message, boolean iscanCancel) {
        if (_this != null && _this.isShowing()) {
            _this.dismiss();
        }
        _this = new Notice(mContext, Res.style(mContext, "module_loanding_dialog"));
        // Touching outside never dismisses it; only the back key can, and only when iscanCancel is
        // true.
        _this.setCanceledOnTouchOutside(false);
        _this.setTitle("");

        _this.setContentView(Res.layout(mContext, "sdk_loading"));
        Window sdk_loading_window = _this.getWindow();
        sdk_loading_window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
        if (message != null && !TextUtils.isEmpty(message)) {
            tv.setText(message);
        } else {
            tv.setVisibility(View.GONE);
        }
        _this.setCancelable(iscanCancel);
        _this.show();
    }

    /**
     * Only the latest dialog is dismissed, because show keeps just that one in _this.
     */
    public static void close() {
        if (_this != null) {
            _this.dismiss();
        }
    }
}
