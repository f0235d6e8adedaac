// Stand-in for the WeChat OpenSDK's SendAuth (the WeChat app is not here): sign-in request and its auth code.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        /** Echoed back unchanged in Resp.state. */
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** One-off code the app's server exchanges for the WeChat account. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
