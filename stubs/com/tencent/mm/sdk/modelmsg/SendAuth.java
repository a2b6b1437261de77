// Stand-in for the old WeChat SDK's SendAuth (that SDK is not served): WeChat sign-in.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The code the app's server trades for the user's access. */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
