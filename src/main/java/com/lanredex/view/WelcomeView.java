/*
 * Shows a welcome panel with the user's name and a dotted loading text, then enters the game after
 * a countdown unless re-login is chosen. A Timer thread ticks once a second and posts a
 * main-thread update that cycles the dots. The tick that reads zero also closes all panels and
 * reports InGame. The btnrelogin button cancels the timer and reports ReLogin, but leaves the
 * panel open.
 */
package com.lanredex.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lanredex.GMInterface;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeView extends SDKBaseView {

    private GMDialog _dialog;
    private GMAPI _gmapi;

    /**
     * Starting count in seconds: with 4, the ticks at 1s through 5s read 4, 3, 2, 1 and 0, and the
     * fifth enters the game. Changing it before the first tick changes the delay.
     */
    public int TimeSecond = 4;
    private Timer mTimer;

    private GMInterface.WelcomeCallback _cb;
    private Map<String, String> _user;

    public WelcomeView(Context mContext, Map<String, String> user, GMInterface.WelcomeCallback cb) {
        super(mContext, "sdk_welcomeview", false, false, false, "tipdialog_anim");
        super.show();
        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);
        _cb = cb;
        _user = user;
        BtnEvent();

        TimeOutRunGame();
    }

    private void BtnEvent() {
        getTextView("txtusername").setText(_user.get("UserName"));

        setOnClick("btnrelogin", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling stops ticks that have not yet run, but a tick whose post is already
                // queued still runs.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                _cb.onAction("ReLogin");
            }
        });

    }

    public void TimeOutRunGame() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Cancelling inside the zero tick stops later ticks, while this run still finishes
                // and posts the game entry.
                if (TimeSecond <= 0 && mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                Log.i("Timer", "GMLog:  " + TimeSecond + "后自动进入游戏");

                // Read now: by the time the post runs, the decrement below has usually happened.
                final int second = TimeSecond;
                comm.postMainThread(
                        new GMInterface.MainTheardCallback() {
                            @Override
                            public void run() {
                                String txtloading = getTextView("txtloading").getText().toString();
                                // Cycles the dots, so three dots reset to one: "..." becomes "",
                                // then ".".
                                if (txtloading.length() == 3) txtloading = "";
                                txtloading += ".";
                                getTextView("txtloading").setText(txtloading);

                                // Only the tick that counted 0 enters the game, once.
                                if (second <= 0) {

                                    // closeAll removes every panel, this one included, before
                                    // InGame is reported.
                                    closeAll();

                                    _cb.onAction("InGame");
                                }

                            }
                        });

                TimeSecond--;
            }
        }, 1000, 1000);
    }

}
