/*
 * Stand-in for the com.tencent.mm.opensdk library used by this SDK. The sign-in request and its
 * response; see the stand-in IWXAPI implementation for how they travel as Intent extras.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
