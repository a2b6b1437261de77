/*
 * Runs the city switch from end to end. City history is seeded on disk, and a movie tab is built
 * for one city. The test clicks the tab's city label and launches the picker from the intent that
 * click started, so the picker gets exactly the extras the tab sends. It checks the picker's rows,
 * picks a city, and then asserts four results: the picker closes, the app-wide current city
 * changes, the history on disk gains the city, and the tab shows and reloads for it. The tab and
 * the picker controller are test fields so that the teardown can destroy both.
 */
package com.selratia.ui.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.ui.fragment.movie.MovieTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Issue 7 job 3: the movie tab's city opens the picker; a chosen city is posted, kept, and the tab reloads for it. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    private MovieTab screen;
    private ActivityController<CityActivity> pickerController;

    /**
     * Destroys the tab's host and the picker, so neither activity's listeners or pending work
     * carry into another test.
     */
    @After
    public void close() {
        screen.controller.destroy();
        pickerController.destroy();
    }

    @Test
    public void theChosenCityIsKeptAndTheTabAsksForIt() {
        // The history holds exactly one city, so the history grid's first cell has a known name.
        DiskUser.putString(Backend.context(), "HistoryCity", "[{\"cityName\":\"广州\",\"sign\":\"g\",\"lng\":113.26,\"lat\":23.13}]");
        screen = new MovieTab("北京");
        screen.awaitFilms(3);
        screen.tab.getView().findViewById(R.id.txtTopLeft).performClick();
        Intent open = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), open.getComponent().getClassName());

        pickerController = Robolectric.buildActivity(CityActivity.class, open).setup();
        CityActivity picker = pickerController.get();
        Backend.settle();
        ListView list = ((StickyListHeadersListView) picker.findViewById(R.id.city_list)).getWrappedList();
        // The first three rows are the location, history and hot-city rows, followed by eight city
        // rows, which gives 11 in all.
        assertEquals(3 + 8, list.getAdapter().getCount());
        assertEquals("定位失败", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtLocation)).getText().toString());
        GridView history = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gridCity);
        assertEquals("广州", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txtGridItem)).getText().toString());
        // Position 3 + 5 skips the three header rows and lands on the sixth city row, which the
        // next click also targets.
        assertEquals("上海", ((TextView) picker.cityAdapter.getView(3 + 5, null, list)).getText().toString());
        // getChildAt reads a view the list has already laid out, so this checks the rendered hot
        // grid rather than a freshly inflated row.
        GridView hot = (GridView) list.getChildAt(2).findViewById(R.id.gridCity);
        assertEquals("深圳", ((TextView) hot.getChildAt(3).findViewById(R.id.txtGridItem)).getText().toString());

        shadowOf(list).performItemClick(3 + 5);
        assertTrue(picker.isFinishing());
        assertEquals("上海", UsxApplication.currentCity.cityName);
        assertTrue(DiskUser.getString(picker, "HistoryCity").contains("上海"));
        // The tab's label and its stored local city must both follow the pick, which shows the tab
        // heard of the change and reloaded.
        assertEquals("上海", ((TextView) screen.tab.getView().findViewById(R.id.txtTopLeft)).getText().toString());
        assertEquals("上海", screen.local().cityName);
    }
}
