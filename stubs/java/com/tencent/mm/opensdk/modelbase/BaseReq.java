/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. Base of the requests the
 * stand-in IWXAPI.sendReq turns into an Intent for package com.tencent.mm.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
