/*
 * Opens CinemaDetailActivity with the extras the cinema list sends, then checks it against the
 * server's data for two cinemas. open waits until the title is filled from the server's answer.
 * page switches the pager without animation and waits for rows. rowsOf reads a RecyclerView page's
 * laid-out rows or, on the shops page, each group holding a title view. Every test starts signed
 * out on a fresh server. Server records are read back through start(), which returns the same
 * server within a test.
 */
package com.selratia.ui.activity.cinema;

import static com.selratia.ui.CinemaScreens.dialogText;
import static com.selratia.ui.CinemaScreens.layout;
import static com.selratia.ui.CinemaScreens.rows;
import static com.selratia.ui.CinemaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.adpter.CommonViewPageAdapter;
import com.selratia.ui.fragment.movie.MovieTab;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.activity.shop.ShopDetailActivity;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A cinema's detail, follow, rating, call and its three pages, opened as the cinema list opens it (CID, cinemaName). */
@RunWith(RobolectricTestRunner.class)
public class CinemaDetailActivityTest {
    /**
     * Set by onEvent, and null until the screen posts a follow event while this test object is
     * registered.
     */
    private AttentionDetailCinema followed;

    @Before
    public void start() {
        Backend.start();
        // Each test starts signed out; a test that needs a user signs in itself.
        DiskUser.setLoggedIn(Backend.context(), false);
    }

    public void onEvent(AttentionDetailCinema event) {
        followed = event;
    }

    static CinemaDetailActivity open(String cid, String name) {
        Intent intent = new Intent(Backend.context(), CinemaDetailActivity.class).putExtra("CID", cid).putExtra("cinemaName", name);
        CinemaDetailActivity detail = Robolectric.buildActivity(CinemaDetailActivity.class, intent).setup().get();
        // The title view may not exist before the layout is set, so the null check comes first.
        // The wait ends once its text is non-empty.
        Backend.await(() -> detail.findViewById(R.id.txtTitle) != null && text(detail.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
        return detail;
    }

    /** The rows of the pager's page index once there are atLeast. */
    static List<View> page(CinemaDetailActivity detail, int index, int atLeast) {
        // Passing false skips the smooth scroll, so the page becomes current at once.
        detail.viewPager.setCurrentItem(index, false);
        ViewGroup page = pageView(detail, index);
        // Rows arrive after the server answers, so this waits until at least atLeast are laid out.
        Backend.await(() -> rowsOf(detail, page).size() >= atLeast);
        return rowsOf(detail, page);
    }

    static ViewGroup pageView(CinemaDetailActivity detail, int index) {
        // Reads the page fragment's view from the adapter; a fragment that has not created its
        // view gives null.
        return (ViewGroup) ((CommonViewPageAdapter) detail.viewPager.getAdapter()).getItem(index).getView();
    }

    /** A list page's rows, or the product rows of the shops page. */
    static List<View> rowsOf(CinemaDetailActivity detail, ViewGroup page) {
        layout(detail);
        View list = page.findViewById(R.id.recyclerView);
        // List pages hold a recyclerView. The shops page has none and is searched for product rows
        // instead.
        if (list != null) return rows(detail, (RecyclerView) list);
        List<View> rows = new ArrayList<>();
        productRows(page, rows);
        return rows;
    }

    static void productRows(ViewGroup group, List<View> rows) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A group counts as a row when a direct child has the id title; the search skips that
            // title view but goes into the other child groups.
            if (child.getId() == R.id.title) rows.add(group);
            else if (child instanceof ViewGroup) productRows((ViewGroup) child, rows);
        }
    }

