/*
 * Tests how the movie tab gets its city from MainActivity's locating. Each test clears the
 * lastCity kept in DiskUser, grants both location permissions and opens the tab through MovieTab
 * with no city named. One test supplies a network fix and a geocoded address, another only a
 * stored lastCity, and the last neither. The three outcomes are a located city, the kept city and
 * a started city picker. The controller is destroyed after each test.
 */
package com.selratia.ui.fragment.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.ui.activity.common.CityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/** Issue 7 job 2: the movie tab's request_location makes MainActivity locate; the tab takes the city. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MovieTab screen;

    @Before
    public void noCityYet() {
        // Clears any city kept by an earlier test, so only what each test sets can be found.
        DiskUser.putString(app, "lastCity", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void close() {
        screen.controller.destroy();
    }

    @Test
    public void aFixSetsAndKeepsTheCityAndTheTabShowsItsRoadAndFilms() {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.909);
        fix.setLongitude(116.461);
        // Locating and the network provider are both enabled, so this fix is returned as the last
        // known location, and its longitude becomes the city's lng.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setThoroughfare("建国路");
        // The geocoder used through LocationManagerProxy answers any location with this address,
        // which supplies the city and the road.
        shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        screen = new MovieTab(null);
        screen.awaitFilms(3);
        // The locality 北京市 is stored as 北京, without the trailing 市.
        assertEquals("北京", UsxApplication.currentCity.cityName);
        assertEquals(116.461, UsxApplication.currentCity.lng, 1e-9);
        // The located city is also written to lastCity.
        assertTrue(DiskUser.getString(app, "lastCity").contains("北京"));
        // The road name goes into the centre title and the city into the top-left text.
        assertEquals("建国路", ((TextView) screen.tab.getView().findViewById(R.id.center_title)).getText().toString());
        assertEquals("北京", ((TextView) screen.tab.getView().findViewById(R.id.txtTopLeft)).getText().toString());
    }

    @Test
    public void withoutAFixTheKeptCityIsTaken() {
        // A kept city in the JSON shape lastCity uses. With no fix this city is taken, and no
        // picker is started.
        DiskUser.putString(app, "lastCity", "{\"cityName\":\"上海\",\"sign\":\"s\",\"lng\":121.47,\"lat\":31.23}");
        screen = new MovieTab(null);
        screen.awaitFilms(3);
        assertEquals("上海", UsxApplication.currentCity.cityName);
        assertNull(shadowOf(screen.main).getNextStartedActivity());
    }

    @Test
    public void withoutAFixOrAKeptCityTheTabSaysSoAndAsksForACity() {
        screen = new MovieTab(null);
        // No films arrive here to wait on, so settle lets the pending work finish before the
        // checks.
        Backend.settle();
        assertEquals(CityActivity.class.getName(), shadowOf(screen.main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("无法获取位置", ((TextView) screen.tab.getView().findViewById(R.id.txtMsg)).getText().toString());
        // The current city stays the unnamed one MovieTab set.
        assertEquals("", UsxApplication.currentCity.cityName);
    }
}
