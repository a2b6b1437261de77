/*
 * Checks two list adapters on their own, using a bare Robolectric activity and a throwaway
 * ListView as the row parent. CityAdapter's location row must change from its failure text to the
 * city once a location arrives after a failed one. SimpleArrayAdapter must rebind a recycled row
 * whose text view is nested inside the item layout.
 */
package com.selratia.ui.adpter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selratia.R;
import com.selratia.data.entity.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The list adapters' own rules, which no screen's run shows plainly. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ListView list = new ListView(activity);

    @Test
    public void aFixAfterAFailedLocatingShowsItsCity() {
        // The city list is empty and the last two arguments are null. Position 0 still yields a
        // row with the location text.
        CityAdapter adapter = new CityAdapter(activity, new ArrayList<City>(), null, null);
        adapter.setLocation(null);
        View row = adapter.getView(0, null, list);
        assertEquals("定位失败", ((TextView) row.findViewById(R.id.txtLocation)).getText().toString());
        City fix = new City();
        fix.cityName = "北京";
        adapter.setLocation(fix);
        // The same row is passed back as convertView, so this checks that a recycled row is
        // rebound and not only a freshly inflated one.
        assertEquals("北京", ((TextView) adapter.getView(0, row, list).findViewById(R.id.txtLocation)).getText().toString());
    }

    @Test
    public void aRecycledRowWithTheTextInsideItsLayoutShowsItsItem() {
        // R.id.txtPlatform is a view inside item_location rather than the layout root, so the
        // adapter has to find it within the row.
        SimpleArrayAdapter<String> adapter = new SimpleArrayAdapter<>(activity, R.layout.item_location, R.id.txtPlatform,
                Arrays.asList("淘宝", "猫眼"));
        View row = adapter.getView(0, null, list);
        assertEquals("猫眼", ((TextView) adapter.getView(1, row, list).findViewById(R.id.txtPlatform)).getText().toString());
    }
}
