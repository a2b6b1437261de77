// Stand-in for the AMap search SDK's AMapException (that SDK is not served): a refused search request.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
