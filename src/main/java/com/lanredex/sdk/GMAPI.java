/*
 * Builds and sends the SDK's account, payment and analytics requests, and builds the pay and
 * user-page URLs a caller opens itself. Most request methods collect fields from AppConfig,
 * AppData and Users, stamp them with a UTC SDKTime and a matching HashSign from getHashSign, add
 * the device and config block from getConfigString, and send them through comm's HTTP helpers.
 * Most replies are JSON with an integer code field, which each callback turns into
 * onResult.onSuccess with the reply data, or onResult.onError with a localized message whose
 * resource name is built from that code. Payment-server calls instead pack their fields into one
 * Hash value made by GMEncrypt with the PayKey setting, and post it to the pay API URL. The config
 * block is cached in a static string shared by every instance, so once built non-empty it is
 * reused by all later requests in the process.
 */
package com.lanredex.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface.HttpCallback;
import com.lanredex.GMInterface.HttpJsonCallback;
import com.lanredex.GMInterface.onResult;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.tools.GMEncrypt;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//GM_SDK 接口组件
public class GMAPI {

    /**
     * Kept for the life of the object and used inside the HTTP callbacks, which run after the
     * calling method has returned, to look up localized messages, the package name, the locale and
     * the key hash.
     */
    private Context mContext;
    /**
     * Static cache for getConfigString, shared by all GMAPI instances. An empty value means "not
     * built yet". Once it holds text it is never rebuilt, so the values captured the first time
     * stay in every later request.
     */
    private static String ConfigString = "";
    /**
     * Static like the cache it guards, so the guard covers nested calls made through any instance;
     * it is set at the start of a build and cleared at the end.
     */
    private static boolean ConfigStringBuilding = false;


    /**
     * Only stores the context; no request is sent and no configuration is read until a method is
     * called.
     */
    public GMAPI(Context context){

        this.mContext = context;
    }


