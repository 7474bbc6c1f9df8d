/*
 * Sends game lifecycle analytics through the Facebook AppEventsLogger and keeps role data and
 * first-run flags in the AppData store. init hands out one lazily created shared instance and
 * falls back to SDKApp.mContext when given null. Role events first save the role fields to
 * AppData, and InGame also saves them to Users. They then build a parameter Bundle and log either
 * a standard or a custom event. First-run flags live in AppData, so OpenMain is logged only while
 * its flag is unset.
 */
package com.lanredex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.SDKApp;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Map;

public class EventLogs {

    private Context mContext;
    private static EventLogs logs;
    private GMAPI gmapi;
    /**
     * Static and reassigned to AppData.init() by several methods, so all instances share whatever
     * store that returns.
     */
    private static AppData gmdata;


    public EventLogs(Context context) {
        mContext = context;
        gmapi = new GMAPI(mContext);
        gmdata = AppData.init();
    }

    public static EventLogs init(Context context) {
        if (context == null) context = SDKApp.mContext;
        // Only the first call creates the instance, so its context is kept and contexts passed
        // later are dropped.
        if (logs == null) {
            logs = new EventLogs(context);
        }
        return logs;
    }

    /**
     * 首次进入游戏数据统计
     */
    public void InApp() {
        // Only stores flag value 1 the first time; no analytics event is sent from here.
        String temp = gmdata.get("GMAnalysis_InApp");
        if (temp == null || temp.length() <= 0) {
            gmdata.set("GMAnalysis_InApp", "1");
        }
    }

