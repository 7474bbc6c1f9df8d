/*
 * Hosts a payment web page in a WebView and links it to three payment paths: results the page
 * reports through ClosePay, a token-app flow (OpenTokeAppPay, TokenAppPay, then onActivityResult),
 * and Google Play in-app billing (OpenGooglePlay plus the BillingUtils listeners attached in
 * InitBilling). The constructor copies order and role parameters into fields, loads the pay URL,
 * then sets up billing; later steps read those fields and the _OrderSN stored when a platform
 * order is created. PaymentResult records a delivered success, so close and closeAll report
 * "payment cancelled" only when it is still false. For Play purchases, the local Comm_Order record
 * is created before buying, updated on purchase and removed after the platform settles the order.
 */
package com.lanredex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.GMWebView;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.BillingUtils;
import com.lanredex.tools.Comm_NetWork;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;

import java.util.List;
import java.util.Map;

public class PaymentView extends SDKBaseView {
    /**
     * Order and role data come from the constructor's Params; _OrderSN is the platform order
     * number returned by GMPay_CreateOrder and is overwritten by each new order, and _ItemCode can
     * be replaced by the page.
     */
    private String _GameOrderSN,_OrderSN,_ItemCode,_ServerId,_RoleId,_RoleName;
    private int _RoleLevel;
    private Comm_TokenApp _TokenApp;
    private GMInterface.PayCallback _cb;
    private GMWebView _webView;
    private GMDialog _dialog;
    private GMAPI _gmapi;
    private AppConfig _AppConfig;
    private BillingUtils _Billing;
    /**
     * Set to true on each success path; close and closeAll read it to decide whether to report a
     * cancellation to the callback.
     */
    private boolean PaymentResult = false;

    public PaymentView(Context mContext, Map<String, Object> Params, GMInterface.PayCallback cb) {
        super(mContext, "sdk_paymentview", false, false);
        super.show();

        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);
        _AppConfig = AppConfig.init();
        _cb = cb;

        // 參數傳遞
        if (Params != null) {
            // A missing key gives an empty string, but a key present with a null value throws
            // NullPointerException from toString; if Params itself is null the strings stay null
            // and _RoleLevel stays 0.
            _GameOrderSN = Params.containsKey("GameOrderSN") ? Params.get("GameOrderSN").toString() : "";
            _ItemCode = Params.containsKey("ItemCode") ? Params.get("ItemCode").toString() : "";
            _ServerId = Params.containsKey("ServerId") ? Params.get("ServerId").toString() : "";
            _RoleId = Params.containsKey("RoleId") ? Params.get("RoleId").toString() : "";
            _RoleName = Params.containsKey("RoleName") ? Params.get("RoleName").toString() : "";
            // The level is parsed from its string form, so "12" gives 12, while a non-numeric
            // value throws NumberFormatException.
            _RoleLevel = Params.containsKey("RoleLevel") ? Integer.valueOf(Params.get("RoleLevel").toString()) : 0;
        }

        {   // 開啟付款網頁~
            String URL = _gmapi.BuildPayUrl();
            OpenWebView(URL);
        }

