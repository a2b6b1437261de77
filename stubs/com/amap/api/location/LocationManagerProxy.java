// Stand-in for the AMap location SDK's LocationManagerProxy (that SDK is not served). It stands for
// the location device and AMap's location server: the fix comes from Android's LocationManager (the
// network provider, or GPS when enabled) and the city, district and road from
// android.location.Geocoder. Fixes and failures reach the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int ERROR_NO_FIX = 2;
    private static final int ERROR_NO_ADDRESS = 3;
    /** How long a single request waits for a first fix before it reports failure. */
    private static final long FIX_TIMEOUT_MS = 30000;

    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The geocoder that names the place of each fix, one per application; runs and tests feed it
     * through Robolectric's ShadowGeocoder.
     */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * Hands the last known fix and then each update to the listener. A negative minTime asks for one
     * result only: the last known fix, else the first update, else after FIX_TIMEOUT_MS a failure.
     * The provider name ("lbs") is AMap's own; the Android provider is picked by pickProvider.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime < 0;
        final LocationListener request = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                report(listener, this, fix, 0, null, once);
            }
        };
        requests.put(listener, request);
        // The provider argument is never read here, though the AMap SDK uses it to pick how it
        // locates. This picks an Android provider instead.
        String source = pickProvider();
        if (source == null) {
            report(listener, request, null, ERROR_NO_PROVIDER, "no location provider is enabled", true);
            return;
        }
        try {
            Location lastKnown = locationManager.getLastKnownLocation(source);
            if (lastKnown != null) {
                report(listener, request, lastKnown, 0, null, once);
                if (once) return;
            }
            locationManager.requestLocationUpdates(source, Math.max(minTime, 0), minDistance, request,
                    Looper.getMainLooper());
        } catch (SecurityException e) {
            report(listener, request, null, ERROR_NO_PROVIDER, "no permission to locate", true);
            return;
        }
        if (once) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    report(listener, request, null, ERROR_NO_FIX, "no fix in time", true);
                }
            }, FIX_TIMEOUT_MS);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener request = requests.remove(listener);
        if (request != null) locationManager.removeUpdates(request);
    }

    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<>(requests.keySet())) removeUpdates(listener);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** GPS when enabled here and on the device, else the network provider; null when neither is on. */
    private String pickProvider() {
        if (gpsEnable && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    /**
     * On the main thread, gives the listener the geocoded fix (or, with a null fix, the failure) if
     * its request still stands; the last report of a request ends it.
     */
    private void report(final AMapLocationListener listener, final LocationListener request,
                        final Location fix, final int error, final String message, final boolean last) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) != request) return;
                if (last) removeUpdates(listener);
                listener.onLocationChanged(fix == null ? failure(error, message) : locate(fix));
            }
        });
    }

    private AMapLocation locate(Location fix) {
        try {
            List<Address> found = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) return new AMapLocation(fix, found.get(0));
            return failure(ERROR_NO_ADDRESS, "no address for this fix");
        } catch (IOException e) {
            return failure(ERROR_NO_ADDRESS, "geocoder failed: " + e.getMessage());
        }
    }

    private static AMapLocation failure(int error, String message) {
        return new AMapLocation("lbs", new AMapLocException(error, message));
    }
}
