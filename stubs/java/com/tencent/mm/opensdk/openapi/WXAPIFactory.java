/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. Makes the stand-in IWXAPI,
 * which talks to package com.tencent.mm only through Intents (see StandInWXAPI).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }
}
