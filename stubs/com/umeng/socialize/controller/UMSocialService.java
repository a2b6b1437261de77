// Stand-in for the umeng socialize SDK's UMSocialService (that SDK is not served): a plain share and
// sign-in service that answers as when the platform's app is absent from the device.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.SocializeConfig;

import java.util.Collections;

public class UMSocialService {
    /** getPlatformInfo's status when no sign-in has given access to the user's data. */
    private static final int STATUS_NOT_AUTHORIZED = 401;

    UMSocialService() {
    }

    /** Sign-in goes through the platform's app, which is absent: the listener gets onStart, then onError. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        // Fails on every device in this stub; the SDK runs the sign-in and may end in onComplete
        // or onCancel.
        listener.onStart(platform);
        listener.onError(new SocializeException(platform + " app is not installed"), platform);
    }

    /** Without a sign-in there is no access to the user's data: onStart, then onComplete with a non-200 status. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        // Never gives 200 in this stub; the SDK fetches the user's data.
        listener.onStart();
        listener.onComplete(STATUS_NOT_AUTHORIZED, Collections.<String, Object>emptyMap());
    }

    /** The content of the next share; no platform app is there to take it, so it goes nowhere. */
    public void setShareMedia(BaseShareContent content) {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.INSTANCE;
    }
}
