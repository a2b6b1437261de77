// Stand-in for the old WeChat SDK's BaseReq (that SDK is not served): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Tells this request's answer apart from others. */
    public String transaction;
}
