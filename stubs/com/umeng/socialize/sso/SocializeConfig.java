// Stand-in for the umeng socialize SDK's configuration (that SDK is not served): the sign-in handlers
// added to it, by request code.
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    public static final SocializeConfig INSTANCE = new SocializeConfig();

    final Map<Integer, UMSsoHandler> handlers = new HashMap<>();

    private SocializeConfig() {
    }

    /** The handler added for this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
