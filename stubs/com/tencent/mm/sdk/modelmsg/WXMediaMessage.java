// Stand-in for the old WeChat SDK's WXMediaMessage (that SDK is not served): a shared web page with
// its title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    /**
     * Web pages only in this stub; the SDK takes any media object.
     */
    private final WXWebpageObject mediaObject;
    private Bitmap thumbImage;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
