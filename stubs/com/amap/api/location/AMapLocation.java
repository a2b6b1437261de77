// Stand-in for the AMap location SDK's AMapLocation (that SDK is not served): a fix from Android's
// LocationManager with the city, district and road android.location.Geocoder found for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final AMapLocException exception;
    private String city;
    private String district;
    private String road;

    /** A fix and its address. */
    AMapLocation(Location fix, Address address) {
        super(fix);
        exception = new AMapLocException(0, "success");
        city = address.getLocality();
        district = address.getSubLocality();
        road = address.getThoroughfare();
    }

    /** A failed request: no position, the error says why. */
    AMapLocation(String provider, AMapLocException error) {
        super(provider);
        exception = error;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }
}
