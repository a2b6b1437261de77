/*
 * Walks from the guide to MainActivity and through its tabs. The guide's start button shows only
 * on the last page; clicking it starts MainActivity and finishes the guide. Each tab button must
 * leave exactly its own fragment visible, found by the tag "tab" plus its index. Finally, a
 * CinimeCompaEvent on the default bus must bring the first tab forward with the named film
 * selected.
 */
package com.selratia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;

import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.ui.fragment.film.CinemaTabHomeFragment;
import com.selratia.ui.fragment.movie.MovieTabHomeFragment;
import com.selratia.ui.fragment.sales.SalesTabHomeFragment;
import com.selratia.ui.fragment.shop.ShopTabHomeFragment;
import com.selratia.ui.fragment.user.UserTabHomeFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 7 job 1: the app starts, the guide pages through, its start button opens the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guideOpensMainWithTheMovieTabInFrontAndFiveSwitchableTabs() {
        Backend.start();
        // The current city is named before any screen opens, since screens read it as they start.
        UsxApplication.currentCity.cityName = "北京";
        assertEquals(8, UsxApplication.cities.size());

        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePager);
        View start = guide.findViewById(R.id.startBtn);
        assertEquals(4, pager.getAdapter().getCount());
        // The button stays invisible on pages 0 to 2; moving on to page 3, the last of four, shows
        // it.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.INVISIBLE, start.getVisibility());
            pager.setCurrentItem(page, false);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        int[] tabs = {R.id.tab_movie, R.id.tab_cinema, R.id.tab_sales, R.id.tab_shop, R.id.tab_user};
        Class<?>[] kinds = {MovieTabHomeFragment.class, CinemaTabHomeFragment.class, SalesTabHomeFragment.class,
                ShopTabHomeFragment.class, UserTabHomeFragment.class};
        assertTrue(tab(main, 0).isVisible());
        // Going from the last tab to the first makes every click change the tab, since tab 0
        // starts in front.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            Backend.settle();
            for (int j = 0; j < tabs.length; j++) {
                Fragment tab = tab(main, j);
                // The message i/j names the clicked tab and the one checked. A tab never opened
                // has no fragment and counts as not visible.
                assertEquals(i + "/" + j, i == j, tab != null && tab.isVisible());
                if (j == i) assertTrue(kinds[i].isInstance(tab));
            }
        }

        // A film list's "compare" brings the movie tab forward with that film chosen
        main.findViewById(R.id.tab_cinema).performClick();
        Gallery films = (Gallery) tab(main, 0).getView().findViewById(R.id.gryImage);
        // The films come from the server, so the test waits for all three before posting.
        Backend.await(() -> films.getCount() == 3);
        EventBus.getDefault().post(new CinimeCompaEvent("海上花火"));
        Backend.settle();
        assertTrue(tab(main, 0).isVisible());
        // Position 2 is the named film's place among the three.
        assertEquals(2, films.getSelectedItemPosition());
        controller.destroy();
    }

    private static Fragment tab(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }
}
