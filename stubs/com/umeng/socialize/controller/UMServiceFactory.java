// Stand-in for the umeng socialize SDK's UMServiceFactory (that SDK is not served).
package com.umeng.socialize.controller;

public class UMServiceFactory {
    private UMServiceFactory() {
    }

    /** The descriptor only names the caller's use ("com.umeng.login", "com.umeng.share"). */
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
