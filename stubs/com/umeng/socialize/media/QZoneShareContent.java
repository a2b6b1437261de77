// Stand-in for the umeng socialize SDK's QZoneShareContent (that SDK is not served).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
