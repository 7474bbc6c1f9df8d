/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. What the app's
 * wxapi.WXEntryActivity implements; IWXAPI.handleIntent calls onResp with the answer.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