    /**
     * Password login. Sends the fields as a POST form body to LoginPass.ashx, the endpoint that
     * OrtherLogin and WechatLogin also use, told apart by TypeId.
     */
    public void Login(final String UserName, String Password, final onResult cb){

        StringBuffer Content = new StringBuffer();
        // The TypeId value is the enum constant's index, so reordering or renumbering ENUserType
        // changes what the server receives for every login type.
        Content.append(String.format("TypeId=%d", EnumDT.ENUserType.UserLogin.index ));
        // Uri.encode keeps characters such as '&' or '=' in the user name from splitting the form
        // body; for example "a&b" is sent as "a%26b". The password gets the same treatment on the
        // next line.
        Content.append(String.format("&U=%s", Uri.encode(UserName)));
        Content.append(String.format("&P=%s", Uri.encode(Password)));
        // The UserKey stored locally for this user name is sent as is, without encoding.
        String UserKey = Users.init().GetUserKey(UserName);
        Content.append(String.format("&UserKey=%s",UserKey));

        // Every login and register request in this class sends AdsId as the fixed value 0.
        Content.append(String.format("&AdsId=%s", "0"));

        //客户端可能传入服务器信息给服务端
        Content.append(String.format("&ServerId=%s",AppData.init().get("ServerId")));


        // SDKTime and HashSign must come from the same timestamp string, because the hash is
        // computed from that exact text and both are sent so the other side can compare them.
        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));


        // The shared device and config block goes last in the body.
        Content.append(String.format("&%s", getConfigString()));

        // Unlike OrtherLogin and WechatLogin, this method does not check for an empty API domain
        // first; an empty domain simply gives the path on its own.
        final String Url = String.format("%s/API/User/LoginPass.ashx",AppConfig.init().getAPIDomain());

        // Everything below runs when comm finishes the request. Every failure branch reports error
        // number 1 and differs only in its message text.
        comm.Http_POST(Url, Content.toString(), new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                // A failed transport, such as a timeout or no network, never reaches the JSON
                // parsing.
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                // A reply that arrived but was not parsed as JSON gets the generic error message
                // with the request URL appended.
                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    // getInt throws if "code" is missing or not a number. The catch below turns
                    // that into "Json Error".
                    int code = json.getInt("code");
                    switch (code){
                        case 0:
                            // The "data" value is passed on as whatever JSON type the server
                            // returned, which is usually a JSONObject, so the callback must cast
                            // it.
                            cb.onSuccess(json.get("data"));
                            break;
                        case 1:
                            // Code 1 drops the locally saved password for this user before
                            // reporting, so a stale saved password is not offered again.
                            Users.init().RemovePassword(UserName);
                            // The resource name is built by string concatenation, so code 1 looks
                            // up "sdk_api_loginerror1" and the message ends with "[1]".
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 1)) + "[1]");
                            break;
                        case 2:
                            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 2))+ "[2]");
                            break;
                        case 3:
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 3)) + "[3]");
                            break;
                        default:
                            // Codes the switch does not list get a plain, unlocalized text that
                            // carries the raw number.
                            cb.onError(1,"Error code:" + code);
                            break;

                    }


                }
                catch(Exception e){
                    // The try block also wraps the cb calls, so an exception thrown inside the
                    // caller's onSuccess lands here too, and the caller then gets onError("Json
                    // Error") after its own onSuccess.
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());

                    cb.onError(1,"Json Error");

                }

            }
        });

    }

    /**
     * Secret text mixed into every HashSign through getHashSign, and into OrtherLogin's Sign. The
     * server has to use the same value, so changing it breaks every signed request.
     */
    private String Key = "YOUR_API_KEY";



    /**
     * Passes an empty user name, so OrtherLogin signs with the FBId followed by the email and the
     * token.
     */
    public void FacebookLogin(String FBId, String FBEmail, String FBToken_for_business, onResult cb){

        OrtherLogin(EnumDT.ENUserType.Facebook.index, "",FBId,FBEmail,FBToken_for_business,cb);
    }
    /**
     * Passes empty third-party fields, so OrtherLogin signs with the user name alone.
     */
    public void GuestLogin(String UserName, onResult cb){

        OrtherLogin(EnumDT.ENUserType.Guest.index,UserName,"","","",cb);
    }

    //第三方和游客登录
    private void OrtherLogin(int TypeId, String UserName, String FBId, String FBEmail, String FBToken_for_business, final onResult cb){

        // The API domain is checked before anything is built, and a missing domain is reported at
        // once without a request being sent.
        String APIDomain = AppConfig.init().getAPIDomain();
        if(APIDomain == null || APIDomain.isEmpty()){
            Log.e("GMAPI", "GMLog:  找不到配置");
            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_haveerror")));
            return;
        }

        StringBuffer Content = new StringBuffer();
        Content.append(String.format("TypeId=%d", TypeId ));
        // The user name is put in the query without encoding here, unlike in Login.
        Content.append(String.format("&U=%s", UserName));
        String UserKey = Users.init().GetUserKey(UserName);
        Content.append(String.format("&UserKey=%s",UserKey));

        // AuthCode is the text that gets signed. It starts as the user name; a non-empty FBId
        // replaces it, and a non-empty email and token are appended in that order. For example
        // FBId "123", email "a@b" and token "" give "123a@b", while guest "u1" gives "u1".
        String AuthCode = UserName;
        // isEmpty on a null argument throws NullPointerException before any request is sent, so
        // callers must pass "" rather than null for any third-party field they do not have.
        if(!FBId.isEmpty()){
            Content.append(String.format("&FBId=%s",FBId));
            AuthCode = FBId;
        }

        if(!FBEmail.isEmpty()){
            Content.append(String.format("&FBEmail=%s",FBEmail));
            AuthCode += FBEmail;
        }
        if(!FBToken_for_business.isEmpty()){
            Content.append(String.format("&FBToken_for_business=%s",FBToken_for_business));
            AuthCode += FBToken_for_business;
        }



        Content.append(String.format("&AdsId=%s", "0"));

        //客户端可能传入服务器信息给服务端
        Content.append(String.format("&ServerId=%s",AppData.init().get("ServerId")));


        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));
        // Sign is the upper-case MD5 of AuthCode followed by Key, so the server must rebuild
        // AuthCode in the same order to check it.
        Content.append(String.format("&Sign=%s", GMEncrypt.MD5(AuthCode+Key).toUpperCase()));
        // Extra is Base64-encoded by GMEncrypt before it goes into the query.
        Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

        Content.append(String.format("&%s", getConfigString()));

        // All fields travel in the query string of a GET request, so the whole content becomes
        // part of the URL that is logged when the reply is null.
        final String Url = String.format("%s/API/User/LoginPass.ashx?%s",APIDomain,Content.toString());

        comm.Http_GET(Url,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:
                            cb.onSuccess(json.get("data"));
                            break;
                        case 1:
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 1)) + "[1]");
                            break;
                        case 2:
                            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 2))+ "[2]");
                            break;
                        case 3:
                            // Code 3 is reported as a sign mismatch with fixed text rather than a
                            // localized resource.
                            cb.onError(1,"Sign Error:" + "[3]");
                            break;
                        default:
                            // Unlisted codes use the resource named "Error" and append the code in
                            // brackets.
                            cb.onError(1, mContext.getString(Res.string(mContext,"Error"))+ "[" + code + "]");
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());
                    cb.onError(1, "Json Error");
                }

            }
        });
    }

    //微信登录
    public void WechatLogin(String Code, final onResult cb){

        // Sends the Code supplied by the caller, together with the configured WX app id, to the
        // same login endpoint under the Wechat TypeId. It uses the same domain check, signing and
        // reply handling as OrtherLogin, with more error codes.
        String APIDomain = AppConfig.init().getAPIDomain();
        if(APIDomain == null || APIDomain.isEmpty()){
            Log.e("GMAPI", "GMLog:  找不到配置");
            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_haveerror")));
            return;
        }

        StringBuffer Content = new StringBuffer();
        Content.append(String.format("TypeId=%d", EnumDT.ENUserType.Wechat.index ));
        Content.append(String.format("&appid=%s", AppConfig.init().getWXAppId()));

        // Code is placed in the query unencoded, so it must already be safe for a URL.
        Content.append(String.format("&Code=%s", Code));

        Content.append(String.format("&AdsId=%s", "0"));

        //客户端可能传入服务器信息给服务端
        Content.append(String.format("&ServerId=%s", AppData.init().get("ServerId")));


        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));
        Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

        Content.append(String.format("&%s", getConfigString()));

        final String Url = String.format("%s/API/User/LoginPass.ashx?%s",APIDomain,Content.toString());

        comm.Http_GET(Url,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:
                            cb.onSuccess(json.get("data"));
                            break;
                        case 1:
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 1)) + "[1]");
                            break;
                        case 2:
                            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 2))+ "[2]");
                            break;
                        case 3:
                            cb.onError(1,"Sign Error "+ "[3]");
                            break;
                        case 4:
                        // Codes 4 and 6 look up the resource carrying their own number, for
                        // example "sdk_api_loginerror6", and add no bracketed suffix.
                        case 6:
                            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_api_loginerror" + code)));
                            break;
                        case 5:
                            // Code 5 reuses the resource for code 4 but is tagged "[5]", so the
                            // caller can still tell the two apart.
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 4)) + "[5]");
                            break;
                        case 7:
                            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_api_loginerror" + 7)) + "[7]");
                            break;
                        default:
                            cb.onError(1, mContext.getString(Res.string(mContext,"Error"))+ "[" + code + "]");
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());
                    cb.onError(1, "Json Error");
                }

            }
        });
    }

    //查询UserKey状态，协议包含:UserKey,SDKTime,HashSign
    public void GMUserStatus(final String UserKey, final onResult cb){

        // Asks the server whether a UserKey is still valid. It sends only the key and the
        // SDKTime/HashSign pair, without the config block.
        String APIDomain = AppConfig.init().getAPIDomain();
        if(APIDomain == null || APIDomain.isEmpty()){
            Log.e("GMAPI", "GMLog:  找不到配置");
            cb.onError(1, mContext.getString(Res.string(mContext,"sdk_haveerror")));
            return;
        }

        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);

        // The user key goes into the query unencoded.
        final String Url = String.format("%s/API/User/GetUserKeyStatus.ashx?userkey=%s&SDKTime=%s&HashSign=%s",APIDomain,UserKey,SDKTime,HashSign);

        comm.Http_GET(Url,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        // The meaning of the codes is the reverse of the login calls: code 0 is a
                        // failure and code 1 is success. Every outcome passes an empty string, so
                        // the callback only learns whether the key is valid.
                        case 0:
                            cb.onError(1,"");
                            break;
                        case 1:
                            cb.onSuccess("");
                            break;
                        default:
                            //其它情况不返回异常编号
                            cb.onError(1,"");
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());
                    // A reply that cannot be parsed is treated as an invalid key, with the same
                    // empty message.
                    cb.onError(1,"");
                }

            }
        });
    }


    //注册
    public void Register(String UserName, String Password, final onResult cb){

        // Registration: builds the same fields as Login and posts them to RegPass.ashx, with the
        // same signing and config block.
        StringBuffer Content = new StringBuffer();
        Content.append(String.format("&TypeId=%d", EnumDT.ENUserType.UserLogin.index ));
        Content.append(String.format("&U=%s", Uri.encode(UserName)));
        Content.append(String.format("&P=%s", Uri.encode(Password)));
        String UserKey = Users.init().GetUserKey(UserName);
        Content.append(String.format("&UserKey=%s",UserKey));

        Content.append(String.format("&AdsId=%s", "0"));

        //客户端可能传入服务器信息给服务端
        Content.append(String.format("&ServerId=%s",AppData.init().get("ServerId")));


        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));


        Content.append(String.format("&%s", getConfigString()));

        // As in Login, the domain is not checked before use.
        final String Url = String.format("%s/API/User/RegPass.ashx",AppConfig.init().getAPIDomain());

        comm.Http_POST(Url, Content.toString(), new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:
                            // Success carries no data; the callback gets null.
                            cb.onSuccess(null);
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // The listed codes map to "sdk_api_registererror" plus the code, for
                            // example code 4 gives "sdk_api_registererror4[4]"; code 2 is not
                            // listed and falls to the default branch.
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_registererror" + code)) + "[" + code + "]");
                            break;
                        default:
                            cb.onError(1,"Error code:" + code);
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());

                    cb.onError(1,"Json Error");

                }

            }
        });

    }

    //获取支付地址
    public String BuildPayUrl(){
        // Builds the full pay page URL for the logged-in user. Any exception on the way, such as
        // malformed pay-type JSON, is swallowed and leaves the result as "", so callers must
        // handle an empty URL.
        String payUrl = "";
        try
        {
            String Url = AppConfig.init().getPayURL();//获取支付地址
            StringBuffer Content = new StringBuffer();

            String UserKey = Users.init().getLoginUserKey();//获取用户key
            // Adds UserKey with '&' when the configured pay URL already has a query, and with '?'
            // otherwise. For example "pay?x=1" becomes "pay?x=1&UserKey=K" and "pay" becomes
            // "pay?UserKey=K".
            if(Url.indexOf("?")>=0)
            {
                Content.append(String.format("%s&UserKey=%s", Url,UserKey));
            }
            else
            {
                Content.append(String.format("%s?UserKey=%s", Url, UserKey));
            }

            // Server and role values come from AppData as the game last set them, and are inserted
            // without encoding.
            Content.append(String.format("&ServerId=%s", AppData.init().get("ServerId")));//服务器id
            Content.append(String.format("&ItemCode=%s", AppData.init().get("ItemCode")));//项目编码
            Content.append(String.format("&RoleId=%s",AppData.init().get("RoleId")));//角色ID
            Content.append(String.format("&RoleName=%s", AppData.init().get("RoleName")));//角色名称
            Content.append(String.format("&RoleLevel=%s", AppData.init().get("RoleLevel")));//角色等级

            Content.append("&isHeader=0");

            //支付方式ID列表，按国家选取，找不到时使用Default
            String PayTypeIdList="";
            // Uses the device locale's country code, for example "US", to pick the list of payment
            // types.
            String Country = mContext.getResources().getConfiguration().locale.getCountry();
            // The pay-type setting is a JSON object keyed by country code with a "Default" entry.
            // With {"US":"1,2","Default":"1"} a device in FR gets "1", and a device in US gets
            // "1,2". If "Default" is missing too, optString gives "".
            JSONObject json = new JSONObject(AppConfig.init().getPayTypeList());
            if(json!=null) {
                if (json.opt(Country) != null) {
                    PayTypeIdList = json.optString(Country);
                } else {
                    PayTypeIdList = json.optString("Default");
                }
            }
            Content.append(String.format("&PayTypeIdList=%s", PayTypeIdList));

            // These four flags are copied from AppConfig as they are; the float-menu variant below
            // fixes the first two at 1.
            Content.append(String.format("&isSelectGame=%s", AppConfig.init().get("isSelectGame")));//选择游戏
            Content.append(String.format("&isSelectPackage=%s", AppConfig.init().get("isSelectPackage")));//选择礼包
            Content.append(String.format("&isSelectArea=%s", AppConfig.init().get("isSelectArea")));//选择支付区域
            Content.append(String.format("&isSelectCard=%s", AppConfig.init().get("isSelectCard")));//选择礼品卡

            // The hash is computed from this timestamp when the URL is built, so a URL kept for
            // later still carries the time at which it was built.
            String SDKTime = String.valueOf(comm.getUTCTimeStamp());
            String HashSign = getHashSign(SDKTime);

            Content.append(String.format("&SDKTime=%s", SDKTime));
            Content.append(String.format("&HashSign=%s", HashSign));
            Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

            //支付链接加入时间戳
            Content.append(String.format("&_t=%s", System.currentTimeMillis()));

            // The config block goes at the end, after the cache-busting _t value.
            Content.append(String.format("&%s", getConfigString()));

            // Only reached when every step above succeeded; otherwise the "" set at the top is
            // returned.
            payUrl = Content.toString();
        }
        catch (Exception ex){

        }
        return payUrl;

    }

    //获取悬浮按钮调起支付地址
    public String BuildPayUrl_FloatMenuCall(){
        // Pay URL for the floating-menu entry point. It differs from BuildPayUrl in putting
        // isHeader first, fixing isSelectGame and isSelectPackage at 1, leaving out server and
        // role fields, and adding UserKey after the flags. It returns "" on any exception in the
        // same way.
        String payUrl = "";
        try
        {
            String Url = AppConfig.init().getPayURL();//获取支付地址
            StringBuffer Content = new StringBuffer();

            // Same '?' or '&' choice as in BuildPayUrl, but applied to isHeader, since that is the
            // first parameter here.
            if(Url.indexOf("?")>=0)
            {
                Content.append(String.format("%s&isHeader=0", Url));
            }
            else
            {
                Content.append(String.format("%s?isHeader=0", Url));
            }


            String PayTypeIdList="";
            String Country = mContext.getResources().getConfiguration().locale.getCountry();
            JSONObject json = new JSONObject(AppConfig.init().getPayTypeList());
            if(json!=null) {
                if (json.opt(Country) != null) {
                    PayTypeIdList = json.optString(Country);
                } else {
                    PayTypeIdList = json.optString("Default");
                }
            }
            Content.append(String.format("&PayTypeIdList=%s", PayTypeIdList));


            Content.append("&isSelectGame=1");//选择游戏
            Content.append("&isSelectPackage=1");//选择礼包
            Content.append(String.format("&isSelectArea=%s", AppConfig.init().get("isSelectArea")));//选择支付区域
            Content.append(String.format("&isSelectCard=%s", AppConfig.init().get("isSelectCard")));//选择礼品卡
            Content.append(String.format("&UserKey=%s",Users.init().getLoginUserKey()));


            String SDKTime = String.valueOf(comm.getUTCTimeStamp());
            String HashSign = getHashSign(SDKTime);

            Content.append(String.format("&SDKTime=%s", SDKTime));
            Content.append(String.format("&HashSign=%s", HashSign));
            Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

            //支付链接加入时间戳
            Content.append(String.format("&_t=%s", System.currentTimeMillis()));

            Content.append(String.format("&%s", getConfigString()));

            payUrl = Content.toString();
        }
        catch (Exception ex){

        }
        return payUrl;

    }

    //请求获取订单号，结果不做处理
    public void BalanceUnBrush(){

        // Fire-and-forget request to Recharge.ashx with action getOrderSN. The reply is ignored
        // and there is no callback, so the caller never learns whether it worked.
        String APIDomain = AppConfig.init().getAPIDomain();
        if(APIDomain == null || APIDomain.isEmpty()){
            Log.e("GMAPI", "GMLog:  找不到配置");
            return;
        }

        // Carries the login UserKey and the config block, but no SDKTime or HashSign.
        final String Url = String.format("%s/API/Pay/Recharge.ashx?action=getOrderSN&userkey=%s&%s",APIDomain,Users.init().getLoginUserKey(),getConfigString());

        comm.Http_GET(Url, new HttpCallback(){
            public void Result(boolean requestSuccess, String result){
            }
        });


    }



    //余额直接支付接口
    public void BalancePay(String GameOrderSN, final onResult cb){

        // Pays from the account balance: posts a parameter map to Recharge.ashx and returns the
        // server's OrderSN on success.
        Map<String, Object> params = new HashMap<String, Object>();
        final String Url = String.format("%s/API/Pay/Recharge.ashx",AppConfig.init().getAPIDomain());

        String UserKey = Users.init().getLoginUserKey();//获取用户key
        params.put("UserKey",UserKey);
        params.put("GameId",AppConfig.init().get("GameId"));
        params.put("ChannelId",AppConfig.init().get("ChannelId"));
        params.put("SystemId",String.valueOf(AppConfig.init().getSystemId()));

        params.put("ServerId",AppData.init().get("ServerId"));
        params.put("GameOrderSN",GameOrderSN);
        // PayId is fixed at "1" for this balance path.
        params.put("PayId","1");
        params.put("ItemCode",AppData.init().get("ItemCode"));
        params.put("RoleId",AppData.init().get("RoleId"));//角色ID
        params.put("RoleName",AppData.init().get("RoleName"));//角色名称
        params.put("RoleLevel",String.valueOf( AppData.init().get("RoleLevel")));//角色等级
        // Extra is sent raw here, unlike the query-string calls, which Base64-encode it.
        params.put("Extra",AppData.init().get("Extra"));



        params.put("PackName",mContext.getPackageName());
        // The signature pair is sent alongside the _t timestamp. The hash uses only SDKTime, not
        // _t.
        String  SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String  HashSign = getHashSign(SDKTime);
        params.put("SDKTime",SDKTime);
        params.put("HashSign",HashSign);
        params.put("_t",String.valueOf(System.currentTimeMillis()));//加入时间戳

        comm.Http_POST(Url, params, new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");

                    // Code 0 reads data.OrderSN, and a missing data object throws into the catch
                    // below. Codes above 100 share one message. Any other non-zero code, including
                    // negative ones, looks up "sdk_api_balanceerror" plus the code, so code 7
                    // gives "sdk_api_balanceerror7[7]".
                    if(code == 0){
                        cb.onSuccess(json.getJSONObject("data").get("OrderSN"));
                    }else if(code > 100){
                        cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_balanceerrorDaYu100")) + "["+code+"]");
                    }else {
                        final String ErrorCode = "sdk_api_balanceerror" + code;
                        cb.onError(1,mContext.getString(Res.string(mContext, ErrorCode)) + "["+code+"]");
                    }

                }
                catch(Exception e){
                    e.printStackTrace();

                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());
                    cb.onError(1, "Json Error");

                }

            }
        });

    }

    //获取余额
    public void getBalance( final onResult cb){

        // Asks for the logged-in user's balance. The only field is userkey, so the request carries
        // no signature and no config block.
        final String Url = String.format("%s/API/User/GetUserCash.ashx?userkey=%s",AppConfig.init().getAPIDomain(),Users.init().getLoginUserKey());//获取账号余额 userkey=

        comm.Http_GET(Url,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:
                            // The balance arrives as the raw "data" value for the caller to read;
                            // any non-zero code becomes the "Error" resource with the code in
                            // brackets.
                            cb.onSuccess(json.get("data"));
                            break;
                        default:
                            cb.onError(1, mContext.getString(Res.string(mContext,"Error")) + "["+code+"]");
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();

                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());

                    cb.onError(1, "Json Error");

                }

            }
        });
    }

    /**
     * Posts the player's progress (VIP level, total experience, stage) and the Base64-encoded
     * payment-mode rule to the configured rule URL, then hands the server's plain-text reply back
     * as the result.
     */
    public void GMPaymentMode(int VipLv,long exp,int Stage, final onResult cb){

        Map<String, Object> Params = new HashMap<String, Object>();

        Params.put("GameId",AppConfig.init().get("GameId"));//游戏ID
        Params.put("ChannelId",AppConfig.init().get("ChannelId"));//渠道ID

        // The rule text from AppConfig is Base64-encoded before sending.
        Params.put("PaymentModeRule",GMEncrypt.Base64EnCoding(AppConfig.init().getPaymentModeRule()));//支付方式 Base64加密
        Params.put("UserKey",Users.init().getLoginUserKey());//用户key
        Params.put("ItemCode",AppData.init().get("ItemCode"));//项目编码
        Params.put("ServerId",AppData.init().get("ServerId"));//游戏服务器ID
        Params.put("RoleId",AppData.init().get("RoleId"));//角色ID
        Params.put("RoleName",AppData.init().get("RoleName"));//角色名称
        Params.put("RoleLevel",String.valueOf(AppData.init().get("RoleLevel")));//角色等级
        Params.put("VipLv",String.valueOf(VipLv));//角色VIP等级
        Params.put("Exp",String.valueOf(exp));//总经验值
        Params.put("Stage",String.valueOf(Stage));//游戏关卡
        Params.put("SystemId",String.valueOf(AppConfig.init().getSystemId()));//平台ID

        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Params.put("SDKTime", SDKTime);
        Params.put("HashSign", HashSign);

        // The target URL comes straight from AppConfig and is not checked for empty.
        final String Url = AppConfig.init().getPaymentModeRuleUrl();


        // Uses the string callback, not the JSON one, because the reply is treated as plain text.
        comm.Http_POST(Url,Params,new HttpCallback() {

            public void Result(boolean requestSuccess, String result){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                //空结果时返回 99
                String status = result.equals("") ? "99" : result;

                // Every non-transport outcome counts as success. An empty body is reported as "99"
                // and any other body is passed through unchanged, so interpreting the status is
                // left to the caller.
                cb.onSuccess(status);

            }
        });
    }

    //调用后台支付接口，获得订单信息
    public void GMPay_CreateOrder(EnumDT.ENPayTypeId enPayTypeId, onResult cb){
        // Asks the pay server to create an order. The query-style content is not sent directly; it
        // is combined with the config block and turned into one Hash by GMEncrypt using the PayKey
        // setting, and GMPayRequest posts that.
        StringBuffer Content = new StringBuffer();
        Content.append("Action=create");
        String UserKey = Users.init().getLoginUserKey();//获取用户key
        Content.append(String.format("&UserKey=%s",UserKey));
        Content.append(String.format("&ServerId=%s",AppData.init().get("ServerId")));//服务器ID
        // %s on the enum gives its toString() value, which is the constant's name unless
        // ENPayTypeId overrides toString.
        Content.append(String.format("&PayTypeId=%s",enPayTypeId));//支付类型
        Content.append(String.format("&ItemCode=%s",AppData.init().get("ItemCode")));//项目编码
        Content.append(String.format("&RoleId=%s",AppData.init().get("RoleId")));//角色ID
        Content.append(String.format("&RoleName=%s",AppData.init().get("RoleName")));//角色名称
        Content.append(String.format("&RoleLevel=%s",AppData.init().get("RoleLevel")));//角色等级

        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));

        Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

        GMEncrypt gmEncrypt = new GMEncrypt(AppConfig.init().get("PayKey"));

        // The content and the config block are passed to HashEncrypt separately instead of being
        // appended to the content.
        String Hash = gmEncrypt.HashEncrypt(Content.toString(),getConfigString());

        GMPayRequest(Hash,cb);

    }


    //调用后台支付回调接口
    public void GMPay_Callback(EnumDT.ENPayTypeId enPayTypeId,String OrderSN,String ChannelOrderSN
            ,String GameOrderSN,String VerifyJSON,String ServerId,String RoleId,String RoleName,String RoleLevel, onResult cb){

        // Reports a finished third-party payment to the pay server. Server and role values come
        // from the arguments instead of AppData, so the caller can report an order placed under a
        // different role.
        StringBuffer Content = new StringBuffer();
        Content.append("Action=callback");
        String UserKey = Users.init().getLoginUserKey();//获取用户key
        Content.append(String.format("&UserKey=%s",UserKey));
        Content.append(String.format("&ServerId=%s",ServerId));//服务器ID
        Content.append(String.format("&PayTypeId=%s",enPayTypeId));//支付类型

        Content.append(String.format("&OrderSN=%s",OrderSN));
        Content.append(String.format("&ChannelOrderSN=%s",ChannelOrderSN));
        Content.append(String.format("&GameOrderSN=%s",GameOrderSN));
        Content.append(String.format("&RoleId=%s",RoleId));
        Content.append(String.format("&RoleName=%s",RoleName));
        Content.append(String.format("&RoleLevel=%s",RoleLevel));
        // The verification JSON is inserted without encoding; it ends up inside the Hash value
        // rather than as a real query parameter.
        Content.append(String.format("&Verify=%s",VerifyJSON));//验证结果

        String SDKTime = String.valueOf(comm.getUTCTimeStamp());
        String HashSign = getHashSign(SDKTime);
        Content.append(String.format("&SDKTime=%s", SDKTime));
        Content.append(String.format("&HashSign=%s", HashSign));
        Content.append(String.format("&Extra=%s", GMEncrypt.Base64EnCoding(AppData.init().get("Extra"))));

        GMEncrypt gmEncrypt = new GMEncrypt(AppConfig.init().get("PayKey"));

        // Signed and sent exactly as in GMPay_CreateOrder, through GMPayRequest.
        String Hash = gmEncrypt.HashEncrypt(Content.toString(),getConfigString());

        GMPayRequest(Hash,cb);

    }



    //调用后台支付接口
    protected void GMPayRequest(String Hash, final onResult cb){

        // Shared sender for both order calls: the only field posted is the Hash built by the
        // caller.
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("Hash",Hash);




        final String Url = AppConfig.init().getPayAPIURL();

        comm.Http_POST(Url,mParams,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:

                            cb.onSuccess(json.get("data"));
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 10:
                        case 11:
                        case 20:
                        case 22:
                        case 23:
                        case 100:
                        case 101:
                            // The listed codes look up "sdk_api_payapierror" plus the code, so
                            // code 22 gives "sdk_api_payapierror22[22]". Codes not in the list go
                            // to the default branch and are reported as plain text.
                            cb.onError(1,mContext.getString(Res.string(mContext,"sdk_api_payapierror" + code)) +"["+code+"]");
                            break;
                        default:
                            // Unlisted codes also log the pay URL under a different log tag from
                            // the rest of this class.
                            Log.e("GMStaticConfig", "GMLog:  " + Url);

                            cb.onError(1,"error code:" + code );
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());

                    cb.onError(1,"Json Error");
                }

            }
        });
    }

    //检查订单获得接口
    public void GMPayment_Result(final String OrderSN, final onResult cb){

        // Polls the pay server for an order's state. cb may be null, and every branch checks it,
        // so the call can be made purely for its side effect of logging the purchase event.
        StringBuffer Content = new StringBuffer();
        Content.append("Action=paymentresult");
        Content.append(String.format("&OrderSN=%s", OrderSN));
        GMEncrypt gmEncrypt = new GMEncrypt(AppConfig.init().get("PayKey"));
        // Only the action and the OrderSN are hashed, together with the config block; there is no
        // SDKTime or HashSign here.
        String Hash = gmEncrypt.HashEncrypt(Content.toString(),getConfigString());

        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("Hash",Hash);

        final String Url = AppConfig.init().getPayAPIURL();

        comm.Http_POST(Url,mParams,new HttpJsonCallback(){
            public void Result(boolean requestSuccess, JSONObject json){
                if(!requestSuccess){
                    if(cb != null)
                        cb.onError(1,"http request:"+ mContext.getString(Res.string(mContext,"sdk_networkTimeout")));
                    return;
                }

                if(json == null){
                    Log.e("GMAPI", "GMLog:  result is null:" + Url);
                    if(cb != null)
                        cb.onError(1,mContext.getString(Res.string(mContext,"sdk_haveerror")) + Url);
                    return;
                }

                try
                {
                    int code = json.getInt("code");
                    switch (code){
                        case 0:


                            JSONObject data = json.getJSONObject("data");
                            // With code 0, only Status 2 produces a callback. Any other status
                            // returns with neither onSuccess nor onError, so a caller waiting on
                            // cb must poll again.
                            int Status = data.getInt("Status");
                            if(Status == 2){

                                //发送EventLogs统计数据。
                                BigDecimal pm = new BigDecimal(data.getString("Price"));
                                // Price is parsed as a BigDecimal before the event is logged. A
                                // non-numeric price, or a failure inside EventLogs, jumps to the
                                // catch below, so the caller then gets "Json Error" instead of
                                // success.
                                EventLogs.init(mContext).Payment(pm,data.getString("Currency"),data.getString("ItemCode"));

                                //支付结束状态才回调支付结果
                                if(cb != null)
                                    cb.onSuccess("");
                            }
                            break;
                        default:
                            if(cb != null)
                                cb.onError(1,"");
                            break;

                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("GMAPI", "GMLog:  JSONException:" + e.getMessage());

                    if(cb != null)
                        cb.onError(1,"Json Error");
                }

            }
        });
    }


    //统计接口，应用安装统计
    public void Analysis_InApp(){

        // Install count ping with a fixed address and SystemId=3. The package name and game id are
        // appended when they can be read; if reading fails, the URL built so far is still sent.
        String Url = "http://api.xxxx.com/API/Analysis/App.ashx?Action=InAppNum&SystemId=3";
        
        try {
        	Url = Url + String.format("&PackageName=%s",mContext.getPackageName());
        	Url = Url + String.format("&GameId=%s",AppConfig.init().getGameId());
        }catch(Exception ex){
        	Log.e("GMAPI", "GMLog:  获取Package Name出错" + ex.getMessage());
        }
        
        // The reply is ignored.
        comm.Http_GET(Url, new HttpCallback(){
            public void Result(boolean requestSuccess, String result){
            }
        });

    }


    //日志统计接口
    public void Analysis_Logs(String Action){

        // Same as the two-argument form with no extra values.
        Analysis_Logs(Action,null);

    }
    public void Analysis_Logs(String Action, Map<String, String> otherData){


        // Fills a URL template from AppConfig whose placeholders are written as [Name]. Action is
        // substituted first, then the caller's extra values, then every AppConfig value, then
        // every AppData value, and finally ServerId, Extra and the user fields. Because each
        // replace removes the placeholder, the earliest source wins: an otherData entry named
        // "ServerId" takes precedence over AppData's value.
        String Url = AppConfig.init().getAnalysisURL().replace("[Action]", Action);
        //先替换传入的其它参数
        if(otherData != null) {
            for (String k : otherData.keySet()) {
                String v = otherData.get(k);
                String s = "[" + k + "]";
                // A null value replaces its placeholder with an empty string rather than the text
                // "null".
                if(v==null){ v = "";}
                Url = Url.replace(s, v);
            }
        }

        Map<String, String> Config = AppConfig.init().getConfig();

        if(Config != null){

            for(String k: Config.keySet()){
                String v = Config.get(k);
                String s = "[" + k + "]";
                if(v==null){ v = "";}
                Url = Url.replace(s, v);
            }
        }


        // Reads every stored value through a new AppData on this context, not the shared
        // AppData.init() instance used elsewhere in this class.
        AppData gmdata = new AppData(mContext);
        Map<String, String> Data = gmdata.getAll();

        if(Data != null){

            for(String k: Data.keySet()){
                String v = Data.get(k);
                String s = "[" + k + "]";
                if(v==null){ v = "";}
                Url = Url.replace(s, v);
            }
        }
        // String.replace throws NullPointerException on a null replacement, so ServerId and Extra
        // must be set in AppData before this is called, or the request is never sent.
        Url = Url.replace("[ServerId]", AppData.init().get("ServerId"));
        Url = Url.replace("[Extra]", AppData.init().get("Extra"));

        //替换用户需要的统计信息
        Users user = new Users(mContext);
        // The user fields come from a new Users on this context; any [UserId], [UserKey] or
        // [UserName] placeholder still left after the earlier passes is filled here.
        Url = Url.replace("[UserId]", String.valueOf(user.getLoginUserId()));
        Url = Url.replace("[UserKey]", user.getLoginUserKey());
        Url = Url.replace("[UserName]", user.getLoginUserName());

        // The config block is appended after all the substitution, then the result goes through
        // comm's two clean-up helpers in this order before it is sent.
        Url = comm.removeNullParam(Url + getConfigString());
        Url = comm.removeRepeatParam(Url);//去除重复参数

        // The full URL, including user key and device id, is written to the info log.
        Log.i("GMAPI", "GMLog_统计接口" + Url);

        comm.Http_GET(Url, new HttpCallback(){
            public void Result(boolean requestSuccess, String result){
            }
        });

    }

    /*
    注册，找回密码，修改密码等用户管理页面地址
     */
    public static String getUserManageUrl(Context context,String Action){

        // Static, so it builds its own Users and needs no GMAPI instance. Action picks the page
        // path; any unknown value opens "/Main", and a null Action throws NullPointerException in
        // the string switch.
        Users ui = new Users(context);
        String _userkey = ui.getLoginUserKey();

        // The language comes from the device locale each time, not from the Lang value cached by
        // getConfigString.
        String _Lang = context.getResources().getConfiguration().locale.getLanguage();
        String _GameId = AppConfig.init().getGameId();

        if(_Lang == null) { _Lang = "en"; }
        String _url = "";
        switch (Action){
            case "Reg":
                _url = String.format("%s/reg", AppConfig.init().getAppUserDomain());
                break;
            case "FindPW":
                _url = String.format("%s/findpw", AppConfig.init().getAppUserDomain());
                break;
            case "ChangePW":
                _url = String.format("%s/ChangePW", AppConfig.init().getAppUserDomain());
                break;
            case "upgradeUser":
                _url = String.format("%s/upgradeUser", AppConfig.init().getAppUserDomain());
                break;
            default:
                _url = String.format("%s/Main", AppConfig.init().getAppUserDomain());
        }

        // A '?' is added when the path has none, and every parameter below starts with '&', so
        // "domain/reg" becomes "domain/reg?&TypeId=...".
        if(_url.indexOf("?") == -1){
            _url = _url + "?";
        }

        _url = _url + "&TypeId=" + EnumDT.ENUserType.UserLogin.index;//登录类型
        _url = _url + "&GameId=" + _GameId;//项目游戏编号
        _url = _url + "&SystemId=" + AppConfig.init().getSystemId();//平台ID
        _url = _url + "&AdsId=0";
        _url = _url + "&UserKey=" + _userkey;//登录用户的UserKey
        _url = _url + "&Lang=" + _Lang;//语言
        _url = _url + "&ChannelId=" + AppConfig.init().get("ChannelId");//游戏渠道
        _url = _url + "&isHeader=0";//不显示Header
        // _t changes on every call, so no two built URLs are identical.
        _url = _url + "&_t="+ System.currentTimeMillis();//加入时间戳

        return _url;
    }




    /**
     * MD5 of the timestamp text, then the app's key hash from comm, then Key. For the server to
     * accept it, the same Time string has to be sent as SDKTime in the same request.
     */
    private String getHashSign(String Time){
        return GMEncrypt.MD5(Time + comm.getKeyHash(mContext) + Key);
    }


    /**
     * Sends a tagged message to the pay API URL inside a Hash built like the payment calls.
     * getConfigString calls this when one of its lookups fails, so while the config block is being
     * built both of its calls here get "".
     */
    public void GMLog(String TAG, String Msg){

        StringBuffer Content = new StringBuffer();
        Content.append("Action=log");
        Content.append(String.format("&TAG=%s", TAG));
        Content.append(String.format("&Msg=%s", Msg));

        long UserId = Users.init().getLoginUserId();
        // The logged-in user id is a long, formatted with %d.
        Content.append(String.format("&UserId=%d", UserId));

        Content.append(String.format("&%s", getConfigString()));

        GMEncrypt gmEncrypt = new GMEncrypt(AppConfig.init().get("PayKey"));

        String Hash = gmEncrypt.HashEncrypt(Content.toString(),getConfigString());

        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("Hash",Hash);

        final String Url = AppConfig.init().getPayAPIURL();

        // The reply is ignored.
        comm.Http_POST(Url,mParams,new HttpCallback(){
            public void Result(boolean requestSuccess, String result){
            }
        });
    }

    /*
    获取配置字符串
     */
    protected String getConfigString(){
        // A failed lookup below logs through GMLog, which asks for this string again; while it is
        // being built, that call gets the empty string instead of building it again.
        if(ConfigString.length() <= 0 && !ConfigStringBuilding){
            // Raised before any lookup so that a GMLog call made by a failing lookup cannot start
            // a second build.
            ConfigStringBuilding = true;
            StringBuffer Content = new StringBuffer();

            AppData gmdata = AppData.init();

            try
            {
                // Each field sits in its own try block, so one failed lookup drops only that field
                // and the rest of the block is still built.
                Content.append(String.format("&GameId=%s", AppConfig.init().get("GameId")));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取GameId出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取GameId出错 " + ex.getMessage());
            }
            try
            {
                Content.append(String.format("&ChannelId=%s", AppConfig.init().get("ChannelId")));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取ChannelId出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取ChannelId出错 " + ex.getMessage());

            }
            try
            {
                // The device id is cached in AppData the first time. An empty stored value is read
                // again from Settings.Secure and saved back.
                String Android_Id = gmdata.get("Android_Id");
                if(Android_Id == null || Android_Id.length()==0){
                    Android_Id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    gmdata.set("Android_Id", Android_Id);
                }
                Content.append(String.format("&Android_Id=%s", Android_Id));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取Android_Id出错" + ex.getMessage());

                GMLog("Android_getConfigString", "GMLog:  获取Android_Id出错" + ex.getMessage());
            }


            try {
                Content.append(String.format("&SystemId=%d", AppConfig.init().getSystemId()));
            }
            catch (Exception ex)
            {
                Log.e("GMSDK", "GMLog:  获取SystemId出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取SystemId出错" + ex.getMessage());
            }

            try
            {
                // OS release, model and brand are joined with '|' and URL-encoded, so "13|Model
                // X|Brand" is sent as "13%7CModel+X%7CBrand".
                String Version = URLEncoder.encode(Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + Build.BRAND,"utf-8");
                Content.append(String.format("&Version=%s", Version));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取Version出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取Version出错" + ex.getMessage());
            }
            try
            {
                // The language is stored in AppData on first use, so a later change of the device
                // locale does not reach requests while a value is stored.
                String Lang = gmdata.get("Lang");
                if(Lang==null || Lang.length() == 0){
                    Lang = mContext.getResources().getConfiguration().locale.getLanguage();
                    gmdata.set("Lang", Lang);
                }
                Content.append(String.format("&Lang=%s", Lang));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取Lang出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取Lang出错" + ex.getMessage());
            }
            try
            {
                // Country is cached in AppData the same way as Lang.
                String Country = gmdata.get("Country");
                if(Country == null || Country.length() == 0){
                    Country = mContext.getResources().getConfiguration().locale.getCountry();
                    gmdata.set("Country", Country);
                }
                Content.append(String.format("&Country=%s", Country));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取Version出错" + ex.getMessage());
                GMLog("Android_getConfigString", "GMLog:  获取Version出错" + ex.getMessage());
            }
            try
            {
                // The package name is cached in AppData in the same way.
                String PackageName  = gmdata.get("PackageName");
                if(PackageName == null || PackageName.length()==0){
                    PackageName = mContext.getPackageName();
                    gmdata.set("PackageName",PackageName);
                }
                Content.append(String.format("&PackageName=%s",PackageName));
            }
            catch (Exception ex){
                Log.e("GMSDK", "GMLog:  获取Version出错" +  ex.getMessage());
                GMLog("Android_getConfigString","GMLog:  获取PackageName出错" +  ex.getMessage());
            }

            // If every lookup failed, Content is empty, the cache stays "", and the next call
            // tries the whole build again.
            ConfigString = Content.toString();
            // Cleared only after the cache is written, so a nested call during the build gets ""
            // rather than a partial block.
            ConfigStringBuilding = false;
        }
        return ConfigString;
    }


}
