// Stand-in for the umeng socialize SDK's UMQQSsoHandler (that SDK is not served): QQ sign-in.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    private static final int REQUEST_CODE = 5658;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey, REQUEST_CODE);
    }
}