        // _Billing is created here even when Play services are unavailable, but its result
        // listeners are attached only when they are available.
        InitBilling(); // 初始化 Google 支付
    }

    /**
     * Also exposed to page script, so the page can call it again to reconfigure the view and load
     * another URL.
     */
    @JavascriptInterface
    public void OpenWebView(String Url) {
        // 使用WebView載入付款網頁
        _webView = _view.findViewById(Res.Id(mContext,"webView"));
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.requestFocusFromTouch();
        _webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //打開js(js開窗

        // 滿版
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false); //禁止讀取本機檔案
        webSettings.setSupportZoom(false);       //不支援縮放
        webSettings.setLoadWithOverviewMode(true);   //是否使用預覽模式載入網頁 ，自動縮放到適應螢幕

        _webView.getSettings().setJavaScriptEnabled(true); // 允許使用js
        // (1)新增一個介面物件
        // (2)注意：Android是通過addJavascriptInterface給JS新增java物件
        //第一個引數是自定義一個物件
        //第二個引數是這個物件的字串名稱，供js使用
        _webView.addJavascriptInterface(this, "Android");

        // 載入網頁
        _webView.loadUrl(Url);

        // 重寫WebViewClient - 解決用app內部網頁開啟
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeping every navigation in this WebView keeps payment redirects inside the app
                // instead of opening a browser.
                view.loadUrl(url);//使用當前WebView處理跳轉
                return true;//true，表示當前WebView可以處理打開網頁時的超連結，false則交由系統瀏覽器處理
            }

            // web 頁面開始加載
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("OpenWebView", "web onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            // web 頁面結束載入
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("OpenWebView", "web onPageFinished");
                super.onPageFinished(view, url);
            }
        });

        // Web 關閉視窗結果
        _webView.setCloseListener(new GMWebView.GMWebBtnCloseListener() {
            @Override
            public void onClick() {
                // Goes through the overridden closeAll, so closing without a completed payment
                // reports "payment cancelled".
                closeAll();
            }
        });
    }

    // @Android JS 開啟指定的網頁
    @JavascriptInterface
    public void OpenView(String Url){
        // 開啟付款方式的網頁
        new SDKBrowserView(mContext,Url);
    };

    //支付結果(只有BNK & OTC，接受PHP回傳)
    @JavascriptInterface      //不允許小寫
    public void ClosePay(int Result,String OrderSN){
        // 0 means paid: the local order named by the page is removed, PaymentResult is set and
        // onSuccess gets the page's OrderSN; any other value reports "User cancel"; the view
        // closes in both cases.
        if(Result==0){
            // 刪除本地訂單
            Comm_Order.init().Remove(OrderSN);
            PaymentResult = true;
            _cb.onSuccess(OrderSN);
        }else {
            _cb.onError("User cancel");
        }

        // 關閉全部是付款方式
        closeAll();
    }

    // @Android JS 開啟Google付款(Tokeapp支付)
    @JavascriptInterface
    public void OpenTokeAppPay(String ItemCode){
        //檢查網路
       if(!Comm_NetWork.isNetworkConnected(mContext)){
           // When offline, only the network error dialog is shown; no order is created.
           _dialog.task(Res.getString(mContext, "NetworkError"));
       }else {
           //綁定Google 參數
           if (ItemCode!= null && !ItemCode.equals("") && ItemCode.length() > 0) {
               // 僅在配置 isSelectPackage=1 時使用網頁傳入的商品
               String vaule = _AppConfig.get("isSelectPackage");
               // The page's item code replaces the one from Params only when the config value
               // isSelectPackage is exactly "1"; for example, with "0" or no value, a page code of
               // "gem_100" is ignored.
               if (vaule != null && !vaule.equals("") && vaule.equals("1")) {
                   _ItemCode = ItemCode;
                   Log.i("Google支付", "GMLog_ItemCode重新赋值：" + ItemCode);
               }
           }

           // 初始化物件
           _TokenApp = new Comm_TokenApp(mContext);
           // 檢查是否有安裝Google of Token App
           if (!_TokenApp.InstallCheck()) {
               // Even after the install prompt, the positive button still proceeds to TokenAppPay;
               // the negative button just dismisses with no callback.
               new AlertDialog.Builder(mContext)
                       .setTitle(Res.getString(mContext, "installtokenq"))//此apk需要安裝Game oToken
                       .setMessage(Res.getString(mContext, "installtoken"))//是否安裝）
                       .setPositiveButton(Res.getString(mContext, "installyes"), new DialogInterface.OnClickListener() {//安裝
                           public void onClick(DialogInterface dialog, int which) {
                               //綁定Google 參數
                               TokenAppPay();
                           }
                       })
                       .setNegativeButton(Res.getString(mContext, "installno"), null)//取消
                       .show();
           } else {
               // 執行Google支付
               TokenAppPay();
           }

       }
    }
    /**
     * Google of Token App 支付
     */
    public void TokenAppPay(){
        Log.i("令牌App支付","GMLog:  GM平台开始下单 ——令牌支付模式");
        // Creates a TokenPay platform order; only on success is the token app started, using the
        // new order number.
        _gmapi.GMPay_CreateOrder( EnumDT.ENPayTypeId.TokenPay,new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                _OrderSN = Data.toString(); // 取得遊戲端訂單
                Log.i("令牌App支付","GMLog:  GM平台下单成功 ——令牌支付模式");

                new Thread(new Runnable() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void run() {
                        // The thread prepares its own Looper so that the Handler created without
                        // arguments binds to it; the posted message then runs _TokenApp.Start on
                        // this thread, and Looper.loop blocks to dispatch it.
                        Looper.prepare();
                        Message message = new Message();
                        // The bundle stays empty; handleMessage ignores the message content and
                        // reads _ItemCode and _OrderSN from the fields.
                        Bundle bundle = new Bundle();//存放數據
                        Handler myHandler = new Handler(){
                            @Override
                            public void handleMessage(Message message){
                                super.handleMessage(message);
                                _TokenApp.Start(_ItemCode, _OrderSN);
                            }};

                        message.setData(bundle);
                        myHandler.sendMessage(message);
                        Looper.loop();
                    }}
                ).start();
            }

            @Override
            public void onError(int code, String Msg) {
                // An order creation failure only shows the message; the pay callback is not
                // notified.
                _dialog.task(Msg);
            }
        });
    }

    // @Android/IOS 開啟Google付款 (Google支付 過站)
    @JavascriptInterface
    public void OpenGooglePlay(String ItemCode){
        //顯示讀圈動畫
        _dialog.loading();

        Log.i("PurchaseView", "GMLog:  GP內購 平台發起下單請求...");
        // Unlike OpenTokeAppPay, the page's item code always replaces _ItemCode here, with no
        // config check.
        _ItemCode = ItemCode;
        // 建立訂單
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.Googleplay, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                // 關閉讀圈動畫
                _dialog.loadingClose();

                Log.i("PurchaseView", "GMLog:  GP內購 平台下單成功，發起GP內購請求...");

                // 取得遊戲端訂單
                _OrderSN = Data.toString();

                // 紀錄訂單
                Comm_Order.init().startListener(String.valueOf(Users.init().getLoginUserId()), _ItemCode, _OrderSN,
                        _GameOrderSN,_ServerId, _RoleId, _RoleName, _RoleLevel);
                // 支付Google內購
                _Billing.setDeveloperPayload(_OrderSN); // 附加屬性
                _Billing.BuyInApp(_ItemCode); // 發起交易
            }

            @Override
            public void onError(int code, String Msg) {
                // 關閉讀圈動畫
                _dialog.loadingClose();

                Log.i("PurchaseView", "GMLog:  GP內購 平台下單失敗," + Msg);
                // Failure shows a tip only; the view stays open and the callback is not called.
                _dialog.tip(Msg);
            }
        });
    }

    // Google 支付 初始化
    private void InitBilling(){
        // 初始化Billing物件
        _Billing = new BillingUtils(mContext);

        // 檢查GooglePlayService 是否可用
        if (!_Billing.isGooglePlayServicesAvailable()) {
            // With no Play services, no connect, purchase, query or consume listeners are set up.
            _dialog.tip(Res.getString(mContext, "sdk_purchase_nobillig"));
        }else{

            // 與Google 開始進行遠端接通
            _Billing.startConnect(new BillingUtils.onConnectResult() {
                // Nothing happens on a successful connect; purchases start only from
                // OpenGooglePlay.
                @Override
                public void onConnectSuccess() {
                }

                @Override
                public void onConnectError() {
                    // 遠端開啟失敗
                    _dialog.tip(Res.getString(mContext, "sdk_purchase_connecterror"));
                }
            });

            // Google Play 支付結果
            //回傳Listener設置 onPurchaseSuccess:購買成功  onPurchaseFail:購買失敗  onPurchaseError:購買失敗
            _Billing.setBillingResult(new BillingUtils.onBillingResult() {
                @Override
                public void onPurchaseSuccess(Purchase purchase) {
                    Log.i("PurchaseView", "GMLog:onPurchaseSuccess");
                    Log.i("PurchaseView", "GMLog: onPurchaseSuccess Sku=" + purchase.getSku());
                    Log.i("PurchaseView", "GMLog: onPurchaseSuccess OrderId=" + purchase.getOrderId());
                    Log.i("PurchaseView", "GMLog: onPurchaseSuccess ItemCode=" + _ItemCode);

                    // 取得數據
                    String ChannelOrderSN = purchase.getOrderId();
                    String VerifyJSON = purchase.getOriginalJson();
                    String PurchaseToken = purchase.getPurchaseToken();

                    // 數據判斷
                    if (ChannelOrderSN.length() == 0 || VerifyJSON.length() == 0 || PurchaseToken.length() == 0) {
                        Log.i("PurchaseView", "GMLog: onPurchaseSuccess 檢測到訂單號或返回數據異常");
                        _dialog.tip(Res.getString(mContext, "sdk_onPurchaseSuccess_error"));
                        return;
                    }

                    // 更新本地端訂單
                    Comm_Order.init().PurchaseSuccess(_OrderSN, ChannelOrderSN, VerifyJSON, PurchaseToken);

                    // 發送內購結帳
                    Log.i("PurchaseView", "GMLog:  GP內購 平台發起结单請求");
                    _dialog.loading();
                    // Settles the platform order using the Play order ID and original JSON as
                    // proof, along with the role data saved in the constructor.
                    _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay, _OrderSN, ChannelOrderSN,
                            _GameOrderSN, VerifyJSON, _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel),
                            new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            _dialog.loadingClose();

                            Log.i("PurchaseView", "GMLog:  GP內購 平台结单成功，內購支付成功");

                            // On successful settlement, the local record is removed before success
                            // is reported and the views are closed.
                            Comm_Order.init().Remove(_OrderSN); // 刪除訂單
                            PaymentResult = true;
                            _cb.onSuccess(_OrderSN); // 支付成功
                            closeAll();
                        }

                        @Override
                        public void onError(int code, String Msg) {
                            // On settlement failure, the view stays open and the local record
                            // keeps its purchase data.
                            Log.i("PurchaseView", "GMLog:  GP內購 平台结单失敗" + Msg);

                            // GM平台結單失敗，提示用戶
                            _dialog.loadingClose();
                            _dialog.tip(Msg);
                            _cb.onError(Msg); // 支付失敗
                        }
                    });
                }

                @Override
                public void onPurchaseFail(int responseCode) {
                    // 支付失敗
                    _dialog.loadingClose();

                    Log.i("PurchaseView", "GMLog: onPurchaseFail responseCode：" + responseCode);

                    // 0: 購買成功
                    // 1: 購買取消
                    switch (responseCode){
                        case 0:
                            break;
                        case 1:
                            break;
                        case 7: // 已經購買過，執行消耗物品請求
                            // The token comes from the local record of the current _OrderSN;
                            // consumption runs only if PurchaseSuccess stored a non-empty token
                            // there, but the tip is shown either way.
                            String CPToken = Comm_Order.init().getPurchaseToken(_OrderSN);
                            if(CPToken.length() != 0) _Billing.consumeAsync(CPToken); // 尚未消耗，進行消耗
                            _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                            break;
                        default:
                            _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                    }
                }

                @Override
                public void onPurchaseError(int code, String msg) {
                    _dialog.loadingClose();

                    Log.i("PurchaseView", "GMLog: onPurchaseError code=" + code + ",Msg=" + msg);
                    _dialog.tip(msg + "，code=" + code);
                }
            });

            // 查詢庫存結果
            _Billing.setQueryResult(new BillingUtils.onQueryResult() {
                @Override
                public void onQuerySuccess(String skuType, List<SkuDetails> list) {
                    _dialog.loadingClose();

                    Log.i("OnQueryFinishedListener", "GMLog_Googleplay 查询回调接口 onQuerySuccess");

                    // Only the entry whose SKU matches _ItemCode is logged; query results change
                    // no state.
                    for (SkuDetails sku : list) {
                        if(sku.getSku().equals(_ItemCode)){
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
                    _dialog.loadingClose();
                    Log.i("PurchaseView", "GMLog: onQueryFail responseCode=" + responseCode);
                    _dialog.tip(Res.getString(mContext, "sdk_onQueryFail") + "(responseCode:"+responseCode+")");
                }
            });

            // 消耗物品結果
            _Billing.setConsumeResult(new BillingUtils.onConsumeResult() {
                @Override
                public void onConsumeSuccess(String purchaseToken) {
                    _dialog.loadingClose();

                    Log.i("PurchaseView", "GMLog onConsumeSuccess");

                    // 變更狀態為使用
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
     * 接受令牌App支付回調
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the token-app request code is handled; other codes, and non-OK results, return with
        // no callback.
        switch (requestCode) {
            case Comm_TokenApp.TokenApp_RequestCode:
                Log.i("Control","GMLog:  接受Sampleplay Pay回调，resultCode="+resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // 接受Token原Sever回調訊息
                    Bundle d = data.getExtras();
                    String tempOrderSN =d.getString("OrderSN","");  //取得直接獲取 字串
                    String ChannelOrderSN=d.getString("ChannelOrderSN","");
                    String OriginalJson =d.getString("OriginalJson","");
                    Log.i("令牌App支付","GMLog:  收到回调:"+tempOrderSN+"|"+ChannelOrderSN);

                    // 發出結單請求~~~~
                    _dialog.loading(Res.getString(mContext, "GMPayCallback"));
                    // Settlement uses the _OrderSN saved by TokenAppPay; tempOrderSN from the
                    // result is only logged. On success, _OrderSN is replaced by the returned
                    // data, which is what onSuccess receives.
                    _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.TokenPay, _OrderSN,
                            ChannelOrderSN,_GameOrderSN,OriginalJson,_ServerId,_RoleId,_RoleName,
                            String.valueOf(_RoleLevel),new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            Log.i("令牌App支付","GMLog:  支付完成，提交回调数据到平台");

                            _dialog.loadingClose(); // 消失讀圈
                            _OrderSN = Data.toString();
                            PaymentResult = true;
                            _cb.onSuccess(_OrderSN); // 支付成功

                            // 關閉網頁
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
                break;
        }
    }

    // 關閉
    @Override
    protected void close(){
        // Reports a cancellation unless a success was already delivered, then dismisses billing
        // before the parent close.
        if(!PaymentResult){
            _cb.onError("payment cancelled");
        }
        // 關閉資源
        if(_Billing != null) _Billing.dismiss();
        super.close();
    }

    // 關閉 含子項
    @Override
    protected void closeAll(){
        // Same reporting and billing teardown as close, before the parent closes this view
        // together with its child views.
        if(!PaymentResult){
            _cb.onError("payment cancelled");
        }
        // 關閉資源
        if(_Billing != null) _Billing.dismiss();
        super.closeAll();
    }
}
