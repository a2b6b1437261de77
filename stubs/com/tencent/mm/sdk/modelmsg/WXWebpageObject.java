// Stand-in for the old WeChat SDK's WXWebpageObject (that SDK is not served): the web page a share links to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
