/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK: the IWXAPI that
 * WXAPIFactory returns. It talks to the messaging app (package com.tencent.mm) only through
 * Intents, with these extras.
 *
 * isWXAppInstalled(): true only when package "com.tencent.mm" is installed.
 *
 * sendReq(req): false when that package is not installed (or nothing takes the Intent).
 * Otherwise starts, with FLAG_ACTIVITY_NEW_TASK, an Intent for package "com.tencent.mm" with
 * action "com.tencent.mm.opensdk.SEND" and returns true. Extras:
 *   "_wxapi_appid"                 String  the app id given to WXAPIFactory
 *   "_wxapi_command_type"          int     1 for SendAuth.Req, 2 for SendMessageToWX.Req
 *   "_wxapi_transaction"           String  req.transaction
 *   "_wxapi_caller_package"        String  the context's package name
 *   "_wxapi_sendauth_req_scope"    String  SendAuth.Req.scope (sign-in only)
 *   "_wxapi_sendauth_req_state"    String  SendAuth.Req.state (sign-in only)
 *
 * handleIntent(intent, handler): reads the Intent the messaging app sends back to the app's
 * wxapi.WXEntryActivity, calls handler.onResp(resp) and returns true. Extras:
 *   "_wxapi_command_type"          int     1 -> SendAuth.Resp, 2 -> SendMessageToWX.Resp
 *   "_wxapi_baseresp_errcode"      int     errCode (0 = ERR_OK when missing)
 *   "_wxapi_baseresp_errstr"       String  errStr
 *   "_wxapi_transaction"           String  transaction
 *   "_wxapi_sendauth_resp_token"   String  SendAuth.Resp.code
 *   "_wxapi_sendauth_resp_state"   String  SendAuth.Resp.state
 * A null intent, or one without "_wxapi_command_type" (or with another type), returns false and
 * calls nothing.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

class StandInWXAPI implements IWXAPI {
    private static final String TAG = "IWXAPI";
    private static final String APP_PACKAGE = "com.tencent.mm";
    private static final String ACTION_SEND = "com.tencent.mm.opensdk.SEND";
    private static final String EXTRA_APP_ID = "_wxapi_appid";
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_CALLER_PACKAGE = "_wxapi_caller_package";
    private static final String EXTRA_AUTH_SCOPE = "_wxapi_sendauth_req_scope";
    private static final String EXTRA_AUTH_REQ_STATE = "_wxapi_sendauth_req_state";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_AUTH_RESP_STATE = "_wxapi_sendauth_resp_state";
    private static final int TYPE_SEND_AUTH = 1;
    private static final int TYPE_SEND_MESSAGE = 2;

    private final Context context;
    private final String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SEND);
        intent.setPackage(APP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        if (req instanceof SendAuth.Req) {
            SendAuth.Req authReq = (SendAuth.Req) req;
            intent.putExtra(EXTRA_COMMAND_TYPE, TYPE_SEND_AUTH);
            intent.putExtra(EXTRA_AUTH_SCOPE, authReq.scope);
            intent.putExtra(EXTRA_AUTH_REQ_STATE, authReq.state);
        } else if (req instanceof SendMessageToWX.Req) {
            intent.putExtra(EXTRA_COMMAND_TYPE, TYPE_SEND_MESSAGE);
        } else {
            Log.w(TAG, "sendReq: unknown request " + req.getClass().getName());
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendReq: nothing takes " + ACTION_SEND);
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        if (type == TYPE_SEND_AUTH) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            authResp.state = intent.getStringExtra(EXTRA_AUTH_RESP_STATE);
            resp = authResp;
        } else if (type == TYPE_SEND_MESSAGE) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (handler != null) {
            handler.onResp(resp);
        }
        return true;
    }
}
