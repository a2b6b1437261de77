// Stand-in for the old WeChat SDK's IWXAPIEventHandler (that SDK is not served): gets the WeChat app's
// requests and answers that handleIntent passes on.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
