// Stand-in for the old WeChat SDK's BaseResp (that SDK is not served): the WeChat app's answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    /** What the answer is to: 1 sign-in, 2 share, 5 pay. */
    public abstract int getType();
}
