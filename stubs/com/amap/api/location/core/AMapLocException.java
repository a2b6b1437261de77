// Stand-in for the AMap location SDK's AMapLocException (that SDK is not served): the outcome of a
// location request; error code 0 means the fix and its address were found.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
