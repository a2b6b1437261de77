// Stand-in for the umeng socialize SDK's QQShareContent (that SDK is not served).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
