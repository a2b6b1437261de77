// Stand-in for the AMap search SDK's GeocodeSearch (that SDK is not served). It stands for AMap's
// search server: the places around a point come from android.location.Geocoder's getFromLocation
// (the same geocoder as Inputtips) and reach the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_SEARCH_FAILED = 1;
    private static final int MAX_POIS = 10;

    public interface OnGeocodeSearchListener {
        /** rCode 0: the places were found (the list may be empty); else the search failed. */
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks up the places at the query's point. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        // The query's radius is never used here, unlike the AMap SDK. Up to MAX_POIS geocoder
        // addresses become the places.
        Inputtips.getGeocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), MAX_POIS,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> found) {
                        List<PoiItem> pois = new ArrayList<>();
                        for (Address address : found) {
                            String title = address.getFeatureName() != null ? address.getFeatureName()
                                    : address.getAddressLine(0);
                            pois.add(new PoiItem(title, address.getAddressLine(0)));
                        }
                        answer(new RegeocodeResult(query, new RegeocodeAddress(pois)), CODE_SUCCESS);
                    }

                    @Override
                    public void onError(String message) {
                        answer(new RegeocodeResult(query, new RegeocodeAddress(new ArrayList<PoiItem>())),
                                CODE_SEARCH_FAILED);
                    }
                });
    }

    private void answer(final RegeocodeResult result, final int rCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(result, rCode);
            }
        });
    }
}
