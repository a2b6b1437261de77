/*
 * Runs the cinema list on MainActivity's cinema tab against the test backend. Each test sets a
 * location or leaves none, opens the tab and finds the CinemaListFragment under the fragment
 * tagged tab1. It then waits on the fragment's cinemas or regions fields before reading rows.
 * Choosing a city is played out by checking that CityActivity was started and then posting a City
 * on the default EventBus. Setup resets the backend, signs out and clears the static current city
 * before each test.
 */
package com.selratia.ui.fragment.cinema;

import static com.selratia.ui.CinemaScreens.child;
import static com.selratia.ui.CinemaScreens.dialogText;
import static com.selratia.ui.CinemaScreens.locateAt;
import static com.selratia.ui.CinemaScreens.openTab;
import static com.selratia.ui.CinemaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.ui.CinemaScreens;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.common.CityActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Cinemas near me on the cinema tab: by distance, by region, follow, another city, a cinema's detail. */
@RunWith(RobolectricTestRunner.class)
public class CinemaListFragmentTest {
    private MainActivity main;
    private CinemaListFragment list;
    /**
     * Holds what EventBus reported as thrown by the list fragment's own subscriber. It stays null
     * unless this test object has registered on the bus.
     */
    private Throwable failed;

    /**
     * EventBus calls this only after register(this). Exceptions from any subscriber other than the
     * list are ignored.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        if (event.causingSubscriber == list) failed = event.throwable;
    }

    @Before
    public void start() {
        Backend.start();
        // Tests start signed out, so the first follow tap meets the sign-in prompt.
        DiskUser.setLoggedIn(Backend.context(), false);
        // A blank City replaces whatever an earlier test left in the static field.
        UsxApplication.currentCity = new City();
    }

    /** The cinema tab with its list filled (count cinemas). */
    private List<View> openList(int count) {
        main = openTab(R.id.tab_cinema);
        list = child(main.getSupportFragmentManager().findFragmentByTag("tab1"), CinemaListFragment.class);
        // Waits until the fetched list has exactly count entries, so rows are never read from a
        // list that is still empty.
        Backend.await(() -> list.cinemas != null && list.cinemas.size() == count);
        return rows();
    }

    private List<View> rows() {
        return CinemaScreens.rows(main, (RecyclerView) list.getView().findViewById(R.id.recyclerView));
    }

    /** The city picker was started; the city is chosen there, which it posts. */
    private void pickCity(City city) {
        // getNextStartedActivity takes the intent off the queue, so each call checks a new start.
        assertEquals(CityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(city);
    }

    @Test
    public void listsTheCityCinemasNearestFirstFiltersByRegionAndOpensOne() {
        locateAt(39.99, 116.32, "北京市");
        // Located in 北京, the list holds two cinemas, and the nearer one comes first.
        List<View> rows = openList(2);
        assertEquals("北京", text(list.getView(), R.id.txtCity));
        assertEquals("星河影院(中关村店)", text(rows.get(0), R.id.txtCinemaName));
        assertEquals("光影国际影城(朝阳店)", text(rows.get(1), R.id.txtCinemaName));

        list.getView().findViewById(R.id.layoutRegion).performClick();
        Backend.await(() -> list.regions != null && list.regions.size() == 2);
        assertEquals("朝阳区", list.regions.get(0).region);
        // Choosing the first region, 朝阳区, narrows the list to a single cinema. Tapping that row
        // passes its CID and name to the detail screen.
        list.regionList.performItemClick(null, 0, 0);
        assertEquals("朝阳区", text(list.getView(), R.id.txtRegion));
        rows = rows();
        assertEquals(1, rows.size());

        rows.get(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CinemaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c101", detail.getStringExtra("CID"));
        assertEquals("光影国际影城(朝阳店)", detail.getStringExtra("cinemaName"));
    }

    @Test
    public void followingAsksToSignInThenFollowsAndAnotherCityReloads() {
        locateAt(31.23, 121.50, "上海市");
        List<View> rows = openList(1);
        rows.get(0).findViewById(R.id.txtAttention).performClick();
        // While signed out, the follow tap only opens the sign-in dialog, and collect stays false.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialogText().equals("您还没有登录，请先登录"));
        assertFalse(list.cinemas.get(0).collect);

        Backend.signIn("13700000301", "abc123");
        rows.get(0).findViewById(R.id.txtAttention).performClick();
        Backend.await(() -> list.cinemas.get(0).collect);
        assertEquals("已关注", text(rows().get(0), R.id.txtAttention));
        // The follow reaches the backend's record for the signed-in user as cinema c201.
        assertTrue(Backend.start().users.get(DiskUser.getString(main, "userId")).getJSONArray("cinemas").contains("c201"));

        list.getView().findViewById(R.id.layoutCity).performClick();
        // Picking another city reloads the list. The wait ends when the first cinema is c301.
        pickCity(new City("广州", "g", 113.264, 23.129));
        Backend.await(() -> "c301".equals(list.cinemas.get(0).id));
        assertEquals("广州", text(list.getView(), R.id.txtCity));
    }

    @Test
    public void withoutAPlaceTheCityPickerOpensAndACityWithoutCinemasSaysSo() {
        main = openTab(R.id.tab_cinema);
        list = child(main.getSupportFragmentManager().findFragmentByTag("tab1"), CinemaListFragment.class);
        // With no locateAt, no position is known: the message view appears and the city picker is
        // started.
        Backend.await(() -> list.getView().findViewById(R.id.txtMsg) != null);
        assertEquals("无法获取位置", text(list.getView(), R.id.txtMsg));

        pickCity(new City("深圳", "s", 114.06, 22.54));
        Backend.await(() -> list.cinemas != null);
        // A city without cinemas in the backend shows the empty message inside activityLayout.
        assertEquals("暂无数据", text(list.activityLayout, R.id.txtMsg));
    }

    @Test
    public void aCityPickedBeforeTheListAndAnAnswerWithoutCinemasKeepTheScreen() {
        // Registers so that an exception thrown by the fragment while handling the posted city
        // lands in failed.
        EventBus.getDefault().register(this);
        // The cinema list route answers with an empty JSON object that holds no list.
        Backend.start().route("/cinema/getSignCinemaList.json", call -> new com.alibaba.fastjson.JSONObject());
        main = openTab(R.id.tab_cinema);
        list = child(main.getSupportFragmentManager().findFragmentByTag("tab1"), CinemaListFragment.class);
        Backend.await(() -> list.getView().findViewById(R.id.txtMsg) != null);
        // The city is posted while only the message is on screen and before any list was built.
        // Handling it must not throw.
        pickCity(new City("北京", "b", 116.40, 39.90));
        assertNull(failed);
        Backend.await(() -> list.cinemas != null);
        assertEquals("暂无数据", text(list.activityLayout, R.id.txtMsg));

        list.getView().findViewById(R.id.layoutRegion).performClick();
        Backend.await(() -> list.regions != null && list.regions.size() == 2);
        list.regionList.performItemClick(null, 0, 0);
        // Even with no cinemas, choosing a region keeps the screen and shows a dialog that names
        // the region.
        assertTrue(dialogText().contains("朝阳区"));
    }
}
