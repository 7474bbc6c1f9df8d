/*
 * Builds a test console whose buttons call the SDK's login, payment, dialog and floating-menu
 * entry points and show each result in a dialog. onCreate sets the layout first and then runs init
 * and BtnEventInit, because both look up views by resource name through Res. init gathers the
 * package name, key hash, stored login key, the giftcode and promoCode values and the printed
 * configuration into one block of text. AddLog then writes that text into the Content field on the
 * main thread. Activity results are passed on to SDKApp so its flows can receive them.
 */
package com.lanredex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.Users;

/**
 控制台Activity
 */

public class  ControlActivity  extends Activity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout has to be set here, before init and BtnEventInit, because findViewById only
        // finds views from the inflated content.
        setContentView(Res.layout(mContext, "activity_control"));

        init();
        BtnEventInit();
    }

    private void BtnEventInit() {
        Button btnLogin = (Button) findViewById(Res.Id(mContext, "GMLogin"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the returned user id is shown in a task dialog.
                SDKApp.Login(mContext, "1", new GMInterface.LoginCallback() {
                    @Override
                    public void onSuccess(String userId, String userSign, EnumDT.ENUserType userType) {
                        GMDialog.init(mContext).task(userId + "登錄成功");
                    }
                });
            }
        });

        Button btnGMPay = (Button) findViewById(Res.Id(mContext, "GMPay"));
        btnGMPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends the same fixed order number, item code, server, role and
                // extra-parameter values declared here.
                String GameOrderSN = "CP2019010911311254DX";
                String ItemCode = "elf_gp_ekiplay60";
                String ServerId = "1";
                String RoleId = "1066";
                String RoleName = "中文名字";
                String ExtraParams = "key1=value1&key2=value2";
                int RoleLevel = 50;
                int VipLv = 8;
                long Exp = 5000;
                int Stage = 0;
                // VipLv, Exp and Stage go after the callback in this call's argument order.
                // Success shows the order number the callback receives, and failure shows its
                // message.
                SDKApp.Payment(mContext, GameOrderSN, ItemCode, ServerId, RoleId, RoleName, RoleLevel, ExtraParams, new GMInterface.PayCallback() {
                    @Override
                    public void onSuccess(String OrderSN) {
                        GMDialog.init(mContext).task("支付成功，接收到的订单号：" + OrderSN);
                    }

                    @Override
                    public void onError(String Msg) {
                        GMDialog.init(mContext).task(Msg);
                    }
                }, VipLv, Exp, Stage);
            }
        });

        Button btnDialog = (Button) findViewById(Res.Id(mContext, "btnDialog"));
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two tip dialogs are requested one after the other, each from its own init call.
                GMDialog.init(mContext).tip("測試1");
                GMDialog.init(mContext).tip("測試2");
            }
        });

        Button btnGMShare = (Button) findViewById(Res.Id(mContext, "GMShare"));
        btnGMShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button btnFloat = (Button) findViewById(Res.Id(mContext, "btnFloat"));
        btnFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the floating menu button, using this activity as its context.
                FloatMenuButton.init(mContext).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to SDKApp first, then lets the base Activity handle it.
        SDKApp.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void init() {
        // The text starts with the package name and the key hash from comm.getKeyHash, each
        // written as key=value and ended with CRLF.
        String Msg = String.format("PackName=%s\r\nfbs=%s\r\n", mContext.getPackageName(), comm.getKeyHash(mContext));
        Users users = new Users(mContext);
        Msg += "UserKey=" + users.getLoginUserKey() + "\r\n";
        AppData appData = new AppData(mContext);
        // If get returns null, string concatenation writes the word null into the log.
        String giftcode = appData.get("giftcode");
        String promoCode = appData.get("promoCode");
        Msg += "giftcode=" + giftcode + "\r\n";
        Msg += "promoCode=" + promoCode + "\r\n";
        AppConfig gmconfig = new AppConfig(mContext);
        // The configuration's own printout is added unchanged at the end.
        Msg += gmconfig.printConfig();

        AddLog("初始化", Msg);

    }

    private void AddLog(final String title, final String msg) {
        // The update goes through comm.postMainThread because Android views may only be changed on
        // the UI thread.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                EditText Content = (EditText) findViewById(Res.Id(mContext, "Content"));
                String msg2 = Content.getText().toString();
                msg2 += "\n";
                msg2 += msg;
                // The title goes before the old text, a newline and the new message. With existing
                // text A and message B, the field becomes the title, A and B on three lines, so
                // earlier titles stay inside the old text.
                Content.setText(title + "\n" + msg2);
            }
        });
    }
}
