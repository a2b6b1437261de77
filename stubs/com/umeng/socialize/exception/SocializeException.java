// Stand-in for the umeng socialize SDK's SocializeException (that SDK is not served): why a sign-in
// or share failed.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
