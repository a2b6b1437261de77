// Stand-in for the umeng socialize SDK's TencentWbShareContent (that SDK is not served).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