    public void ExitApp(  String ServerId, String RoleId, String RoleName, int RoleLevel) {
        Map<String, String> data = new Hashtable<>();
        String UserKey = Users.init().getLoginUserKey();
        // Hashtable rejects null values, so a null UserKey, ServerId, RoleId or RoleName throws
        // NullPointerException here and no event is logged; the same holds in InGame, LevelUp and
        // Complete_Teaching.
        data.put("UserKey", UserKey);
        data.put("ServerId", ServerId);
        data.put("RoleId", RoleId);
        data.put("RoleLv", String.valueOf(RoleLevel));
        data.put("RoleName", RoleName);

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle params = new Bundle();
        params.putString("ServerId", ServerId);
        params.putString("RoleId", RoleId);
        params.putString("RoleName", RoleName);
        params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, RoleLevel);
        // The middle argument is the value to sum, so each exit adds 1 to the Exit_Game total.
        logger.logEvent("Exit_Game",1, params);
    }

    public void OpenGMMainActivity() {
        // Refreshes the shared store before reading the flag.
        gmdata = AppData.init();
        String temp = gmdata.get("GMAnalysis_OpenGMMainActivity");
        // An absent or empty flag means this is the first time, so the flag is set and then
        // OpenMain is logged; later calls do nothing while the flag stays stored.
        if (temp == null || temp.length() <= 0) {
            gmdata.set("GMAnalysis_OpenGMMainActivity", "1");
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            logger.logEvent("OpenMain");
        }
    }


    /**
     * 登入事件
     *
     * @param userType
     * @param UserId
     */
    public void Login(EnumDT.ENUserType userType, String UserId) {
        Bundle params = new Bundle();
        params.putString("UserId", UserId);
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        // Guest, Facebook and Wechat each get their own event name; every other user type is
        // logged as Platform_Login.
        switch (userType) {
            case Guest:
                logger.logEvent("Guest_Login", params);
                break;
            case Facebook:
                logger.logEvent("Facebook_Login", params);
                break;
            case Wechat:
                logger.logEvent("Wechat_Login", params);
                break;
            default:
                logger.logEvent("Platform_Login", params);
                break;
        }

    }


    /**
     * 注册事件
     *
     * @param userType
     * @param UserId
     */
    public void Register(EnumDT.ENUserType userType, String UserId) {
        Bundle params = new Bundle();
        params.putString("UserId", UserId);
        // Unlike Login, the event name is fixed to the standard completed-registration event and
        // the route goes into the method parameter, with Platform for every other type.
        switch (userType) {
            case Guest:
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Guest");
                break;
            case Facebook:
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Facebook");
                break;
            case Wechat:
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Wechat");
                break;
            default:
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Platform");
                break;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);

    }

    /**
     * 支付事件
     * @param amount
     * @param currency
     * @param Itemcode
     */
    public void Payment(BigDecimal amount, String currency, String Itemcode) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Itemcode);
        // Currency.getInstance needs an ISO 4217 code: an unknown code throws
        // IllegalArgumentException and null throws NullPointerException, both before the purchase
        // is logged.
        logger.logPurchase(amount, Currency.getInstance(currency), params);
    }


    /**
     * 点击进入游戏
     *
     * @param ServerId  服务器id
     * @param RoleId    角色id
     * @param RoleName  角色名称
     * @param RoleLevel 角色等级
     */
    public void InGame(  String ServerId, String RoleId, String RoleName, int RoleLevel) {
        // The role is stored before any logging, so the saved role is updated even if a later step
        // throws.
        gmdata = AppData.init();
        gmdata.set("RoleId", RoleId);
        gmdata.set("RoleName", RoleName);
        gmdata.set("RoleLevel", RoleLevel);
        gmdata.set("ServerId",ServerId);
        Users.init().SaveRoleInfo(RoleName,RoleLevel);

        Map<String, String> data = new Hashtable<>();
        String UserKey = Users.init().getLoginUserKey();
        data.put("UserKey", UserKey);
        data.put("ServerId", ServerId);
        data.put("RoleId", RoleId);
        data.put("RoleLv", String.valueOf(RoleLevel));
        data.put("RoleName", RoleName);

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle params = new Bundle();
        params.putString("ServerId", ServerId);
        params.putString("RoleId", RoleId);
        params.putString("RoleName", RoleName);
        params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, RoleLevel);
        // Logs In_Game with a value of 1 and the role level under the standard level parameter.
        logger.logEvent("In_Game",1, params);

    }

    /**
     * 角色升级
     *
     * @param ServerId
     * @param RoleId
     * @param RoleName
     * @param RoleLevel
     */
    public void LevelUp(  String ServerId, String RoleId, String RoleName, int RoleLevel) {
        // Same role bookkeeping as InGame, but Users is not updated.
        gmdata = AppData.init();
        gmdata.set("RoleId", RoleId);
        gmdata.set("RoleName", RoleName);
        gmdata.set("RoleLevel", RoleLevel);
        gmdata.set("ServerId",ServerId);

        Map<String, String> data = new Hashtable<>();
        String UserKey = Users.init().getLoginUserKey();
        data.put("UserKey", UserKey);
        data.put("RoleId", RoleId);
        data.put("RoleLv", String.valueOf(RoleLevel));
        data.put("RoleName", RoleName);


        Bundle params = new Bundle();
        params.putString("ServerId", ServerId);
        params.putString("RoleId", RoleId);
        params.putString("RoleName", RoleName);
        params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, RoleLevel);

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        // Uses the standard achieved-level event instead of a custom name.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }


    public void Complete_Teaching( String ServerId, String RoleId, String RoleName, int RoleLevel) {
        gmdata = AppData.init();
        gmdata.set("RoleId", RoleId);
        gmdata.set("RoleName", RoleName);
        gmdata.set("RoleLevel", RoleLevel);
        gmdata.set("ServerId",ServerId);

        Map<String, String> data = new Hashtable<>();
        String UserKey = Users.init().getLoginUserKey();
        data.put("UserKey", UserKey);
        data.put("ServerId", ServerId);
        data.put("RoleId", RoleId);
        data.put("RoleLv", String.valueOf(RoleLevel));
        data.put("RoleName", RoleName);

        //fb事件
        Bundle params = new Bundle();
        params.putString("ServerId", ServerId);
        params.putString("RoleId", RoleId);
        params.putString("RoleName", RoleName);
        params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, RoleLevel);
        // Success value 1 marks the tutorial as finished within the standard completed-tutorial
        // event.
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }


}
