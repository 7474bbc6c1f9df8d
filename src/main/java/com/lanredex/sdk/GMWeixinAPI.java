/*
 * Wraps the WeChat Open SDK for login callbacks and for sharing images, text or web pages.
 * LoginCallback takes the SDK response, records progress in the static Wechat_Callback_Status and
 * passes the auth code to the server through GMAPI.WechatLogin. It then saves the returned account
 * with Users, logs login and registration through EventLogs, and finishes the hosting Activity
 * unless a code was already taken. Each share method builds a WXMediaMessage, wraps it in a
 * SendMessageToWX request whose scene comes from shareType, and sends it through a newly created
 * IWXAPI.
 */
package com.lanredex.sdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.module.dialog.GMDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GMWeixinAPI {
    private Context mContext;
    /**
     * Public static and shared by all instances: 0 means error or cancel, 2 a response received, 3
     * another successful response type, 4 an auth code received and 5 the account saved.
     */
    public static int Wechat_Callback_Status = 0;
    /**
     * Auth code from the first successful login response of this instance; once it is set, later
     * auth responses are ignored.
     */
    private String Wechatcode;
    private GMDialog _dialog;

    public GMWeixinAPI(Context context) {
        mContext = context;
        _dialog = new GMDialog(mContext);
    }

    public IWXAPI getWXAPI() {
        // Creates a new IWXAPI on every call, using the app id from AppConfig.
        return WXAPIFactory.createWXAPI(mContext, AppConfig.init().getWXAppId());
    }


    /**
     * 处理微信登录的回调结果，处理完成后结束当前页面
     *
     * @param resp
     */
    public void LoginCallback(BaseResp resp) {
        Log.i("WeixinAPI", "GMLog_收到微信回调：errCode=" + resp.errCode);
        // Every branch below overwrites this, except the early return for a repeated code, which
        // leaves 2.
        Wechat_Callback_Status = 2;//拿到回调，但不是成功。
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WeixinAPI", "GMLog_onResp OK");
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    // Returning here also skips finish() at the end, so the Activity stays open
                    // for a repeated response.
                    if (Wechatcode != null && Wechatcode.length() > 0 && !Wechatcode.equals(""))
                        return;
                    Wechat_Callback_Status = 4;//回调成功为4。
                    //获取微信传回的code
                    Wechatcode = newResp.code;
                    Log.i("WeixinAPI", "GMLog_Wechatcode=" + Wechatcode);

                    GMAPI gmAPI = new GMAPI(mContext);
                    gmAPI.WechatLogin(Wechatcode, new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object Data) {
                            Log.i("WeixinAPI", "GMLog_微信登录平台成功");
                            try {
                                JSONObject json = new JSONObject(Data.toString());
                                String UserId = json.getString("UserId");
                                EnumDT.ENUserType userType = EnumDT.ENUserType.Wechat;
                                Users userManage = new Users(mContext);
                                // RegType holds the Wechat enum index, and UserName is WC plus the
                                // server's CheckBind value.
                                ContentValues user = new ContentValues();
                                user.put("UserId", json.getString("UserId"));//GID
                                user.put("UserSign", json.getString("UserSign"));//账号签名
                                user.put("UserKey", json.getString("UserKey"));//账号key
                                user.put("UserName", "WC" + json.getString("CheckBind"));
                                user.put("Password", "");
                                user.put("RegType", userType.index);
                                userManage.Save(user);
                                EventLogs.init(mContext).Login(userType, UserId);

                                // Register is sent only when IsNewUserTypeid is present and at
                                // least 0; a missing key or -1 counts as an existing user.
                                if (json.has("IsNewUserTypeid") && json.getInt("IsNewUserTypeid") > -1) {//新用户注册登录
                                    EventLogs.init(mContext).Register(userType, UserId);
                                }
                                // Reached only after the save and the login event; a JSON error
                                // instead leaves the status at 4 and shows a toast.
                                Wechat_Callback_Status = 5;
                            } catch (JSONException e) {
                                Log.e("GMWeixinAPI", "GMLog: " + " GuestLogin:" + e.getMessage());
                                _dialog.task("Login Error：" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String Msg) {
                            // On failure the loading dialog is closed and the message is shown as
                            // a toast, while the status stays at 4.
                            _dialog.loadingClose();
                            _dialog.task(Msg);
                            Log.i("WeixinAPI", "GMLog_发生错误：" + Msg);
                        }
                    });
                } else {
                    Wechat_Callback_Status = 3;//其它的方式回调成功为3。
                }

                break;
            case BaseResp.ErrCode.ERR_BAN:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 微信回调：APP签名错误");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 用户取消了微信登录 ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 授权发生错误");
                break;
            default:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp default errCode " + resp.errCode);
                break;
        }
        ((Activity) mContext).finish();//结束页面。
    }

    public void Share(String EventId, final WXResult wxResult) {

    }

    /**
     * 分享图片
     *
     * @param image     图片
     * @param shareType 1：好友 2：朋友圈 3：收藏
     */
    public void Share(Bitmap image,int shareType) {
        WXImageObject imgObj = new WXImageObject(image);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // Makes a 150x150 thumbnail and then recycles the source, so the caller's bitmap is
        // unusable after this call; bmpToByteArray also recycles the thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 150, 150, true);
        image.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        //  意图：0：发送文本、图片、音乐、视频、应用和文件等消息给微信好友 1：发送文本、图片、链接、音乐等消息到朋友圈 2：发送文本、图片、音乐、视频、应用和文件等消息给微信收藏
        switch (shareType) {
            // shareType 1, 2 and 3 map to scenes 0, 1 and 2; any other value falls back to scene
            // 1, the same as 2. The two private share methods below use the same mapping.
            case 1:
                req.scene = 0;
                break;
            case 2:
                req.scene = 1;
                break;
            case 3:
                req.scene = 2;
                break;
            default:
                req.scene = 1;
                break;
        }

        IWXAPI WXAPI = getWXAPI();
        WXAPI.sendReq(req);
    }

    private void Share(String text,int shareType) {
        //初始化一个WXTextObject对象
        WXTextObject textobj = new WXTextObject();
        textobj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textobj;
        // The text doubles as the description, so the message carries it twice.
        msg.description = text;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        //  意图：0：发送文本、图片、音乐、视频、应用和文件等消息给微信好友 1：发送文本、图片、链接、音乐等消息到朋友圈 2：发送文本、图片、音乐、视频、应用和文件等消息给微信收藏
        switch (shareType) {
            case 1:
                req.scene = 0;
                break;
            case 2:
                req.scene = 1;
                break;
            case 3:
                req.scene = 2;
                break;
            default:
                req.scene = 1;
                break;
        }
        //调用api接口发送数据到微信
        IWXAPI WXAPI = getWXAPI();
        WXAPI.sendReq(req);
    }

    /**
     * 分享网页
     *
     * @param url       网页地址
     * @param image     缩略图
     * @param title
     * @param des
     * @param shareType 1：好友 2：朋友圈 3：收藏
     */
    private void Share(final String url, final Bitmap image, final String title, final String des, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        // The full image, not a scaled copy, is PNG-encoded as the thumbnail and then recycled, so
        // the caller's bitmap is unusable afterwards.
        msg.thumbData = bmpToByteArray(image, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //  意图：0：发送文本、图片、音乐、视频、应用和文件等消息给微信好友 1：发送文本、图片、链接、音乐等消息到朋友圈 2：发送文本、图片、音乐、视频、应用和文件等消息给微信收藏
        switch (shareType) {
            case 1:
                req.scene = 0;
                break;
            case 2:
                req.scene = 1;
                break;
            case 3:
                req.scene = 2;
                break;
            default:
                req.scene = 1;
                break;
        }
        IWXAPI WXAPI = getWXAPI();
        WXAPI.sendReq(req);
    }


    private String buildTransaction(final String type) {
        // Joins the prefix and the current time in milliseconds, for example "img" followed by the
        // clock digits; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes. The data is already
        // in the stream, so recycling afterwards does not affect the result.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public interface WXResult {
        void OnSuccess(Object data);

        void OnError(String msg);
    }


}
