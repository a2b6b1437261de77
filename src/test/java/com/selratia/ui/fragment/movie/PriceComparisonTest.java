/*
 * Drives the movie tab's price comparison in 北京. Once the gallery shows three films, choosing a
 * film and a day makes the local fragment load price rows, which are checked for order and
 * content. Tapping a row starts WebViewActivity with the ticket page and the row's details. The
 * cinema picker popup then chooses a region and a cinema with no such show, which must bring up
 * the empty message. A second test strips the showing films from the backend data before opening
 * the tab.
 */
package com.selratia.ui.fragment.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.data.entity.CinemaPlatform;
import com.selratia.ui.activity.movie.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Issue 7 job 4: the movie tab compares the prices of the chosen film, day, time range and cinema. */
@RunWith(RobolectricTestRunner.class)
public class PriceComparisonTest {
    private MovieTab screen;

    @After
    public void close() {
        screen.controller.destroy();
    }

    @Test
    public void filmsDaysAndCinemasAskAgainAndAPriceRowOpensTheTicketPage() {
        screen = new MovieTab("北京");
        View root = screen.tab.getView();
        Gallery gallery = screen.awaitFilms(3);

        // 长安夜话, tomorrow: one show at 光影国际影城, its platforms cheapest first
        gallery.setSelection(1);
        ((Spinner) root.findViewById(R.id.spinnerTime)).setSelection(1);
        // The one show has two platforms, so the list is complete when it holds two rows.
        Backend.await(() -> screen.rows() != null && screen.rows().size() == 2);
        List<CinemaPlatform> rows = screen.rows();
        assertEquals("长安夜话", ((TextView) root.findViewById(R.id.movieName)).getText().toString());
        assertEquals("猫眼", rows.get(0).platform);
        // Cheapest first: 猫眼 at 33 comes before 淘宝.
        assertEquals(33f, rows.get(0).price, 0);
        assertEquals("淘宝", rows.get(1).platform);
        assertEquals("光影国际影城(朝阳店)", rows.get(0).cinemaName);
        Spinner ranges = (Spinner) root.findViewById(R.id.spinnerTimeRange);
        // Only one time range has a show that day, and it is the one selected.
        assertEquals(1, ranges.getCount());
        assertEquals("12:00-15:00", ranges.getSelectedItem().toString());

        RecyclerView list = MovieTab.find(screen.local().getView(), RecyclerView.class);
        // Adapter position 1 is the first price row, 猫眼, because position 0 holds the header.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent ticket = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ticket.getComponent().getClassName());
        assertTrue(ticket.getStringExtra("WEBURL").contains("/movie/ticket.html"));
        assertEquals("光影国际影城(朝阳店)", ticket.getStringExtra("title"));
        assertEquals("长安夜话", ticket.getStringExtra("movieName"));
        assertEquals("北京", ticket.getStringExtra("city"));
        assertEquals("猫眼", ticket.getStringExtra("platform"));
        // The price travels as the float's text form, hence 33.0.
        assertEquals("33.0", ticket.getStringExtra("price"));
        // showTime is the show's own start and end, which lie within the selected 12:00-15:00
        // range.
        assertEquals("14:00-16:05", ticket.getStringExtra("showTime"));

        // The cinema picker lists the regions; a cinema with no such show gives the empty view
        root.findViewById(R.id.spinnerCinema).performClick();
        View popup = screen.tab.cinemaPopup.getContentView();
        ListView regions = (ListView) popup.findViewById(R.id.listLeftArea);
        // The region list fills from the backend, so the test waits for both regions.
        Backend.await(() -> regions.getCount() == 2);
        // The region at index 1 lists 星河影院(中关村店), which has no show for this film and time.
        shadowOf(regions).performItemClick(1);
        ListView cinemas = (ListView) popup.findViewById(R.id.listRightArea);
        assertEquals("星河影院(中关村店)", cinemas.getItemAtPosition(0));
        shadowOf(cinemas).performItemClick(0);
        assertEquals("星河影院(中关村店)", ((TextView) root.findViewById(R.id.spinnerCinema)).getText().toString());
        // The message must be shown on screen, not only present in the layout.
        Backend.await(() -> screen.local().getView().findViewById(R.id.txtMsg) != null
                && screen.local().getView().findViewById(R.id.txtMsg).isShown());
        assertTrue(((TextView) screen.local().getView().findViewById(R.id.txtMsg)).getText().toString().startsWith("亲，"));
    }

    @Test
    public void noFilmsShowingSaysSo() {
        // Films with status shown are removed from the backend data before MovieTab opens the tab.
        Backend.start().data.getJSONArray("films").removeIf(film -> "shown".equals(((JSONObject) film).getString("status")));
        screen = new MovieTab("北京");
        Backend.await(() -> screen.tab.getView().findViewById(R.id.txtMsg) != null);
        assertEquals("暂无数据", ((TextView) screen.tab.getView().findViewById(R.id.txtMsg)).getText().toString());
    }
}
