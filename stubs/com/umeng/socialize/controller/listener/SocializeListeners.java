// Stand-in for the umeng socialize SDK's SocializeListeners (that SDK is not served): the callbacks of
// sign-in (UMAuthListener) and of the platform's user info (UMDataListener).
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        /** The values carry the platform's "uid". */
        void onComplete(Bundle values, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        /** status 200: info holds the user's data; anything else: it failed. */
        void onComplete(int status, Map<String, Object> info);
    }
}
