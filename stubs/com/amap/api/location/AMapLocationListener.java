// Stand-in for the AMap location SDK's AMapLocationListener (that SDK is not served).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    /** Gets each fix with its address, or a failure whose getAMapException() has a non-zero code. */
    void onLocationChanged(AMapLocation location);
}
