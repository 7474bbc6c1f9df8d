/*
 * Shows a brief message dialog with an optional icon chosen by TipType, then dismisses it after a
 * delay that grows with the message length. show posts its work to the main thread, dismisses the
 * previous tip if it is still showing, and fills the sdk_tip layout through resources looked up by
 * name. Each timer holds its own dialog, so an old timer does not close a newer tip. close
 * dismisses whatever the static _this holds when its callback runs.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

public class Tip extends Dialog {

    /**
     * Latest tip built by show; close acts on this reference only.
     */
    private static Tip _this;

    public Tip(Context context, int theme) {
        super(context, theme);
    }

    public static void show(Context mContext, String message) {
        show(mContext, message, false, TipType.None);
    }

    public static void show(Context mContext, String message, TipType tipType) {
        show(mContext, message, false, tipType);
    }

    public enum TipType {
        None, Success, Error, Info, Warn, Network, Question
    }

    public static void show(final Context mContext, final String message, final boolean iscanCancel, final TipType tipType) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                if (_this != null && _this.isShowing()) {
                    _this.dismiss();
                }
                // Uses its own module_tip_dialog style rather than the loading style.
                _this = new Tip(mContext, Res.style(mContext, "module_tip_dialog"));

                // One flag governs both touch-outside and back-key cancelling, and every overload
                // in this class passes false.
                _this.setCanceledOnTouchOutside(iscanCancel);
                _this.setCancelable(iscanCancel);
                _this.setTitle("");

                _this.setContentView(Res.layout(mContext, "sdk_tip"));
                _this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tv = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
                // Null or empty text hides the message view, leaving only the icon, if any.
                if (message != null && !TextUtils.isEmpty(message)) {
                    tv.setText(message);
                } else {
                    tv.setVisibility(View.GONE);
                }
                ImageView icon = (ImageView) _this.findViewById(Res.Id(mContext, "tipIcon"));
                // None hides the icon; each other type sets a drawable, found by name, as the icon
                // background.
                switch (tipType) {
                    case None:
                        icon.setVisibility(View.GONE);
                        break;
                    case Success:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_success"));
                        break;
                    case Error:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_error"));
                        break;
                    case Info:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_info"));
                        break;
                    case Warn:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_warn"));
                        break;
                    case Network:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_network"));
                        break;
                    case Question:
                        icon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_question"));
                        break;
                }
                _this.setCancelable(iscanCancel);
                _this.show();
                // Null counts as length 0. The thresholds are checked in rising order, so the last
                // one met wins: 19 chars stays at 2300 ms, 25 gives 3000, 45 gives 5000 and 60
                // gives 15000.
                int messageLength = message == null ? 0 : message.length();
                int delayMillis = 2300;
                if (messageLength >= 20) {
                    delayMillis = 3000;
                }
                if (messageLength >= 40) {
                    delayMillis = 5000;
                }
                if (messageLength >= 50) {
                    delayMillis = 15000;
                }
                // Captured so the timer dismisses this tip even after a later show has replaced
                // _this.
                final Tip tip = _this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tip.dismiss();
                    }
                }, delayMillis);
            }
        });
    }

    public static void close() {
        if (_this != null) {
            comm.postMainThread(new GMInterface.MainTheardCallback() {//在主线程关闭
                @Override
                public void run() {
                    // Reads _this when the callback runs, so it closes whichever tip was built
                    // last by then.
                    if (_this != null) _this.dismiss();
                }
            });
        }

    }
}
