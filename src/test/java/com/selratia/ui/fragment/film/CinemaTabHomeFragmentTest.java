/*
 * Checks the cinema tab's home fragment, found under the tag tab1 after the cinema tab is opened.
 * It has a ViewPager with the cinema page at 0 and the films page at 1, kept in step with two
 * radio buttons. Its toolbar search sends a SEARCH_TYPE that follows the current page. On the
 * films page a FilmClassifyFragment holds FilmFragments told apart by their TYPE argument. Each
 * adapter's items are awaited before rows are read; a row opens FilmDetailActivity, and the
 * compare button switches MainActivity's bottom bar to the movie tab.
 */
package com.selratia.ui.fragment.film;

import static com.selratia.ui.CinemaScreens.child;
import static com.selratia.ui.CinemaScreens.openTab;
import static com.selratia.ui.CinemaScreens.rows;
import static com.selratia.ui.CinemaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.common.SearchActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The cinema tab: its two pages and search, and the films showing and coming. */
@RunWith(RobolectricTestRunner.class)
public class CinemaTabHomeFragmentTest {
    private MainActivity main;
    private CinemaTabHomeFragment tab;

    @Before
    public void start() {
        // Gives every test a fresh backend and a blank current city before the tab is opened.
        Backend.start();
        UsxApplication.currentCity = new City();
        main = openTab(R.id.tab_cinema);
        tab = (CinemaTabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    /**
     * Fires the toolbar's search item and returns the SearchActivity intent it started, failing if
     * anything else was started.
     */
    private Intent search() {
        ((Toolbar) tab.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuSearch, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Picks the child FilmFragment whose TYPE argument equals status. If no child matches, it
     * fails the test with the status as the message.
     */
    private static FilmFragment film(FilmClassifyFragment classify, String status) {
        for (android.support.v4.app.Fragment f : classify.getChildFragmentManager().getFragments()) {
            if (status.equals(f.getArguments().getString("TYPE"))) return (FilmFragment) f;
        }
        throw new AssertionError(status);
    }

    @Test
    public void pagesBetweenCinemasAndFilmsAndSearchesEach() {
        assertEquals(0, tab.viewPager.getCurrentItem());
        // The cinema page searches with type 1.
        assertEquals(1, search().getIntExtra("SEARCH_TYPE", -1));
        tab.getView().findViewById(R.id.btnFilm).performClick();
        assertEquals(1, tab.viewPager.getCurrentItem());
        // After the film button moves the pager to page 1, search uses type 0.
        assertEquals(0, search().getIntExtra("SEARCH_TYPE", -1));
        // Moving the pager directly checks the cinema button again, so the buttons follow the
        // pager as well as drive it.
        tab.viewPager.setCurrentItem(0, false);
        assertTrue(((RadioButton) tab.getView().findViewById(R.id.btnCinema)).isChecked());
    }

    @Test
    public void filmsShowingAndComingOpenTheirDetailAndCompareBringsTheMovieTab() {
        tab.getView().findViewById(R.id.btnFilm).performClick();
        FilmClassifyFragment classify = child(tab, FilmClassifyFragment.class);
        FilmFragment showing = film(classify, "shown");
        // Three films are showing in the backend data. The adapter and its items appear later, so
        // each is null-checked inside the wait.
        Backend.await(() -> showing.adapter != null && showing.adapter.getItems() != null && showing.adapter.getItems().size() == 3);
        List<View> rows = rows(main, (RecyclerView) showing.getView().findViewById(R.id.recyclerView));
        assertEquals("星际归途", text(rows.get(0), R.id.filmTitle));
        assertEquals("豆瓣8.1分", text(rows.get(0), R.id.filmRightInfo));
        rows.get(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the film's code, title and status from the tapped row.
        assertEquals("f1001", detail.getStringExtra("CODE"));
        assertEquals("星际归途", detail.getStringExtra("TITLE"));
        assertEquals("shown", detail.getStringExtra("STATUS"));

        ((ViewPager) classify.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        FilmFragment coming = film(classify, "not");
        Backend.await(() -> coming.adapter != null && coming.adapter.getItems() != null && coming.adapter.getItems().size() == 2);
        View comingRow = rows(main, (RecyclerView) coming.getView().findViewById(R.id.recyclerView)).get(0);
        assertEquals("山河故梦", text(comingRow, R.id.filmTitle));
        // A coming film's row hides the compare button.
        assertEquals(View.GONE, comingRow.findViewById(R.id.btnCompare).getVisibility());

        // The showing row found earlier is still attached after paging, and its compare button
        // selects the movie tab in the bottom bar.
        rows.get(0).findViewById(R.id.btnCompare).performClick();
        assertEquals(R.id.tab_movie, ((RadioGroup) main.findViewById(R.id.bottomBar)).getCheckedRadioButtonId());
    }
}
