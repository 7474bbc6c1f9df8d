/*
 * Acts as the game's Application and as a static SDK facade. onCreate opens the local stores,
 * reads the key, package type and channel (manifest meta-data first, then string resources) and
 * calls Init. Init decodes the key into config values and starts a remote config check; when that
 * succeeds, crash reporting, an in-app event and a delayed forced-update check follow. The game
 * then calls Login and Payment, which open views on the main thread. The host Activity must
 * forward onActivityResult here so that Facebook and payment results reach those views. The static
 * fields are shared by every entry point, and mContext is overwritten by each Login or Payment
 * call.
 */
package com.lanredex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.CallbackManager;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_Bugly;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;
import com.lanredex.tools.GMEncrypt;
import com.lanredex.view.LoginView;
import com.lanredex.view.PaymentView;
import com.lanredex.view.PurchaseView;
import com.lanredex.view.WelcomeView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SDKApp extends Application {


    /**
     * Recreated by every openLoginView call and null until the first one; onActivityResult
     * forwards Facebook results to whichever manager is current.
     */
    public static CallbackManager FB_Callback;


    /**
     * Both stores are assigned in onCreate, which the platform runs before any Activity, so the
     * static entry points can read them.
     */
    private static AppData _appData;
    private static AppConfig _appConfig;

    /**
     * Starts as the base context and is replaced by the context passed to Login or Payment; later
     * views, dialogs and tips use the latest value.
     */
    public static Context mContext;



    /**
     * Passed to CheckVersion from Init. On success it sets up crash reporting once, guarded by
     * Comm_Bugly.isConfig, records the in-app event, and schedules the forced-update check.
     */
    private static GMInterface.AppConfigCallback AppConfigCallback = new GMInterface.AppConfigCallback() {
        @Override
        public void OnSuccess() {
            if (!Comm_Bugly.isConfig) {

                // The crash-report strategy uses the game id as channel, the version code as a
                // string as version, and ANDROID_ID as device id.
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
                strategy.setAppChannel(_appConfig.getGameId());
                strategy.setAppVersion(String.valueOf(comm.getAppVersionCode(mContext)));
                strategy.setAppPackageName(mContext.getPackageName());
                strategy.setDeviceID(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                Comm_Bugly.initCrashReport(mContext, _appConfig.getBuglyAppId(), strategy);
            }

            // Runs on every successful config check, unlike the crash-report setup above.
            EventLogs.init(mContext).InApp();

            CheckForcedUpdate();
        }

        @Override
        public void OnError() {
            // Only logs; nothing here retries the config check.
            Log.e("SDKApp.AppConfigCallback.OnError", "GMLog:" + Res.getString(mContext, "sdk_appconfig_error2"));
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化Context
        mContext = getBaseContext();

        // 建立資料庫
        _appData = new AppData(getBaseContext());
        // Each store's getDB is called right after it is created, before Init writes PackageType,
        // ChannelId and key values into _appConfig.
        _appData.getDB();
        _appConfig = new AppConfig(getBaseContext());
        _appConfig.getDB();
        Comm_Order.init().getDB();

        //取出GMKey
        String GMKey = Res.getMetaData(mContext, "sdk_gmkey");
        // Meta-data wins when present; a null or empty value falls back to the string resource.
        // The null test comes first, so the later tests never run on null. The same pattern
        // repeats for PackageType and ChannelId.
        if (GMKey == null || GMKey.length() == 0 || GMKey.equals("")) {
            GMKey = Res.getString(mContext, "sdk_gmkey");
        }
        //取出PackageType
        String PackageType = Res.getMetaData(mContext, "sdk_packagetype");
        if (PackageType == null || PackageType.length() == 0 || PackageType.equals("")) {
            PackageType = Res.getString(mContext, "sdk_packagetype");
        }
        //取出ChannelId
        String ChannelId = Res.getMetaData(mContext, "sdk_channelid");
        if (ChannelId == null || ChannelId.length() == 0 || ChannelId.equals("")) {
            ChannelId = Res.getString(mContext, "sdk_channelid");
        }

        //初始化SDK設定
        Init(GMKey, PackageType, ChannelId);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }




    /**
     * GM 初始化SDK
     *
     * @param _GMKey       SDK授權碼
     * @param _PackageType 安裝包類型
     * @param _ChannelId   渠道編號
     */
    private static void Init(final String _GMKey, String _PackageType, String _ChannelId) {
        // Any exception in here, such as bad Base64, malformed JSON or a missing key field, is
        // only logged, and CheckVersion is then never called.
        try {

            //如果_ChannelId沒資料，則設定為 '1'
            if (_ChannelId == null || _ChannelId.equals("") || _ChannelId.length() == 0) {
                // An empty or missing channel becomes "1"; for example, a null _ChannelId is
                // stored as ChannelId "1".
                _ChannelId = "1";
            }
            //如果_PackageType沒資料，則設定為 'googleplay'
            if (_PackageType == null || _PackageType.equals("") || _PackageType.length() == 0) {
                _PackageType = "googleplay";
            }
            //取出WXAppId
            String wx_APPID = Res.getMetaData(mContext, "sdk_wxappid");
            // Uses the same meta-data-then-resource lookup, but without a default when both are
            // empty.
            if (wx_APPID == null || wx_APPID.length() == 0 || wx_APPID.equals("")) {
                wx_APPID = Res.getString(mContext, "sdk_wxappid");
            }

            AppConfig.init().setWXAppId(wx_APPID);

            // Stored before the key check, so these two values are saved even when there is no
            // key.
            _appConfig.set("PackageType", _PackageType);
            _appConfig.set("ChannelId", _ChannelId);

            //如果沒有GMKey，表示沒有設定，無法初始化SDK
            if (_GMKey.length() != 0) {

                // The key is Base64 text holding a JSON object, and every top-level field is
                // copied into _appConfig as a string; for example, {"GameId":"12","ConfigURL":"u"}
                // becomes set("GameId","12") and set("ConfigURL","u"). A null key throws
                // NullPointerException at the length test above, and the outer catch logs it.
                String keysJson = GMEncrypt.Base64Decoding(_GMKey);

                JSONObject json = new JSONObject(keysJson);

                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    _appConfig.set(key, json.getString(key));
                }

                // Both fields are required; getString throws JSONException if either is missing,
                // so the config check is skipped.
                String GameId = json.getString("GameId");
                String ConfigURL = json.getString("ConfigURL");

                //開始檢查設定版本
                _appConfig.CheckVersion(GameId, _PackageType, ConfigURL, AppConfigCallback);

            } else {
                Log.e("SDKApp.Init", "GMLog: " + Res.getString(mContext, "sdk_appconfig_error1"));
            }


        } catch (Exception e) {
            Log.e("GMInit", "GMLog:  Init Error:" + e.getMessage());
        }

    }


    /**
     * GM 登入
     *
     * @param _mContext Activity
     * @param _ServerId 遊戲伺服器編號
     * @param callback  登入回傳執行的方法
     */
    public static void Login(Context _mContext, final String _ServerId, final GMInterface.LoginCallback callback) {

        // With a null context nothing else happens, and the callback is never invoked.
        if (_mContext == null) {
            Log.e("SDKApp.Login", "GMLog:mContext is null,請檢查一下傳入的mContext參數是否為空");
        } else {

            //寫入ServerId
            AppData.init().set("ServerId", _ServerId);

            mContext = _mContext;


            final String _APIDomain = _appConfig.getAPIDomain();

            // A null or empty domain, or the literal text "APIDomain", counts as no usable config
            // and leads to the error tip below.
            if (_APIDomain != null && !_APIDomain.equals("APIDomain") && _APIDomain.length() != 0) {

                final Context mContext = _mContext;

                // Only a stored user with a non-empty LoginTime can skip the login view.
                final Map<String, String> user = Users.init().getCurrentLogin("");
                //等於空的時候，表示沒登入過
                if (user != null && user.size() > 0 && user.get("LoginTime").length() > 0) {

                    //判斷登入是否逾時，是的話就跳登入頁面
                    long LoginTime = Long.valueOf(user.get("LoginTime"));
                    // The timeout is in seconds and is scaled to milliseconds with 1000L, keeping
                    // the arithmetic in long. For example, with a timeout of 3600 and a login at
                    // T, the login view appears once the current time passes T + 3,600,000.
                    if (AppConfig.init().getLoginTimeout() * 1000L + LoginTime < System.currentTimeMillis()) {
                        //跳登入頁面
                        openLoginView(mContext, callback);

                    } else {//否則跳歡迎頁面


                        GMAPI gmapi = new GMAPI(_mContext);
                        // The server confirms the stored UserKey before the welcome view opens;
                        // any error falls back to the login view.
                        gmapi.GMUserStatus(user.get("UserKey"), new GMInterface.onResult() {
                            @Override
                            public void onSuccess(Object ResultData) {
                                //跳歡迎頁面
                                openWelcomeView(mContext, user, callback);

                            }

                            @Override
                            public void onError(int error, String message) {
                                //跳登入頁面
                                openLoginView(mContext, callback);
                            }
                        });

                    }
                } else {//跳登入頁面
                    openLoginView(mContext, callback);
                }
            } else {

                // Without a usable API domain only a tip is shown, and the login callback is never
                // invoked.
                GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_appconfig_error2"));
            }
        }

    }


    /**
     * 歡迎頁面
     *
     * @param mContext mContext
     * @param user     使用者資料
     * @param callback 登入回傳執行的方法
     */
    private static void openWelcomeView(final Context mContext, final Map<String, String> user, final GMInterface.LoginCallback callback) {

        // The view is built inside the runnable given to comm.postMainThread rather than on the
        // calling thread, which may be a network callback thread.
        comm.postMainThread(new GMInterface.MainTheardCallback() {

            @Override
            public void run() {
                new WelcomeView(mContext, user, new GMInterface.WelcomeCallback() {
                    @Override
                    public void onAction(String action) {
                        // Only the "InGame" action completes the login; any other action string
                        // reopens the login view.
                        switch (action) {
                            case "InGame":
                                // RegType is matched against each ENUserType index; a value that
                                // matches none keeps UserLogin. Integer.valueOf throws if RegType
                                // is missing or not numeric.
                                int RegType = Integer.valueOf(user.get("RegType"));
                                EnumDT.ENUserType userType = EnumDT.ENUserType.UserLogin; // 預設一般
                                for (EnumDT.ENUserType nt : EnumDT.ENUserType.values()) {
                                    if (nt.index == RegType) {
                                        userType = nt;
                                        break;
                                    }
                                }

                                // The float menu is shown before the game is told of the login,
                                // and only when OpenFloatMenu is 1.
                                if (_appConfig.getOpenFloatMenu() == 1) {
                                    FloatMenuButton.init(mContext).show();
                                }
                                callback.onSuccess(user.get("UserId"), user.get("UserSign"), userType);
                                break;
                            default:
                                openLoginView(mContext, callback);
                                break;
                        }
                    }
                });
            }
        });

    }


    /**
     * 登入頁面
     *
     * @param mContext mContext
     * @param callback 登入回傳執行的方法
     */
    private static void openLoginView(final Context mContext, final GMInterface.LoginCallback callback) {

        // Assigned before the post, so onActivityResult already sees the new manager by the time
        // the login view can start a Facebook activity.
        FB_Callback = CallbackManager.Factory.create();


        comm.postMainThread(new GMInterface.MainTheardCallback() {

            @Override
            public void run() {
                //跳登入頁面
                new LoginView(mContext, false, FB_Callback, callback);
            }
        });

    }

    /**
     * ID of the abnormal order being handled, passed to the next AbnormalOrder_handler step; reset
     * to 0 when none remain.
     */
    private static int _ID;


    /**
     * Set while a payment view is open and cleared in its callbacks, so onActivityResult forwards
     * only to a live view.
     */
    private static PaymentView _PaymentView;
    private static PurchaseView _PurchaseView;

    /**
     * GM 付款
     *
     * @param _mContext    mContext
     * @param _GameOrderSN 遊戲內的訂單編號
     * @param _ItemCode    支付商品的ItemCode
     * @param _ServerId    遊戲伺服器Id
     * @param _RoleId      遊戲伺服器角色Id
     * @param _RoleName    遊戲伺服器角色Name
     * @param _RoleLevel   遊戲伺服器角色等級
     * @param _ExtraParams Extra
     * @param callback     付款回傳執行的方法
     */
    public static void Payment(Context _mContext,
                               final String _GameOrderSN, final String _ItemCode, final String _ServerId, final String _RoleId, final String _RoleName, final int _RoleLevel, final String _ExtraParams,
                               final GMInterface.PayCallback callback, int VipLv, final long Exp, final int Stage) {


        // With a null context nothing else happens, and the pay callback is never invoked.
        if (_mContext == null) {
            Log.e("SDKApp.Payment", "GMLog:mContext is null,請檢查一下傳入的mContext參數是否為空");
        } else {


            Log.i("SDKApp.Payment", "GMLog: GameOrderSN=" + _GameOrderSN);
            Log.i("SDKApp.Payment", "GMLog: ItemCode=" + _ItemCode);
            Log.i("SDKApp.Payment", "GMLog: ServerId=" + _ServerId);
            Log.i("SDKApp.Payment", "GMLog: RoleId=" + _RoleId);
            Log.i("SDKApp.Payment", "GMLog: RoleName=" + _RoleName);
            Log.i("SDKApp.Payment", "GMLog: RoleLevel=" + _RoleLevel);
            Log.i("SDKApp.Payment", "GMLog: ExtraParams=" + _ExtraParams);
            Log.i("SDKApp.Payment", "GMLog: VipLv=" + VipLv);
            Log.i("SDKApp.Payment", "GMLog: Exp=" + Exp);
            Log.i("SDKApp.Payment", "GMLog: Stage=" + Stage);

            //寫入付款需要用的參數
            _appData.set("GameOrderSN", _GameOrderSN);
            // Extra is stored here but is not put into Params below, so the views receive it only
            // through AppData, if at all.
            _appData.set("ItemCode", _ItemCode);
            _appData.set("ServerId", _ServerId);
            _appData.set("RoleId", _RoleId);
            _appData.set("RoleName", _RoleName);
            _appData.set("RoleLevel", _RoleLevel);
            _appData.set("Extra", _ExtraParams);
            _appData.set("VipLv", VipLv);
            _appData.set("Exp", Exp);
            _appData.set("Stage", Stage);

            mContext = _mContext;

            // Passed to whichever payment view opens; holds the order and role fields plus VipLv,
            // Exp and Stage.
            final Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("GameOrderSN", _GameOrderSN);
            Params.put("ItemCode", _ItemCode);
            Params.put("ServerId", _ServerId);
            Params.put("RoleId", _RoleId);
            Params.put("RoleName", _RoleName);
            Params.put("RoleLevel", _RoleLevel);
            Params.put("VipLv", VipLv);
            Params.put("Exp", Exp);
            Params.put("Stage", Stage);


            Comm_Order c_order = Comm_Order.init();
            c_order.clear();
            // When abnormal orders exist, this payment never opens a view. The stored orders are
            // resubmitted, starting from ID 0, and the caller's callback is not invoked on this
            // path.
            int AbnormalOrderCount = c_order.checkAbnormalOrder();
            if (AbnormalOrderCount > 0) {
                Log.i("PurchaseView", "GMLog:  AbnormalOrder 發現異常訂單有：" + AbnormalOrderCount);
                GMDialog dialog = GMDialog.init(_mContext);
                dialog.tip(Res.getString(_mContext, "sdk_purchase_Re_Payment"));
                GMAPI gmapi = new GMAPI(_mContext);
                AbnormalOrder_handler(0, dialog, gmapi);
            } else {
                // A rule status of 1 asks the server for the mode, using VipLv, Exp and Stage;
                // otherwise the configured mode is used directly.
                if (_appConfig.getPaymentModeRuleStatus() == 1) {
                    GMAPI gmapi = new GMAPI(_mContext);
                    gmapi.GMPaymentMode(VipLv, Exp, Stage, new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object ResultData) {
                            int PaymentMode = _appConfig.getPaymentMode();

                            if (ResultData != null && !ResultData.equals("")) {

                                // The result is read as an integer, and 99 keeps the configured
                                // mode. For example, "0" opens PaymentView, while "99" uses
                                // getPaymentMode. Non-numeric text throws NumberFormatException
                                // inside this callback.
                                int _PaymentMode = Integer.valueOf(ResultData.toString());
                                if (_PaymentMode != 99) {
                                    PaymentMode = _PaymentMode;
                                }
                            }

                            openPaymentView(PaymentMode, Params, callback);
                        }

                        @Override
                        public void onError(int error, String message) {
                            // A failed mode request still opens a view, using the configured mode.
                            int PaymentMode = _appConfig.getPaymentMode();

                            openPaymentView(PaymentMode, Params, callback);
                        }
                    });
                } else {
                    int PaymentMode = _appConfig.getPaymentMode();
                    openPaymentView(PaymentMode, Params, callback);
                }
            }
        }
    }


    /**
     * 開啟支付頁面
     *
     * @param PaymentMode 支付模式類型 0:PaymentView，其他:PurchaseView
     * @param Params      支付需要的參數
     * @param callback    PayCallback，支付執行過程狀態回調方法
     */
    private static void openPaymentView(int PaymentMode, final Map<String, Object> Params, final GMInterface.PayCallback callback) {
        // Mode 0 opens PaymentView and any other value opens PurchaseView; both read the static
        // mContext last set by Payment.
        switch (PaymentMode) {
            case 0:
                comm.postMainThread(new GMInterface.MainTheardCallback() {

                    @Override
                    public void run() {
                        _PaymentView = new PaymentView(mContext, Params, new GMInterface.PayCallback() {
                            @Override
                            public void onSuccess(String OrderSN) {

                                // Reloads the config through AppConfig.init() if the static
                                // reference is null when the payment finishes.
                                if (_appConfig == null) {
                                    _appConfig = AppConfig.init();
                                }

                                // The top-up result is reported to the server only when
                                // OpenLogTopupEvents is 1, and no result callback is passed.
                                if (_appConfig.getOpenLogTopupEvents() == 1) {
                                    final GMAPI _gmapi = new GMAPI(mContext);

                                    _gmapi.GMPayment_Result(OrderSN, null);

                                }

                                // The reference is cleared before the game callback runs, so
                                // onActivityResult stops forwarding to a finished view.
                                _PaymentView = null;
                                callback.onSuccess(OrderSN);
                            }

                            @Override
                            public void onError(String Msg) {
                                _PaymentView = null;
                                callback.onError(Msg);
                            }
                        });
                    }
                });
                break;
            default:
                comm.postMainThread(new GMInterface.MainTheardCallback() {

                    @Override
                    public void run() {
                        _PurchaseView = new PurchaseView(mContext, Params, new GMInterface.PayCallback() {
                            @Override
                            public void onSuccess(String OrderSN) {

                                if (_appConfig == null) {
                                    _appConfig = AppConfig.init();
                                }

                                if (_appConfig.getOpenLogTopupEvents() == 1) {
                                    final GMAPI _gmapi = new GMAPI(mContext);

                                    _gmapi.GMPayment_Result(OrderSN, null);

                                }

                                // Same ordering as in the PaymentView branch: the view reference
                                // is cleared before the game is notified.
                                _PurchaseView = null;
                                callback.onSuccess(OrderSN);
                            }

                            @Override
                            public void onError(String Msg) {
                                _PurchaseView = null;
                                callback.onError(Msg);
                            }
                        });
                    }
                });
                break;
        }
    }


    /**
     * 補單處理
     *
     * @param ID     上一筆處理的異常訂單ID
     * @param dialog 提示對話框
     * @param gmapi  GMAPI
     */
    public static void AbnormalOrder_handler(final int ID, final GMDialog dialog, final GMAPI gmapi) {
        // Each step runs one second later on the main looper. The callbacks call this method again
        // with the handled order's ID, so orders are processed one at a time until AbnormalOrder
        // returns null or an empty map.
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                //取出異常訂單
                Map<String, String> nt = Comm_Order.init().AbnormalOrder(ID);

                if (nt != null && nt.size() != 0) {
                    Log.i("PurchaseView", "GMLog:  AbnormalOrder 開始處理訂單：" + nt.get("OrderSN"));
                    // _ID is set before branching, so every branch continues from this order.
                    _ID = Integer.valueOf(nt.get("ID"));
                    // Orders already tried 5 or more times are dropped without resubmitting.
                    // Otherwise the count is raised before the call, so a failed attempt still
                    // counts; an order at handleCount 4 is stored as 5 and resubmitted.
                    if (Integer.valueOf(nt.get("handleCount")) >= 5) {
                        Log.e("PurchaseView", "GMLog:  AbnormalOrder 發現訂單：" + nt.get("OrderSN") + "，補單操作超額");
                        dialog.tip(Res.getString(mContext, "sdk_purchase_Re_PaymentCountExcess"));
                        //丟棄該訂單
                        Comm_Order.init().Remove(nt.get("OrderSN"));
                        //繼續處理下一個異常訂單
                        AbnormalOrder_handler(_ID, dialog, gmapi);

                    } else {
                        //處理次數+1
                        Comm_Order.init().AddhandleCount(nt.get("OrderSN"), Integer.valueOf(nt.get("handleCount")) + 1);

                        dialog.loading(Res.getString(mContext, "sdk_purchase_Re_Paymenting"));
                        // Every stored order is resubmitted as a Googleplay payment, using its
                        // saved order, verification and role fields.
                        gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay, nt.get("OrderSN"), nt.get("ChannelOrderSN"), nt.get("GameOrderSN"), nt.get("VerifyJSON"),
                                nt.get("ServerId"), nt.get("RoleId"), nt.get("RoleName"), nt.get("RoleLevel"), new GMInterface.onResult() {

                                    @Override
                                    public void onSuccess(Object ResultData) {
                                        dialog.loadingClose();

                                        //刪除該訂單暫存
                                        Log.i("PurchaseView", "GMLog:  AbnormalOrder 平台结单成功，內購支付成功");
                                        // The order is removed only on success; on error it stays
                                        // stored with its raised handleCount.
                                        Comm_Order.init().Remove(nt.get("OrderSN"));
                                        //繼續處理下一個異常訂單
                                        AbnormalOrder_handler(_ID, dialog, gmapi);
                                    }

                                    @Override
                                    public void onError(int error, String message) {
                                        Log.e("PurchaseView", "GMLog:  AbnormalOrder 平台结单失敗" + message);
                                        dialog.loadingClose();
                                        //繼續處理下一個異常訂單
                                        AbnormalOrder_handler(_ID, dialog, gmapi);
                                    }

                                });
                    }
                } else {
                    // Reached once no order is returned; _ID is reset and the completion tip is
                    // shown.
                    _ID = 0;
                    dialog.tip(Res.getString(mContext, "sdk_purchase_Re_PaymentComplete"));
                }


            }
        }, 1000);
    }


    /**
     * Three seconds after scheduling, reads the forced-update JSON from config. If isUpdateClient
     * is nonzero and the installed version code is at or below UpdateMiniTargetVersion, it opens
     * UpdateClientUrl and ends the process. For example, with a minimum of 10, version 10 is
     * forced to update and version 11 continues. JSON errors and missing fields are only logged.
     */
    private static void CheckForcedUpdate() {
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String ForcedUpdateInfo = _appConfig.getForcedUpdateInfo();

                    Log.e("GMStaticConfig", "GMLog:  强制更新信息：" + ForcedUpdateInfo);
                    if (ForcedUpdateInfo != null && !ForcedUpdateInfo.equals("") && ForcedUpdateInfo.length() > 0) {

                        JSONObject json = new JSONObject(ForcedUpdateInfo);
                        int isUpdateClient = json.getInt("isUpdateClient");

                        if (isUpdateClient != 0) {

                            int VersionCode = comm.getAppVersionCode(mContext);
                            int UpdateMiniTargetVersion = json.getInt("UpdateMiniTargetVersion");

                            if (VersionCode <= UpdateMiniTargetVersion) {

                                String UpdateClientUrl = json.getString("UpdateClientUrl");

                                comm.OpenDefaultBrowser(mContext, UpdateClientUrl);

                                // The process is killed right after the browser intent is issued,
                                // so the app cannot continue on an outdated version.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);

                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("GMStaticConfig", "GMLog:  强制更新发生错误：" + e.getMessage());
                }
            }
        }, 3000);
    }


    /**
     * Must be called from the host Activity's onActivityResult. Every result goes to both Facebook
     * callback managers, and the TokenApp request code also goes to the open payment view.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FB_Callback != null) {
            FB_Callback.onActivityResult(requestCode, resultCode, data);
        }
        if (JavaScriptManage.FBCallbackManager != null) {
            JavaScriptManage.FBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // 支付頁面的請求碼
            case Comm_TokenApp.TokenApp_RequestCode:

                // PurchaseView takes priority if both references are set; with neither set, the
                // result is dropped.
                if (_PurchaseView != null) {
                    _PurchaseView.onActivityResult(requestCode, resultCode, data);
                } else if (_PaymentView != null) {
                    _PaymentView.onActivityResult(requestCode, resultCode, data);
                }

                break;
        }

    }

}
