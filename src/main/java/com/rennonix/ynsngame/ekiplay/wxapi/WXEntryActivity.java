/*
 * Receives the intent that WeChat opens this activity with and routes its answer to the SDK.
 * onCreate builds a GMWeixinAPI and lets its WeChat API object parse the intent. The SDK
 * dispatches the parsed answer back to onResp, which hands it to GMWeixinAPI.LoginCallback.
 */
package com.rennonix.ynsngame.ekiplay.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanredex.sdk.GMWeixinAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面，把微信的回应交给 GMWeixinAPI.LoginCallback
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private GMWeixinAPI gmWeixinAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gmWeixinAPI = new GMWeixinAPI(this);
        // handleIntent calls onReq or onResp on this handler. gmWeixinAPI must be set first,
        // because onResp uses it.
        gmWeixinAPI.getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response is forwarded unchanged, whatever its type or error code.
        gmWeixinAPI.LoginCallback(resp);
    }
}
