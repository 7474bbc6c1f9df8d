/*
 * Runs a payment screen for one game order, letting the player pay through Google Play in-app
 * billing, a separate token app, or an account balance, and reports the outcome to the caller's
 * PayCallback. The constructor reads the order and role fields from the parameter map, fills in
 * the user and balance text, wires the buttons and registers the billing listeners. A Google Play
 * or token payment first creates a platform order, whose number is kept in _OrderSN, and later
 * sends the purchase data back to the platform under that number. Every success path sets
 * PaymentResult before closing, so close and closeAll report "payment cancelled" only when no
 * payment succeeded.
 */
package com.lanredex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.BillingUtils;
import com.lanredex.tools.Comm_CutImage;
import com.lanredex.tools.Comm_NetWork;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;

import java.util.List;
import java.util.Map;

public class PurchaseView extends SDKBaseView {
    /**
     * Receives the platform order number on success or a message on error; failed attempts call
     * onError without closing the view, so it can be called more than once.
     */
    private GMInterface.PayCallback _cb;
    private GMDialog _dialog;
    private GMAPI _gmapi;
    private BillingUtils _Billing;

    /**
     * Platform order number, null until GMPay_CreateOrder or BalancePay succeeds; it also keys the
     * local Comm_Order records and is sent as the billing developer payload.
     */
    private String _OrderSN;
    /**
     * Game-side order number taken from Params ("" if the key is absent) and passed unchanged to
     * the platform calls.
     */
    private String _GameOrderSN;
    private String _ItemCode;
    private String _ServerId;
    private String _RoleId;
    private String _RoleName;
    private int _RoleLevel;
    private int _VipLv;
    private long _Exp;
    private int _Stage;

    private AppConfig _AppConfig;
    private Comm_TokenApp _TokenApp;
    /**
     * Set to true only after a payment is confirmed, just before closeAll, so the close overrides
     * can tell a finished payment from an abandoned one.
     */
    private boolean PaymentResult =false;

    public PurchaseView(Context mContext, Map<String, Object> Params, GMInterface.PayCallback cb) {
        super(mContext, "sdk_purchaseview", false,true);
        super.show();

        // A missing key gives "" for text fields and 0 for the number fields below.
        this._GameOrderSN = Params.containsKey("GameOrderSN") ? Params.get("GameOrderSN").toString() : "";
        this._ItemCode = Params.containsKey("ItemCode") ? Params.get("ItemCode").toString() : "";
        this._ServerId = Params.containsKey("ServerId") ? Params.get("ServerId").toString() : "";
        this._RoleId = Params.containsKey("RoleId") ? Params.get("RoleId").toString() : "";
        this._RoleName = Params.containsKey("RoleName") ? Params.get("RoleName").toString() : "";
        // Numeric fields are parsed from their text, so "12" gives 12, while text that is not an
        // int makes Integer.valueOf throw NumberFormatException.
        this._RoleLevel = Params.containsKey("RoleLevel") ? Integer.valueOf(Params.get("RoleLevel").toString()) : 0;
        this._VipLv = Params.containsKey("VipLv") ? Integer.valueOf(Params.get("VipLv").toString()) : 0;
        this._Exp = Params.containsKey("Exp") ? Integer.valueOf(Params.get("Exp").toString()) : 0;
        this._Stage = Params.containsKey("Stage") ? Integer.valueOf(Params.get("Stage").toString()) : 0;

        this._cb = cb;
        this._dialog = new GMDialog(mContext);
        this._gmapi = new GMAPI(mContext);
        this._AppConfig=new AppConfig(mContext);

        // _Billing only exists after InitBilling, but the button listeners use it only when
        // clicked, which happens after the constructor returns.
        InitControl();
        BtnEvent();
        InitBilling();
    }

    private void InitControl(){
        // The current login is read once here; the labels are not refreshed if the login changes
        // while the view is open.
        final  Map<String,String> user= Users.init().getCurrentLogin("");
        getTextView("txtUserId").setText(user.get("UserId"));
        getTextView("txtUserName").setText(user.get("UserName"));

        // The balance arrives in a callback and views may only be changed on the Android main
        // thread, so the update is posted there; null data leaves the old text.
        _gmapi.getBalance(new GMInterface.onResult() {
            @Override
            public void onSuccess(final Object Data) {
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        if (Data!=null)
                            getTextView("txtBalance").setText(Data.toString());
                    }
                });

            }

