// Stand-in for the umeng socialize SDK's QZoneSsoHandler (that SDK is not served): QZone sign-in.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    private static final int REQUEST_CODE = 5657;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey, REQUEST_CODE);
    }
}
