/*
 * Static helpers shared by the cinema, film and start tests, working on the current Robolectric
 * application and holding no state. locateAt prepares the location and geocoder answer before a
 * screen asks for them. openTab and next build activities as the app would reach them. layout,
 * rows and text read what a screen shows after measuring at 720x1280. child and dialogText pick
 * out a nested fragment or the latest dialog.
 */
package com.selratia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.LocationManagerProxy;
import com.selratia.Backend;
import com.selratia.ui.activity.MainActivity;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Test support for the cinema and film screens: the device's place, laying screens out, rows, texts and the next screen. */
public final class CinemaScreens {

    /** The device is at (lat, lng), which the geocoder names city. */
    public static void locateAt(double lat, double lng, String city) {
        Application app = (Application) Backend.context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The network provider is enabled and given a last fix stamped with the current time.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        // Every reverse lookup answers with this address, whose locality is the city passed in.
        shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** MainActivity with its tab tabId brought forward. */
    public static MainActivity openTab(int tabId) {
        // Built without an intent, as a plain start of MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // Returns once the activity's fragment manager holds more than one fragment.
        Backend.await(() -> main.getSupportFragmentManager().getFragments().size() > 1);
        return main;
    }

    /** The fragment of type among fragment's children. */
    public static <T extends Fragment> T child(Fragment fragment, Class<T> type) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            // Returns the first match in the child manager's order; having none fails the test.
            if (type.isInstance(child)) return type.cast(child);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Measures and lays out the screen as a 720x1280 display would. */
    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The list's rows as laid out now (by adapter position; rows still fading out are left out). */
    public static List<View> rows(Activity screen, RecyclerView list) {
        // Laying out first makes the RecyclerView bind holders for the rows that fit on screen.
        layout(screen);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Positions without a bound holder, such as rows below the screen, are skipped, so the
            // result can be shorter than the adapter's count.
            if (row != null) rows.add(row.itemView);
        }
        return rows;
    }

    /** The text of view id inside root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String dialogText() {
        // The latest dialog must be a MaterialDialog, or the cast fails.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** The screen that screen started last, opened with the intent it sent. */
    public static <T extends Activity> T next(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The started intent must name type exactly. Building with that same intent passes its
        // extras on.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
