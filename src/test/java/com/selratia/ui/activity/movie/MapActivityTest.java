/*
 * Drives the movie tab's place flow end to end under Robolectric. The tab's toolbar place item
 * starts the map screen for a result. The map's search box opens the place search, and a tapped
 * tip fills the map's list from the shadow geocoder. The confirmed row's name then travels back to
 * the tab through receiveResult. Every activity built by open is kept and destroyed after each
 * test, together with the tab's controller, so no screen outlives its test. The second test checks
 * that the map refuses to confirm when a lookup finds nothing.
 */
package com.selratia.ui.activity.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.help.Inputtips;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.event.CinimeEvent;
import com.selratia.ui.activity.common.SearchActivity;
import com.selratia.ui.fragment.movie.MovieTab;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 7 job 5: the movie tab's place button, the place search and the chosen place's name back in the tab. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * EventBus subscriber that keeps only the latest CinimeEvent it receives. It is registered
     * just around the result delivery, so last holds the event that delivery caused.
     */
    public static class Asked {
        public CinimeEvent last;

        public void onEvent(CinimeEvent event) {
            last = event;
        }
    }

    /**
     * Builds one geocoder answer in the CHINA locale: feature name, an address line and
     * sub-locality under 朝阳区, and coordinates. This gives the map's list rows a name and a
     * position.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, "朝阳区" + name);
        address.setSubLocality("朝阳区");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    private MovieTab screen;
    /**
     * Controllers from open, in build order. Each one is destroyed in close.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        // screen stays null in tests that never build the tab, such as the second one.
        if (screen != null) screen.controller.destroy();
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    private <T extends Activity> T open(Class<T> kind, Intent intent) {
        // setup() runs the whole create/start/resume lifecycle, so the returned activity already
        // has its views laid out.
        ActivityController<T> controller = Robolectric.buildActivity(kind, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void aFoundPlaceChosenOnTheMapGoesBackToTheMovieTabWhichAsksNearIt() {
        screen = new MovieTab("北京");
        screen.awaitFilms(3);
        // The next reverse lookup on the screen's geocoder answers with these two places in this
        // order. Row 1 is tapped later, so the chosen name differs from the first place's.
        shadowOf(Inputtips.getGeocoder(screen.main)).setFromLocation(
                Arrays.asList(place("国贸", 39.9087, 116.4605), place("建外SOHO", 39.9050, 116.4590)));
        ((Toolbar) screen.tab.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menulocation, 0);
        // The tab must have started the map for a result with request code 100. That same intent
        // is used later to deliver the result back.
        ShadowActivity.IntentForResult open = shadowOf(screen.main).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(100, open.requestCode);

        MapActivity map = open(MapActivity.class, open.intent);
        map.findViewById(R.id.txtSearch).performClick();
        Intent search = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchActivity.TYPE_LOCATION, search.getIntExtra("SEARCH_TYPE", -1));
        SearchActivity places = open(SearchActivity.class, search);
        ((EditText) places.findViewById(R.id.textInputSearch)).setText("国贸");
        RecyclerView tips = (RecyclerView) places.findViewById(R.id.recyclerView);
        // Waits for both tips to be bound and for row 0 to have a view holder. Without the second
        // check, findViewHolderForAdapterPosition(0) could still be null when it is used.
        Backend.await(() -> tips.getAdapter().getItemCount() == 2 && tips.findViewHolderForAdapterPosition(0) != null);
        assertEquals("国贸", ((TextView) tips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tipTitle)).getText().toString());
        tips.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a tip finishes the search screen. settle then lets the map act on the choice
        // before its list is read.
        assertTrue(places.isFinishing());
        Backend.settle();

        ListView found = (ListView) map.findViewById(R.id.listPoi);
        Backend.await(() -> found.getCount() == 2);
        // Picks row 1, 建外SOHO, so the confirmed name is the second place's.
        shadowOf(found).performItemClick(1);
        map.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent chosen = shadowOf(map).getResultIntent();
        assertEquals("建外SOHO", chosen.getStringExtra("LOCATIN_NAME"));

        Asked asked = new Asked();
        EventBus.getDefault().register(asked);
        // Hands the map's result intent to the tab as though the map had closed. Asked catches
        // whatever the tab posts while handling it.
        shadowOf(screen.main).receiveResult(open.intent, Activity.RESULT_OK, chosen);
        EventBus.getDefault().unregister(asked);
        assertEquals("建外SOHO", ((TextView) screen.tab.getView().findViewById(R.id.center_title)).getText().toString());
        // The tab shows the chosen name 建外SOHO. The position it asks about, and the current city's
        // longitude, are expected to be 国贸's (39.9087, 116.4605), not the tapped row's (39.9050,
        // 116.4590).
        assertEquals(39.9087, asked.last.latitude, 1e-9);
        assertEquals(116.4605, asked.last.longitude, 1e-9);
        assertEquals(116.4605, UsxApplication.currentCity.lng, 1e-9);
    }

    @Test
    public void whereNothingIsFoundNothingCanBeChosen() {
        Backend.start();
        // A blank City leaves no current city details for the map to use.
        UsxApplication.currentCity.setCity(new City());
        MapActivity map = open(MapActivity.class, null);
        // A posted LatLng makes the map look up places at that point. No answer is set on the
        // geocoder in this test, so the map toasts map_no_place.
        EventBus.getDefault().post(new LatLng(39.9, 116.4));
        Backend.settle();
        assertEquals(map.getString(R.string.map_no_place), ShadowToast.getTextOfLatestToast());
        // Confirming with no row chosen only toasts map_choose_place, and the map stays open.
        map.findViewById(R.id.btnConfirm).performClick();
        assertEquals(map.getString(R.string.map_choose_place), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }
}
