/*
 * Signs up a fresh user, follows two cinemas and one film through the collect endpoint, then
 * drives the two follow screens against that data. The cinema test reads the list, opens the
 * second row, unfollows the first row with a left drag and then a tap at the row's right edge, and
 * confirms the unfollow in the backend's own collect list. The film test opens the first followed
 * film and checks the extras handed to its detail screen. Both tests depend on the @Before setup,
 * so the three follows exist before either screen is built.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Followed cinemas and films (MY_COLLECTS), unfollowing through the swipe menu, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class UserInterestActivityTest {

    /**
     * Token of the user signed up in setup, kept so the cinema test can query the backend's
     * collect list after the swipe.
     */
    private String token;

    @Before
    public void followTwoCinemasAndAFilm() {
        Backend.start();
        // The 7-digit remainder is zero-padded into an 11-digit phone, e.g. a nanoTime ending in
        // 0042917 gives 13760042917, so each run signs up a new user with no earlier follows.
        token = Backend.signIn(String.format("1376%07d", System.nanoTime() % 10000000), "abc123");
        Backend.post("/my/movieCollectSet.json", token, "cid", "c101", "status", "1");
        Backend.post("/my/movieCollectSet.json", token, "cid", "c201", "status", "1");
        // Films are followed by "code", cinemas by "cid"; status "1" follows.
        Backend.post("/my/movieCollectSet.json", token, "code", "f2001", "status", "1");
    }

    /**
     * Down time and event time are both the current uptime, so every call is a separate gesture
     * step; the event goes back to the pool after dispatch and must not be touched afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void followedCinemasOpenAndUnfollowBySwipe() {
        UserInterestCinemaActivity screen = Robolectric.buildActivity(UserInterestCinemaActivity.class).setup().get();
        // Both follows arrive asynchronously, so the rows are only read once exactly two children
        // are laid out.
        Backend.await(() -> screen.findViewById(R.id.listView) != null
                && ((ListView) screen.findViewById(R.id.listView)).getChildCount() == 2);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals("光影国际影城(朝阳店)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // The second row belongs to c201, so the opened cinema detail must carry that id in its
        // CID extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CinemaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c201", detail.getStringExtra("CID"));

        View row = list.getChildAt(0);
        // The touch point is the row's vertical middle, 5 px inside its right edge; for a row from
        // 0 to 100 tall ending at x 720 that is (715, 50).
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A 400 px drag to the left opens the row's swipe menu.
        touch(list, MotionEvent.ACTION_MOVE, x - 400, y);
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        // The tap at the starting point lands on what the drag uncovered at the right edge, which
        // unfollows the first row (c101) and leaves only c201.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        JSONArray followed = Backend.post("/my/getCollects.json", token).getJSONArray("cinemaList");
        assertEquals(1, followed.size());
        assertEquals("c201", followed.getJSONObject(0).getString("id"));
    }

    @Test
    public void aFollowedFilmOpensItsDetail() {
        UserInterestFilmActivity screen = Robolectric.buildActivity(UserInterestFilmActivity.class).setup().get();
        ViewGroup box = screen.getContentContainer();
        // The screen's list is the last child of its content container, and it is only clicked
        // once position 0 has a bound view holder.
        Backend.await(() -> box.getChildAt(box.getChildCount() - 1) instanceof RecyclerView
                && ((RecyclerView) box.getChildAt(box.getChildCount() - 1)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) box.getChildAt(box.getChildCount() - 1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("f2001", detail.getStringExtra("CODE"));
        assertEquals("山河故梦", detail.getStringExtra("TITLE"));
        // Besides code and title, the detail screen gets a STATUS extra of "not" for this followed
        // film.
        assertEquals("not", detail.getStringExtra("STATUS"));
    }
}