    @Test
    public void showsTheCinemaFollowsRatesAndCalls() {
        // Signing in first makes the follow and score calls carry a user's token.
        Backend.signIn("13700000201", "abc123");
        // Registering this object routes the screen's AttentionDetailCinema posts to onEvent.
        EventBus.getDefault().register(this);
        CinemaDetailActivity detail = open("c102", "星河影院(中关村店)");
        View root = detail.getWindow().getDecorView();
        assertEquals("星河影院(中关村店)", text(root, R.id.txtTitle));
        assertEquals("海淀区中关村大街15号", text(root, R.id.address));
        assertEquals("0人关注", text(root, R.id.txtAttention));

        shadowOf(detail).clickMenuItem(R.id.txtMenu);
        // isCollected turns true once the server has answered the follow.
        Backend.await(() -> detail.isCollected);
        // The server's own user record, found by the userId the sign-in stored, must list c102
        // among its cinemas.
        assertTrue(Backend.start().users.get(DiskUser.getString(detail, "userId")).getJSONArray("cinemas").contains("c102"));
        assertEquals("c102", followed.id);
        assertTrue(followed.isCollect);
        // Unregistered here so later posts no longer reach this test object.
        EventBus.getDefault().unregister(this);

        detail.findViewById(R.id.btnScore).performClick();
        MaterialDialog score = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) score.getCustomView().findViewById(R.id.ratingBarClick)).getChildAt(4).performClick();
        score.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait ends at a new dialog whose content starts with the success text.
        Backend.await(() -> ShadowDialog.getLatestDialog() != score && dialogText().startsWith("评分成功"));
        assertEquals(5.0, Backend.start().users.get(DiskUser.getString(detail, "userId"))
                .getJSONObject("cinemaRatings").getDoubleValue("c102"), 0);

        detail.findViewById(R.id.btnTelephone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The button opens the dialer rather than placing a call, using the cinema's number from
        // the server data.
        assertEquals("tel:010-62550102", call.getData().toString());
    }

    @Test
    public void plansShowTheCheapestPlatformPerShowAndOpenItsPage() {
        CinemaDetailActivity detail = open("c101", "光影国际影城(朝阳店)");
        // Row 0 is the film header and row 1 its first show, with platform, price and time.
        List<View> rows = page(detail, 0, 2);
        View header = rows.get(0);
        assertEquals("星际归途", text(header, R.id.movieName));
        assertEquals("淘宝", text(rows.get(1), R.id.txtPlatform));
        assertEquals("42.0元", text(rows.get(1), R.id.txtPrice));
        assertEquals("19:30上映", text(rows.get(1), R.id.txtTime));
        rows.get(1).performClick();
        Intent ticket = shadowOf(detail).getNextStartedActivity();
        // Clicking a show opens WebViewActivity with the film name, the price without its 元
        // suffix, and a ticket URL for show s1.
        assertEquals(WebViewActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("星际归途", ticket.getStringExtra("movieName"));
        assertEquals("42.0", ticket.getStringExtra("price"));
        assertTrue(ticket.getStringExtra("WEBURL").contains("/movie/ticket.html?show=s1"));

        ((RadioGroup) header.findViewById(R.id.btnRadioGroup)).check(R.id.btnTomorrow);
        // For tomorrow the message container shows and only the header row remains.
        Backend.await(() -> pageView(detail, 0).findViewById(R.id.msg_view_container).getVisibility() == View.VISIBLE);
        assertEquals(1, rowsOf(detail, pageView(detail, 0)).size());
    }

    @Test
    public void theDragTopPanelClosesAndOpens() {
        CinemaDetailActivity detail = open("c101", "光影国际影城(朝阳店)");
        page(detail, 0, 2);
        DragTopLayout panel = (DragTopLayout) detail.findViewById(R.id.drag_layout);
        assertEquals(DragTopLayout.PanelState.EXPANDED, panel.getState());
        long t = SystemClock.uptimeMillis();
        // A small first move, then a large one up to y 200, then release there: an upward drag of
        // 400 pixels in all.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 560, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 200, 0));
        // One second on the main looper's clock lets the panel settle before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DragTopLayout.PanelState.COLLAPSED, panel.getState());
        // Collapsed, the alpha_change_view is fully opaque; expanded again below, it is back at 0.
        assertEquals(1f, detail.findViewById(R.id.alpha_change_view).getAlpha(), 0);

        // choosing another day brings the cinema's panel back
        View header = rowsOf(detail, pageView(detail, 0)).get(0);
        ((RadioGroup) header.findViewById(R.id.btnRadioGroup)).check(R.id.btnTomorrow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DragTopLayout.PanelState.EXPANDED, panel.getState());
        assertEquals(0f, detail.findViewById(R.id.alpha_change_view).getAlpha(), 0);
    }

    @Test
    public void productsAndActivitiesOpenTheirScreens() {
        CinemaDetailActivity detail = open("c101", "光影国际影城(朝阳店)");
        // The shops page is read only once it has three product rows.
        List<View> products = page(detail, 1, 3);
        // The store name is the first view in the first child of the page's NestedScrollView.
        TextView store = (TextView) ((ViewGroup) MovieTab.find(pageView(detail, 1), NestedScrollView.class).getChildAt(0)).getChildAt(0);
        assertEquals("光影小卖部", store.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.gray6), store.getCurrentTextColor());
        assertEquals("观影抱枕", text(products.get(0), R.id.title));
        // The cost shows money and points together.
        assertEquals("15元+200积分", text(products.get(1), R.id.cost));
        products.get(0).performClick();
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product travels as the ID extra, and the activity below as activityId.
        assertEquals("p1", product.getStringExtra("ID"));

        List<View> activities = page(detail, 2, 1);
        activities.get(0).performClick();
        Intent activity = shadowOf(detail).getNextStartedActivity();
        assertEquals(SalesDetailActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("a1", activity.getStringExtra("activityId"));
        // Opening those screens leaves the detail screen running.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anAnswerWithoutStoresLeavesTheShopsPageEmpty() {
        // The route is replaced before the screen opens, so its very first request already gets an
        // empty object.
        Backend.start().route("/cinema/prodStreet.json", call -> new com.alibaba.fastjson.JSONObject());
        CinemaDetailActivity detail = open("c101", "光影国际影城(朝阳店)");
        detail.viewPager.setCurrentItem(1, false);
        // The scroll view appearing shows the answer was handled; with no stores there are no
        // product rows.
        Backend.await(() -> MovieTab.find(pageView(detail, 1), NestedScrollView.class) != null);
        assertEquals(0, rowsOf(detail, pageView(detail, 1)).size());
    }
}
