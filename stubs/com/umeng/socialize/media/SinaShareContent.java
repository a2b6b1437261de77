// Stand-in for the umeng socialize SDK's SinaShareContent (that SDK is not served).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
