// Stand-in for the AMap search SDK's Inputtips (that SDK is not served). It stands for AMap's search
// server: the places come from android.location.Geocoder's getFromLocationName and reach the
// listener as Tips on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_SEARCH_FAILED = 1;
    private static final int MAX_TIPS = 10;

    private static Geocoder geocoder;
    private static Context geocoderContext;

    public interface InputtipsListener {
        /** rCode 0: the tips were found (the list may be empty); else the search failed. */
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * The geocoder that finds the places, one per application; runs and tests feed it through
     * Robolectric's ShadowGeocoder.
     */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    /** Looks up the keyword, within the city when one is given. */
    public void requestInputtips(String keyword, String city) throws AMapException {
        if (TextUtils.isEmpty(keyword)) throw new AMapException("empty keyword");
        String query = TextUtils.isEmpty(city) ? keyword : city + " " + keyword;
        getGeocoder(context).getFromLocationName(query, MAX_TIPS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                List<Tip> tips = new ArrayList<>();
                for (Address address : found) {
                    LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                            ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null;
                    String name = address.getFeatureName() != null ? address.getFeatureName()
                            : address.getAddressLine(0);
                    tips.add(new Tip(name, address.getSubLocality(), point));
                }
                answer(tips, CODE_SUCCESS);
            }

            @Override
            public void onError(String message) {
                answer(new ArrayList<Tip>(), CODE_SEARCH_FAILED);
            }
        });
    }

    private void answer(final List<Tip> tips, final int rCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, rCode);
            }
        });
    }
}
