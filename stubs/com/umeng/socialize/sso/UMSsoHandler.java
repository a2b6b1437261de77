// Stand-in for the umeng socialize SDK's UMSsoHandler (that SDK is not served): sign-in through a
// platform's app, answered in the activity result of its request code.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

public abstract class UMSsoHandler {
    final int requestCode;

    /**
     * The activity, app id and key are dropped in this stub; the SDK signs in with them.
     */
    UMSsoHandler(Activity activity, String appId, String appKey, int requestCode) {
        this.requestCode = requestCode;
    }

    /** Makes this handler the one getConfig().getSsoHandler(requestCode) gives. */
    public void addToSocialSDK() {
        SocializeConfig.INSTANCE.handlers.put(requestCode, this);
    }

    /** The platform's app is absent, so no sign-in is waiting for this result: there is nothing to pass on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
