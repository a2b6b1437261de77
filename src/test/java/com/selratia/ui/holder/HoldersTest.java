/*
 * Binds list row holders directly on views inflated into a bare Activity, with no screen around
 * them. The price row test binds one LocationHolder twice, as happens when a row is recycled, to
 * check that the second bind replaces what the first set. The banner test gives SalesHeaderHolder
 * a tag with one banner, then lays the header out so that the pager has pages.
 */
package com.selratia.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratia.R;
import com.selratia.data.entity.CinemaPlatform;
import com.selratia.ui.holder.movie.LocationHolder;
import com.selratia.ui.holder.sales.old2_9.SalesHeaderHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

/** The list rows' own binding, where no screen's run shows it plainly. */
@RunWith(RobolectricTestRunner.class)
public class HoldersTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static CinemaPlatform platform(String name, String showTime) {
        CinemaPlatform item = new CinemaPlatform();
        item.platform = name;
        item.showTime = showTime;
        return item;
    }

    @Test
    public void aRecycledPriceRowShowsItsOwnTimeAndLogo() {
        LocationHolder holder = new LocationHolder(View.inflate(activity, R.layout.item_location, null));
        // The first bind sets a time range and a platform. The second must overwrite both, because
        // a recycled view keeps whatever the last bind left on it.
        holder.bind(platform("淘宝", "10:30-12:30"), 0);
        holder.bind(platform("百度", "14:00"), 1);
        // The expected text is the second show time with the suffix that the holder adds.
        assertEquals("14:00上映", ((TextView) holder.view.findViewById(R.id.txtTime)).getText().toString());
        // The second platform's row must have no background on imgPlatform, so nothing set by the
        // first bind may remain.
        assertNull(holder.view.findViewById(R.id.imgPlatform).getBackground());
    }

    @Test
    public void theBannerPagesLoadTheirPictures() throws Exception {
        View header = View.inflate(activity, R.layout.fragment_activity_header, null);
        activity.setContentView(header);
        SalesHeaderHolder holder = new SalesHeaderHolder(header);
        // Both lists are passed as JSON text inside string values: one banner with a pic and a
        // title, and an empty activity list.
        holder.setTag(new JSONObject().put("bannerList", "[{\"pic\":\"http://127.0.0.1:9/banner.jpg\",\"title\":\"包场\"}]")
                .put("activityIndexList", "[]"));
        // The header is measured at exactly 720 wide and at most 1280 tall, then laid out at its
        // measured height. Until then the pager has no child pages to inspect.
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        header.layout(0, 0, 720, header.getMeasuredHeight());
        AutoScrollViewPager pager = (AutoScrollViewPager) header.findViewById(R.id.scroll_pager);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }
}
