// Stand-in for the old WeChat SDK's SendMessageToWX (that SDK is not served): a share to WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        /** WXSceneSession (a chat) or WXSceneTimeline (the timeline). */
        public int scene;
    }
}
