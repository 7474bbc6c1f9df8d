/*
 * Shows the SDK login screen and runs four sign-in routes: account and password, guest by device
 * ID, Facebook, and WeChat. The constructor shows the view, prefills the last account-login user,
 * hides buttons according to AppConfig and the installed WeChat app, then wires every click
 * handler. Each login button, plus the register and find-password links, first requires the
 * agreement checkbox to be ticked. On a server success the account, guest and Facebook routes save
 * the user through Users, log events, optionally show the float menu, hand UserId and UserSign to
 * the LoginCallback and call closeAll. WeChat instead learns its result through the static
 * GMWeixinAPI.Wechat_Callback_Status, which a Runnable polls every 500 ms until it reaches a value
 * that ends polling or the poll limit.
 */
package com.lanredex.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.GMWeixinAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_NetWork;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends SDKBaseView {

    /**
     * Read in DislpayControls to hide buttons and after every successful login to decide whether
     * the float menu is shown.
     */
    private AppConfig _appConfig;
    /**
     * Supplied by the caller; the Facebook callback registered in the Facebook click handler
     * receives its login result only through this manager.
     */
    private CallbackManager _fbcb;
    /**
     * Receives UserId, UserSign and the user type on every successful route, always just before
     * closeAll.
     */
    private GMInterface.LoginCallback _cb;

    /**
     * One dialog shared by all routes for the loading spinner, short tips and task messages;
     * success and error paths close the spinner they opened.
     */
    private GMDialog _dialog;
    /**
     * Performs the account, guest and Facebook server logins; results come back through
     * GMInterface.onResult.
     */
    private GMAPI _gmapi;

    /**
     * Created lazily by DislpayControls, with the same null check repeated in Wechat_Request.
     */
    private IWXAPI WXAPI;

    /**
     * The view is shown through the base class before any field is set, so the fields below exist
     * only once the controls are filled and wired.
     */
    public LoginView(Context mContext, boolean canClose, CallbackManager callbackManager, GMInterface.LoginCallback cb) {
        super(mContext, "sdk_loginview",false,canClose);
        super.show();

        this._cb = cb;
        this._fbcb = callbackManager;

        this._dialog = new GMDialog(mContext);
        this._gmapi = new GMAPI(mContext);

        // Must be assigned before DislpayControls and BtnEvent, which read _appConfig directly.
        this._appConfig = AppConfig.init();

        DislpayControls();
        BtnEvent();
    }

    /**
     * Fills the form and sets button visibility once, when the view opens.
     */
    private void DislpayControls()
    {
        Users u = new Users(mContext);
        // The filter keeps only users saved with the UserLogin type, so guest, Facebook or WeChat
        // identifiers are never placed in the user name field.
        Map<String,String> user = u.getCurrentLogin("RegType='" + EnumDT.ENUserType.UserLogin.index +"'");
        // A null or empty map leaves both fields blank.
        if(user != null && user.size() > 0) {
            getEditText("txtusername").setText(user.get("UserName"));
            getEditText("txtpassword").setText(user.get("Password"));
        }

        //注册按钮
        if(_appConfig.getOpenRegister() == 0){getTextView("txtregister").setVisibility(View.GONE);}
        //游客按钮
        if(_appConfig.getOpenGuest() == 0){getTextView("btnGuestLogin").setVisibility(View.GONE);}
        //微信按钮
        final ImageButton btnWechatLogin = getImageButton("btnWechatLogin");
        if (WXAPI == null) {WXAPI = WXAPIFactory.createWXAPI(mContext, AppConfig.init().getWXAppId());}
        // A missing WeChat app hides the button whatever the config says.
        if(!WXAPI.isWXAppInstalled())
        {
            btnWechatLogin.setVisibility(View.GONE);
        }else {
            // The config value 1 enables WeChat; any other value hides the button.
            if (_appConfig.getisOpenWechat() == 1) {
                boolean display = true;
                int Version = comm.getAppVersionCode(mContext);
                String undisplayWechatVersion = _appConfig.getundisplayWechatVersion();
                // Example: config "Android-12,android-15" with version code 15 becomes
                // ["android-12","android-15"]; the second entry equals "android-15", so the button
                // is hidden.
                String[] tempArray = undisplayWechatVersion.toLowerCase().split(",");
                for (String temp : tempArray) {
                    // Empty entries, such as the single one that splitting an empty config string
                    // yields, are skipped; entries are not trimmed, so " android-15" would not
                    // match.
                    if (temp.length() > 0 && temp.equals("android-" + Version)) {
                        display = false;
                        break;
                    }
                }

                if (!display) {
                    btnWechatLogin.setVisibility(View.GONE);
                }
            } else {
                btnWechatLogin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the agreement checkbox once; every handler that needs it reads its checked state at
     * click time, not when the handler is wired.
     */
    private void BtnEvent()
    {
        final CheckBox cbAgree = (CheckBox)_view.findViewById(Res.Id(mContext,"cbAgree"));
        //隐藏显示密码
        setOnClick("btnDisplay",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag starts false, so the first click reveals the password and the next
                // masks it again.
                if (btnDisplay_show) {
                    // TYPE_CLASS_TEXT combined with the password variation masks the characters.
                    getEditText("txtpassword").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    _view.findViewById(Res.Id(mContext,"btnDisplay")).setBackgroundResource(Res.drawable(mContext,"sdk_icon_eye_false"));
                    btnDisplay_show = false;
                } else {
                    getEditText("txtpassword").setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    _view.findViewById(Res.Id(mContext,"btnDisplay")).setBackgroundResource(Res.drawable(mContext,"sdk_icon_eye_true"));
                    btnDisplay_show = true;
                }
            }
        });
        //用户列表
        setOnClick("btnmoreuser", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen saved account fills both fields through comm.postMainThread, so the
                // EditText updates run on the main thread.
                new UserListView(mContext, new GMInterface.UserListCallback() {
                    @Override
                    public void onSuccess(final String UserName, final String Password) {
                        comm.postMainThread(new GMInterface.MainTheardCallback() {
                            @Override
                            public void run() {
                                getEditText("txtusername").setText(UserName);
                                getEditText("txtpassword").setText(Password);
                            }
                        });
                    }
                });
            }
        });
        //自有登录
        setOnClick("btnUserLogin",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    final String UserName = getEditText("txtusername").getText().toString();
                    final String Password = getEditText("txtpassword").getText().toString();
                    // String.matches needs the whole input to fit: 6 to 32 characters with no
                    // whitespace. "abc12" fails on length, and "user name1" fails on the space.
                    if (!UserName.matches("[^\\s]{6,32}")) {
                        _dialog.tip(Res.getString(mContext, "sdk_tip_UserName"));
                    } else if (!Password.matches("[^\\s]{6,32}")) {
                        _dialog.tip(Res.getString(mContext, "sdk_tip_Password"));
                    } else if (!Comm_NetWork.isNetworkConnected(mContext)) {
                        _dialog.tip(Res.getString(mContext, "sdk_networkError"));
                    } else if(UserName.equals(Res.getString(mContext, "sdk_testusername")) && Password.equals(Res.getString(mContext, "sdk_testpassword"))){
                        Intent intent = new Intent(mContext, ControlActivity.class);
                        mContext.startActivity(intent);
                    }else{
                        // The spinner opened here is closed first in both the success and the
                        // error branch.
                        _dialog.loading(Res.getString(mContext, "sdk_logining"));
                        _gmapi.Login(UserName, Password, new GMInterface.onResult() {
                            @Override
                            public void onSuccess(Object Data) {
                                _dialog.loadingClose();
                                try {
                                    // A reply missing UserId, UserSign or UserKey throws
                                    // JSONException and falls to the catch below, so nothing is
                                    // saved and the view stays open.
                                    JSONObject json = new JSONObject(Data.toString());
                                    String UserId = json.getString("UserId");
                                    EnumDT.ENUserType userType = EnumDT.ENUserType.UserLogin;

                                    //保存用户
                                    Users userManage = new Users(mContext);
                                    // The password is stored as typed, which is what
                                    // DislpayControls reads back to refill the form next time.
                                    ContentValues user = new ContentValues();
                                    user.put("UserId", UserId);
                                    user.put("UserSign", json.getString("UserSign"));
                                    user.put("UserKey", json.getString("UserKey"));
                                    user.put("UserName", UserName);
                                    user.put("Password", Password);
                                    user.put("RegType", userType.index);
                                    userManage.Save(user);

                                    // Only a login event is logged here; guest and Facebook also
                                    // log a registration when the server marks the user as new.
                                    EventLogs.init(mContext).Login(userType,UserId);

                                    if (_appConfig.getOpenFloatMenu() == 1) {
                                        FloatMenuButton.init(mContext).show();
                                    }

                                    // The callback fires before closeAll, so the caller is told of
                                    // the login while this view is still open.
                                    _cb.onSuccess(UserId,json.getString("UserSign"), userType);
                                    closeAll();
                                } catch (JSONException ex) {
                                    Log.e("LoginView", "GMLog:  Login:" + ex.getMessage());
                                    _dialog.task("Login Error" + ex.getMessage());
                                }
                            }
                            @Override
                            public void onError(int code, String Msg) {
                                _dialog.loadingClose();
                                _dialog.task(Msg);
                            }
                        });
                    }
                }
            }
        });
        //Facebook登录
        setOnClick("btnFacebookLogin", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    Log.i("Facebook Log", "GMLog: Facebook Login Start");
                    //清除Facebook登录
                    LoginManager.getInstance().logOut();
                    //Facebook登录,授权需要的字段
                    String FBPermissions = _appConfig.getFBPermissions();
                    // An empty config falls back to the two default permissions; the string is
                    // split on commas without trimming.
                    if (FBPermissions.equals("")) {
                        FBPermissions = "public_profile,email";
                    }
                    // mContext is cast to Activity, so this view must be created with an Activity
                    // context or the click throws.
                    LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList(FBPermissions.split(",")));
                    //封装一个接口 FacebookCallback
                    LoginManager.getInstance().registerCallback(_fbcb, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i("Facebook Log", "GMLog: Facebook授权成功");
                            // The authorized token is passed on for a Graph lookup before the
                            // server login.
                            FacebookLogin(loginResult);
                        }
                        @Override
                        public void onCancel() {
                            Log.i("Facebook Log", "GMLog: Facebook授权取消");
                            _dialog.tip(mContext.getString(Res.string(mContext, "sdk_FB_CancelLogin")));
                        }
                        @Override
                        public void onError(FacebookException exception) {
                            Log.i("Facebook Log", "GMLog: Facebook授权出错");
                            _dialog.tip(exception.getMessage());
                        }
                    });
                }
            }
        });
        //游客登录
        setOnClick("btnGuestLogin", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    _dialog.loading(Res.getString(mContext, "sdk_logining"));
                    // The device's ANDROID_ID is the guest user name; the saved password is empty.
                    final String UserName = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    _gmapi.GuestLogin(UserName, new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            _dialog.loadingClose();
                            try {
                                JSONObject json = new JSONObject(Data.toString());
                                String UserId = json.getString("UserId");
                                EnumDT.ENUserType userType = EnumDT.ENUserType.Guest;

                                //保存用户
                                Users u = new Users(mContext);
                                ContentValues user = new ContentValues();
                                user.put("UserId", json.getString("UserId"));
                                user.put("UserSign", json.getString("UserSign"));
                                user.put("UserKey", json.getString("UserKey"));
                                user.put("UserName", UserName);
                                user.put("Password", "");
                                user.put("RegType", userType.index);
                                u.Save(user);

                                EventLogs.init(mContext).Login(userType, UserId);

                                // A present IsNewUserTypeid of 0 or more adds a registration
                                // event; -1 or an absent key logs the login only.
                                if (json.has("IsNewUserTypeid")) {
                                    if (json.getInt("IsNewUserTypeid") > -1) {
                                        EventLogs.init(mContext).Register(userType, UserId);
                                    }
                                }

                                if (_appConfig.getOpenFloatMenu() == 1) {
                                    FloatMenuButton.init(mContext).show();
                                }

                                _cb.onSuccess(UserId, json.getString("UserSign"), userType);
                                closeAll();
                            } catch (JSONException ex) {
                                Log.e("LoginView", "GMLog:  GuestLogin:" + ex.getMessage());
                                _dialog.task("Login Error：" + ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String Msg) {
                            _dialog.loadingClose();
                            _dialog.task(Msg);
                        }
                    });
                }
            }
        });
        //微信登录
        setOnClick("btnWechatLogin",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    // The agreement check is the only gate here; the installed-app check happens
                    // inside Wechat_Request.
                    Wechat_Request();
                }
            }
        });
        //注册账号
        setOnClick("txtregister", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    // A successful registration only fills the form; the user still taps login to
                    // sign in.
                    new RegView(mContext, new GMInterface.RegisterCallback() {
                        @Override
                        public void onSuccess(final String UserName, final String Password) {
                            comm.postMainThread(new GMInterface.MainTheardCallback() {
                                @Override
                                public void run() {
                                    getEditText("txtusername").setText(UserName);
                                    getEditText("txtpassword").setText(Password);
                                }
                            });
                        }
                    });
                }
            }
        });
        //找回密码
        setOnClick("txtre_password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cbAgree.isChecked()){
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                }else {
                    // Opens the find-password page from GMAPI in the in-SDK browser; its close
                    // callback does nothing here.
                    String url = GMAPI.getUserManageUrl(mContext, "FindPW");
                    new SDKBrowserView(mContext, url, new GMInterface.SDKBrowserCallback() {
                        @Override
                        public void onClose() {

                        }
                    });
                }
            }
        });
        //隐私政策
        TextView txtAgree = (TextView)_view.findViewById(Res.Id(mContext,"txtAgree"));
        // Opens the privacy text only; the empty Agree callback leaves the checkbox as it was.
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyView(mContext, new GMInterface.PrivacyCallback() {
                    @Override
                    public void Agree() {
                    }
                });
            }
        });
    }

    /**
     * Asks the Graph API for the user's profile fields, then logs into the game server with them
     * and follows the same save, log, callback and close steps as the other routes.
     */
    private void FacebookLogin(LoginResult loginResult)
    {
        //GraphRequest
        final AccessToken accessToken = loginResult.getAccessToken();
        Bundle parameters = new Bundle();
        // token_for_business is requested beside id and email; any of the three may be absent from
        // the reply.
        parameters.putString("fields", "id,name,email,token_for_business");

        Log.i("Facebook Login", "GMLog: Facebook GraphRequest开始");
        new GraphRequest(accessToken, "/" + accessToken.getUserId(),parameters
                , HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            Log.i("Facebook Login", "GMLog: Facebook GraphRequest,response=" + response.toString());

                            JSONObject FBjson = response.getJSONObject();

                            // A null body stops here; no spinner has been opened yet at this
                            // point, so none needs closing.
                            if(FBjson == null){
                                Log.e("FacebookLogin", "GMLog:  FBJson is null");
                                _dialog.task("facebook login error");
                                return;
                            }

                            final String FBId, FBEmail, FBToken_for_business;

                            // isNull covers both a missing key and a JSON null, turning each into
                            // an empty string.
                            if (FBjson.isNull("id")) {FBId = "";} else {FBId = FBjson.getString("id");}
                            if (FBjson.isNull("email")) {FBEmail = "";} else {FBEmail = FBjson.getString("email");}
                            if (FBjson.isNull("token_for_business")) {
                                FBToken_for_business = "";
                            } else {
                                FBToken_for_business = FBjson.getString("token_for_business");
                            }

                            // The spinner opens only after the Graph fields are read, just before
                            // the server call.
                            _dialog.loading(Res.getString(mContext, "sdk_logining"));

                            _gmapi.FacebookLogin(FBId, FBEmail, FBToken_for_business, new GMInterface.onResult() {
                                @Override
                                public void onSuccess(Object Data) {
                                    _dialog.loadingClose();

                                    try {
                                        Log.i("Facebook Login", "GMLog: Facebook 平台登录成功");

                                        JSONObject json = new JSONObject(Data.toString());
                                        String UserId = json.getString("UserId");
                                        EnumDT.ENUserType userType = EnumDT.ENUserType.Facebook;

                                        //保存用户信息
                                        Users u = new Users(mContext);
                                        ContentValues user = new ContentValues();
                                        user.put("UserId", UserId);
                                        user.put("UserSign", json.getString("UserSign"));
                                        user.put("UserKey",  json.getString("UserKey"));

                                        // Later checks override earlier ones, so the priority is
                                        // token_for_business, then email, then id. Example: id
                                        // "123", email empty, token "abc" gives "abc"; with no
                                        // token it would be "123".
                                        String UserName = "";
                                        if (!FBId.isEmpty()) {UserName = FBId;}
                                        if (!FBEmail.isEmpty()) {UserName = FBEmail;}
                                        if (!FBToken_for_business.isEmpty()) {UserName = FBToken_for_business;}
                                        user.put("UserName",UserName);

                                        user.put("Password", "");
                                        user.put("RegType", userType.index);
                                        u.Save(user);

                                        EventLogs.init(mContext).Login(userType, UserId);

                                        // Same rule as the guest route: a value of 0 or more also
                                        // logs a registration event.
                                        if(json.has("IsNewUserTypeid"))
                                        {
                                            if (json.getInt("IsNewUserTypeid") > -1) {
                                                EventLogs.init(mContext).Register(userType, UserId);
                                            }
                                        }

                                        if(_appConfig.getOpenFloatMenu()==1) {
                                            FloatMenuButton.init(mContext).show();
                                        }

                                        // Reached only after the save and both events, so a JSON
                                        // failure above leaves the view open with no callback.
                                        _cb.onSuccess(UserId, json.getString("UserSign"), userType);
                                        closeAll();

                            } catch (JSONException ex) {
                                Log.e("LoginView", "GMLog:  GuestLogin:" + ex.getMessage());
                                _dialog.task("Login Error：" + ex.getMessage());
                            }

                        }

                        @Override
                        public void onError(int code, String Msg) {
                            _dialog.loadingClose();
                            _dialog.task(Msg);

                            Log.i("Facebook Login", "GMLog: Facebook 平台登录失败");

                        }
                    });

                }catch (Exception ex) {
                    _dialog.loadingClose();
                    Log.e("LoginView", "GMLog:  Facebook Login response json error:" + ex.getMessage());
                    _dialog.task(ex.getMessage());
                }
            }
        }).executeAsync();

    }

    /**
     * Incremented by each Wechat_Request and reset when polling ends; it limits how often status 3
     * re-sends the request.
     */
    private int Wechat_RequestCount  = 0;//统计发起登录请求次数
    /**
     * Counts polls across all requests of one attempt and is not reset when status 3 re-sends, so
     * the poll limit spans the retries.
     */
    private int WeChat_handler_RunCount  = 0;//生命周期监控计数
    /**
     * Each run reads the shared static status once and either re-posts itself through
     * WechatMonitor or ends polling; nothing else re-posts it.
     */
    Runnable wechat_runnable = new Runnable() {
        @Override
        public void run() {
            WeChat_handler_RunCount  ++;
            try {
                Log.i("微信回调生命周期","GMLog:  监控次数="+WeChat_handler_RunCount);
                Log.i("微信回调生命周期","GMLog:  Wechat_Callback_Status="+GMWeixinAPI.Wechat_Callback_Status);

                switch (GMWeixinAPI.Wechat_Callback_Status) {
                    // Status 0 resets both counters, closes the spinner and ends polling without
                    // any callback.
                    case 0:
                        Wechat_RequestCount = 0;
                        WeChat_handler_RunCount  = 0;
                        _dialog.loadingClose();
                        break;
                    // Statuses 1, 2 and 4 only keep polling.
                    case 1:
                        WechatMonitor();
                        break;
                    case 2:
                        WechatMonitor();
                        break;
                    // Status 3 re-sends while the request count is at most 3; the first request
                    // makes it 1, so up to four requests go out. The spinner is closed in either
                    // case, and when nothing is re-sent polling stops.
                    case 3:
                        if(Wechat_RequestCount<=3){
                            Wechat_Request();
                        }
                        _dialog.loadingClose();
                        break;
                    case 4:
                        WechatMonitor();
                        break;
                    // Status 5 ends the attempt; resetting the static to 0 keeps later polls from
                    // reusing this result.
                    case 5:
                        _dialog.loadingClose();
                        GMWeixinAPI.Wechat_Callback_Status=0;
                        //监控结束，清空计数
                        Log.i("微信回调生命周期","GMLog:  初始化微信生命周期，总发起请求次："+Wechat_RequestCount+"数，总共监控次数："+WeChat_handler_RunCount);
                        Wechat_RequestCount=0;
                        WeChat_handler_RunCount=0;
                        // UserId and UserSign come from whatever Users reports as the current
                        // login, with no RegType filter; a null map throws and lands in the catch
                        // below.
                        Map<String,String> user = Users.init().getCurrentLogin("");
                        if(_appConfig.getOpenFloatMenu()==1) {
                            FloatMenuButton.init(mContext).show();
                        }
                        _cb.onSuccess(user.get("UserId"),user.get("UserSign"), EnumDT.ENUserType.Wechat);
                        closeAll();
                        break;
                    // Any other status ends polling silently, since nothing re-posts the runnable.
                    default:
                        break;
                }

            }catch (Exception ex){
                _dialog.loadingClose();
                Log.i("Wechat Login","GMLog:JSON Error="+ex.getMessage());
                ex.printStackTrace();

            }
        }
    };
    /**
     * Re-posts the poll after 500 ms on the calling thread's Looper. The run count is raised
     * before each check, so polling gives up on the 61st run, about 30.5 seconds after the
     * request, showing "Network error".
     */
    private void WechatMonitor()
    {
        if(WeChat_handler_RunCount <=60) {
            Handler handler = new Handler();
            handler.postDelayed(wechat_runnable, 500);
        }else{
            Wechat_RequestCount=0;
            WeChat_handler_RunCount=0;
            _dialog.loadingClose();
            _dialog.tip("Network error");
        }
    }

    /**
     * Starts one WeChat authorization and its status polling, or shows a tip when the WeChat app
     * is missing.
     */
    private void Wechat_Request()
    {
        if (WXAPI == null) {WXAPI = WXAPIFactory.createWXAPI(mContext, AppConfig.init().getWXAppId());}
        if(!WXAPI.isWXAppInstalled())
        {
            _dialog.tip(Res.getString(mContext, "sdk_HaveNotWeChat"));
        }else{

            _dialog.loading();
            Wechat_RequestCount ++ ;
            // Setting status 1 before the first poll ensures a value left from an earlier attempt,
            // such as 0 or 5, does not end or complete this one.
            GMWeixinAPI.Wechat_Callback_Status =1;
            WechatMonitor();

            // Asks WeChat for user-info authorization; the reply is not read here but surfaces
            // through GMWeixinAPI.Wechat_Callback_Status.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "1";
            Boolean WXsend = WXAPI.sendReq(req);
            // A refused send only closes the spinner; the poll already posted keeps running until
            // the status changes or the limit is reached.
            if(!WXsend)
            {
                _dialog.loadingClose();
            }
        }
    }

    /**
     * True while the password is shown in plain text; read and flipped by the btnDisplay handler.
     */
    private boolean btnDisplay_show = false;
}
