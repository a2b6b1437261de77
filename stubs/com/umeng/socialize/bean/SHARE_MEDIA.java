// Stand-in for the umeng socialize SDK's SHARE_MEDIA (that SDK is not served): the platforms the app
// shares to and signs in with.
package com.umeng.socialize.bean;

/**
 * The SDK's enum has many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
