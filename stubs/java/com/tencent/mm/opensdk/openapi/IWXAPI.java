/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. WXAPIFactory returns the
 * stand-in implementation, StandInWXAPI, which documents the Intent extras it sends and reads.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
