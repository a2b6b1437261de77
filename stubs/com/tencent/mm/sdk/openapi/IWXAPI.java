// Stand-in for the old WeChat SDK's IWXAPI (that SDK is not served): the link to the WeChat app for
// sign-in, share and pay. The WeChat app is not installed, so nothing goes through.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Every call answers false in this stub, whatever the device; in the SDK the calls reach WeChat
 * when it is installed.
 */
public class IWXAPI {
    IWXAPI() {
    }

    /** There is no WeChat app to register with. */
    public boolean registerApp(String appId) {
        return false;
    }

    public boolean isWXAppInstalled() {
        return false;
    }

    /** Nothing is sent: there is no WeChat app to take the request. */
    public boolean sendReq(BaseReq req) {
        return false;
    }

    /** No intent comes from a WeChat app, so there is nothing to hand on. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }
}