            // A balance error is only logged and the balance label keeps its layout text.
            @Override
            public void onError(int code, String Msg) {
                Log.e("PurchaseView","GMLog: "+" getBalance onError:"+Msg);
            }
        });
    }

    private void BtnEvent() {

        setOnClick("btnCutImg", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole view as a bitmap and saves it, then confirms with a dialog.
                Bitmap bit = Comm_CutImage.CutBitmapFromView(_view);
                Comm_CutImage.SaveImage(bit);
                _dialog.task(Res.getString(mContext, "sdk_btn_cutimgSuccess"));
            }
        });

        setOnClick("btnGoogleplay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before a platform order is created, so no order is made
                // while offline.
                if (!Comm_NetWork.isNetworkConnected(mContext)) {
                    _dialog.task(Res.getString(mContext, "NetworkError"));
                    return;
                }
                Log.i("Google支付","GMLog_初始化");
                if(_AppConfig.getPaymentMode()==3)
                {
                    //令牌APP支付模式，未安装令牌APP时先询问
                    _TokenApp=new Comm_TokenApp(mContext);
                    // When the token app is missing, the positive button still calls TokenAppPay
                    // and the negative button just dismisses the dialog.
                    if(!_TokenApp.InstallCheck())
                        new AlertDialog.Builder(mContext).setTitle(Res.getString(mContext, "installtokenq"))
                            .setMessage(Res.getString(mContext, "installtoken"))
                                .setPositiveButton(Res.getString(mContext, "installyes"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TokenAppPay();
                                }
                                }).setNegativeButton(Res.getString(mContext, "installno"), null).show();
                    else
                        TokenAppPay();
                }
                else
                {
                    //GooglePlay内购模式
                    InAppbilling();
                }
            }
        });

        setOnClick("btnBalancePay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance payment pays the game order directly; unlike the Google Play path, no
                // local Comm_Order record is written.
                _dialog.loading();
                _gmapi.BalancePay(_GameOrderSN, new GMInterface.onResult() {
                    @Override
                    public void onSuccess(Object Data) {
                        _dialog.loadingClose();
                        _OrderSN=Data.toString();

                        PaymentResult =true;
                        _cb.onSuccess(_OrderSN);
                        closeAll();
                    }

                    @Override
                    public void onError(int code, String Msg) {
                        _dialog.loadingClose();
                        _dialog.task(Msg);
                        _cb.onError(Msg);
                    }
                });
            }
        });

        // Lets the player retry pending orders after a failed payment; it works from locally
        // stored orders, not from the current one.
        TextView btnPaymentfailed=(TextView)_view.findViewById(Res.Id(mContext,"btnPaymentfailed"));
        btnPaymentfailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付失败，重新支付
                //1.先检查异常订单
                Comm_Order  c_order=Comm_Order.init();
                // When one or more abnormal orders exist they are passed to
                // SDKApp.AbnormalOrder_handler with a new GMAPI; with none, a tip says there is no
                // payment to redo.
                int AbnormalOrderCount =c_order.checkAbnormalOrder();
                if(AbnormalOrderCount>0){
                    Log.i("PurchaseView","GMLog:  AbnormalOrder 發現異常訂單有："+AbnormalOrderCount);
                    //2.補單
                    GMAPI gmapi=new GMAPI(mContext);
                    SDKApp.AbnormalOrder_handler(0,_dialog,gmapi);
                }
                else {
                    _dialog.tip( Res.getString(mContext, "sdk_purchase_Re_NotPayment"));
                }
            }
        });
    }

    /**
     * The listeners below are only registered when Google Play services are available; otherwise
     * the only effect is the tip.
     */
    private void InitBilling() {
        _Billing = new BillingUtils(mContext);
        //初始化，检测Google服务功能
        if (!_Billing.isGooglePlayServicesAvailable()) {
            //不支持Google内购
            _dialog.tip(Res.getString(mContext, "sdk_purchase_nobillig"));
        } else {
            //支持Google内购
            //连接GooglePlay
            _Billing.startConnect(new BillingUtils.onConnectResult() {
                // A successful connection needs no action; buying starts later from the button.
                @Override
                public void onConnectSuccess() {

                }

                @Override
                public void onConnectError() {
                    _dialog.tip(Res.getString(mContext, "sdk_purchase_connecterror"));
                }
            });

            //购买回调
            _Billing.setBillingResult(new BillingUtils.onBillingResult() {
                @Override
                public void onPurchaseSuccess(Purchase purchase) {
                    Log.i("PurchaseView","GMLog:onPurchaseSuccess");
                    Log.i("PurchaseView","GMLog: onPurchaseSuccess Sku="+purchase.getSku());
                    Log.i("PurchaseView","GMLog: onPurchaseSuccess OrderId="+purchase.getOrderId());
                    Log.i("PurchaseView","GMLog: onPurchaseSuccess ItemCode="+_ItemCode);

                    String ChannelOrderSN=purchase.getOrderId();
                    String VerifyJSON=purchase.getOriginalJson();       //收據
                    String PurchaseToken=purchase.getPurchaseToken();  //购买令牌

                    // Any empty order id, receipt or token stops here, before the local record is
                    // updated and before the platform is called.
                    if (ChannelOrderSN.length() == 0 || VerifyJSON.length() == 0 || PurchaseToken.length() == 0) {
                        Log.i("PurchaseView","GMLog: onPurchaseSuccess 檢測到訂單號或返回數據異常" );
                        _dialog.tip(Res.getString(mContext, "sdk_onPurchaseSuccess_error"));
                        return;
                    }
                    Comm_Order.init().PurchaseSuccess(_OrderSN, ChannelOrderSN, VerifyJSON, PurchaseToken);
                    //发起订单请求
                    Log.i("PurchaseView","GMLog:  GP內購 平台發起结单請求");
                    _dialog.loading();
                    // Arguments are pay type, platform order, channel order, game order, receipt
                    // JSON, server, role id, role name and the role level as text.
                    _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay, _OrderSN, ChannelOrderSN, _GameOrderSN, VerifyJSON, _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel), new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            _dialog.loadingClose();
                            Log.i("PurchaseView","GMLog:  GP內購 平台结单成功，內購支付成功");
                            Comm_Order.init().Remove(_OrderSN);

                            PaymentResult =true;
                            _cb.onSuccess(_OrderSN);
                            closeAll();
                        }

                        @Override
                        public void onError(int code, String Msg) {
                            Log.i("PurchaseView","GMLog:  GP內購 平台结单失敗"+Msg);
                            _dialog.loadingClose();
                            _dialog.tip(Msg);

                            _cb.onError(Msg);
                        }
                    });
                }

                @Override
                public void onPurchaseFail(int responseCode) {
                    _dialog.loadingClose();
                    Log.i("PurchaseView","GMLog: onPurchaseFail responseCode："+responseCode);
                    switch (responseCode) {
                        case 0:
                        case 1://用户取消

                            break;
                        // The stored token for _OrderSN is consumed only when one was recorded;
                        // the consume listener below then marks the order as used.
                        case 7://该项目已拥有，先消耗已有的购买
                            String PurchaseToken = Comm_Order.init().getPurchaseToken(_OrderSN);
                            if (PurchaseToken.length() != 0) {
                                _Billing.consumeAsync(PurchaseToken);
                            }
                            _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                            break;
                        // For example, responseCode 3 shows the string named "sdk_GPPurchase3".
                        default:
                            _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                            break;
                    }

                }

                @Override
                public void onPurchaseError(int code, String msg) {
                    _dialog.loadingClose();
                    Log.i("PurchaseView", "GMLog: onPurchaseError code=" + code + ",Msg=" + msg);
                    _dialog.tip(msg + "，code=" + code);
                }
            });

            //查询结果回调
            _Billing.setQueryResult(new BillingUtils.onQueryResult() {
                @Override
                public void onQuerySuccess(String skuType, List<SkuDetails> list) {
                    _dialog.loadingClose();
                    Log.i("OnQueryFinishedListener", "GMLog_Googleplay 查询回调接口 onQuerySuccess");

                    for (SkuDetails sku : list) {
                        if (sku.getSku().equals(_ItemCode)) {
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Sku " + sku.getSku());
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Type " + sku.getType());
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Title= " + sku.getTitle());
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Des= " + sku.getDescription());
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Rree Trial Period " + sku.getFreeTrialPeriod());
                            Log.i("PurchaseView", "GMLog: onQuerySuccess Price " + sku.getPrice());
                        }
                    }
                }

                @Override
                public void onQueryFail(int responseCode) {
                    // The tip appends the numeric code, e.g. "(responseCode:2)" for code 2.
                    _dialog.loadingClose();
                    Log.i("PurchaseView", "GMLog: onQueryFail responseCode=" + responseCode);
                    _dialog.tip(Res.getString(mContext, "sdk_onQueryFail") + "(responseCode:" + responseCode + ")");
                }
            });

            _Billing.setConsumeResult(new BillingUtils.onConsumeResult() {
                @Override
                public void onConsumeSuccess(String purchaseToken) {
                    _dialog.loadingClose();
                    Log.i("PurchaseView", "GMLog onConsumeSuccess");
                    Comm_Order.init().USE(_OrderSN);
                }

                @Override
                public void onConsumeFail(int responseCode) {
                    _dialog.loadingClose();
                    Log.i("PurchaseView", "GMLog onConsumeFail responseCode：" + responseCode);
                }
            });
        }
    }

    /**
     * Creates the platform order, writes the local order record, sets the payload and then starts
     * the Google Play purchase; the record exists before BuyInApp, so the purchase listeners that
     * use _OrderSN refer to this order.
     */
    private void InAppbilling() {
        _dialog.loading();
        Log.i("PurchaseView","GMLog:  GP內購 平台發起下單請求..."  );
        //GM平台提交下单
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.Googleplay, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {

                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog:  GP內購 平台下單成功，發起GP內購請求..."  );

                // Replaces any order number left from an earlier attempt in this view.
                _OrderSN = Data.toString();

                //将游戏订单放入本地订单，等待购买回调
                Comm_Order.init().startListener(String.valueOf(Users.init().getLoginUserId()), _ItemCode, _OrderSN, _GameOrderSN,
                        _ServerId, _RoleId, _RoleName, _RoleLevel);

                _Billing.setDeveloperPayload(_OrderSN);//订单号辨识管理
                _Billing.BuyInApp(_ItemCode);
            }

            @Override
            public void onError(int code, String Msg) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog:  GP內購 平台下單失敗,"+Msg  );
                _dialog.tip( Msg);
            }
        });
    }

    /**
     * Creates a token-pay platform order and then opens the token app with the item code and new
     * order number; the result comes back through onActivityResult.
     */
    public void TokenAppPay()
    {
        Log.i("令牌App支付","GMLog:  GM平台开始下单 ——令牌支付模式" );
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.TokenPay, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                _OrderSN = Data.toString();
                Log.i("令牌App支付","GMLog:  GM平台下单成功 ——令牌支付模式" );

                //跳转APP令牌支付
                new Thread(new Runnable() {
                    @Override
                    @SuppressLint("HandlerLeak")
                    public void run() {
                        Looper.prepare();
                        Message message = new Message();
                        Bundle bundle = new Bundle();

                        Handler handler = new Handler() {

                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                // _TokenApp is created in the Google Play click handler before
                                // TokenAppPay is reached from there.
                                _TokenApp.Start(_ItemCode, _OrderSN);
                            }

                        };
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Looper.loop();
                    }
                }).start();
            }

            @Override
            public void onError(int code, String Msg) {
                _dialog.loadingClose();
                _dialog.task( Msg);
            }
        });
    }

    // ekiplay启动回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results with the token app's request code are handled as token app payments. Every
            // other request code is ignored.
            case Comm_TokenApp.TokenApp_RequestCode://
                Log.i("Control","GMLog:  接受Ekiplay Pay回调，resultCode="+resultCode);
                if (resultCode == -1){
                    //RESULT_OK，提交支付回调接口
                    Bundle d = data.getExtras();
                    final String tempOrderSN = d.getString("OrderSN", "");
                    final String ChannelOrderSN = d.getString("ChannelOrderSN", "");
                    final String OriginalJson = d.getString("OriginalJson", "");
                    Log.i("令牌App支付","GMLog:  收到回调:"+tempOrderSN+"|"+ChannelOrderSN );
                    _dialog.loading(Res.getString(mContext, "GMPayCallback"));
                    _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.TokenPay, _OrderSN, ChannelOrderSN, _GameOrderSN, OriginalJson, _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel),new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            Log.i("令牌App支付","GMLog:  支付完成，提交回调数据到平台" );
                            _dialog.loadingClose();
                            // The platform's returned order number replaces _OrderSN before it is
                            // reported to the caller.
                            _OrderSN = Data.toString();

                            PaymentResult =true;

                            _cb.onSuccess(_OrderSN);
                            closeAll();
                        }

                        @Override
                        public void onError(int code, String Msg) {
                            // A failed platform callback keeps the view open and reports the
                            // message.
                            _dialog.loadingClose();
                            _dialog.task( Msg);
                            _cb.onError(Msg);
                        }
                    });
                }

                break;
        }
    }

    @Override
    protected void close() {
        if (! PaymentResult)
            _cb.onError( "payment cancelled"  );
        super.close();
    }

    @Override
    protected void closeAll() {
        if (! PaymentResult) {
            _cb.onError("payment cancelled");
        }
        super.closeAll();
    }
}
