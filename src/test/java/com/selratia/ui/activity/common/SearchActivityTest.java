/*
 * Drives the search screen for its two modes, films and cinemas. Each test opens the screen with a
 * SEARCH_TYPE extra, types a query and fires the keyboard's search action. It waits until the
 * expected number of result rows exist and are bound, and then clicks them to check the detail
 * intents they start. Before each test the backend is started and the current city is set to the
 * first known city, so every query runs against the same data. An EventBus probe checks that a
 * cinema-follow event posted elsewhere does not make a subscriber on this screen throw.
 */
package com.selratia.ui.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.SignCinema;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.activity.user.UserSignInActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 7 job 7: searching films and cinemas (place search: MapActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Created in open() and destroyed after each test, so every test must call open() before it
     * ends.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity screen;
    private RecyclerView results;

    @Before
    public void inBeijing() {
        Backend.start();
        // Using the first entry of the app's city list gives every query the same city.
        UsxApplication.currentCity.setCity(UsxApplication.cities.get(0));
    }

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * Takes SearchActivity.TYPE_FILM or TYPE_CINEMA as the SEARCH_TYPE extra; the results field is
     * looked up afresh for each screen.
     */
    private void open(int type) {
        controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Backend.context(), SearchActivity.class).putExtra("SEARCH_TYPE", type)).setup();
        screen = controller.get();
        results = (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /**
     * Returns only once the adapter reports exactly found items and the holder at position found -
     * 1 exists, so callers can click holders at once. A search that yields a different count keeps
     * waiting.
     */
    private void search(String text, int found) {
        EditText input = (EditText) screen.findViewById(R.id.textInputSearch);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.await(() -> results.getAdapter().getItemCount() == found && results.findViewHolderForAdapterPosition(found - 1) != null);
    }

    /** Handlers that failed on a posted event. */
    public static class Failures {
        final List<SubscriberExceptionEvent> seen = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent failure) {
            seen.add(failure);
        }
    }

    @Test
    public void aFoundFilmOpensItsDetail() {
        open(SearchActivity.TYPE_FILM);
        search("长安", 1);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("f1002", detail.getStringExtra("CODE"));
        assertEquals("长安夜话", detail.getStringExtra("TITLE"));
        assertEquals("shown", detail.getStringExtra("STATUS"));

        // a cinema followed on its detail screen meanwhile leaves the found films as they are
        Failures failures = new Failures();
        // The probe is registered only around this one post, so failures from earlier or later
        // events are not counted.
        EventBus.getDefault().register(failures);
        EventBus.getDefault().post(new AttentionDetailCinema("c101", true));
        EventBus.getDefault().unregister(failures);
        assertEquals(0, failures.seen.size());
        assertEquals(1, results.getAdapter().getItemCount());
    }

    @Test
    public void aFoundCinemaIsFollowedOnceSignedInAndOpensItsDetail() {
        // Starts signed out, so the first follow tap must send the user to sign in rather than
        // reach the server.
        DiskUser.setLoggedIn(Backend.context(), false);
        open(SearchActivity.TYPE_CINEMA);
        search("影城", 1);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtAttention).performClick();
        // The sign-in screen may start after asynchronous work, so the test waits for any started
        // activity before reading it.
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(UserSignInActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        String token = Backend.signIn("13900700002", "secret2");
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtAttention).performClick();
        // The row's entity is read through the adapter's item list, because the follow state lives
        // on the SignCinema object and not on the view.
        SignCinema cinema = (SignCinema) ((com.app.base.adapter.BaseHeadFootAdapter<?>) results.getAdapter()).getItems().get(0);
        Backend.await(() -> cinema.collect);
        // Checks the server's record for the signed-in user id, not just the screen, so the follow
        // must have been sent.
        JSONObject user = Backend.start().users.get(DiskUser.getString(screen, "userId"));
        assertTrue(user.getJSONArray("cinemas").contains("c101"));

        // A tap on the row itself, not on its follow button, opens the cinema detail with the
        // cinema's id and name.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CinemaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c101", detail.getStringExtra("CID"));
        assertEquals("光影国际影城(朝阳店)", detail.getStringExtra("cinemaName"));
    }

    @Test
    public void anEmptyQueryIsRefused() {
        open(SearchActivity.TYPE_FILM);
        EditText input = (EditText) screen.findViewById(R.id.textInputSearch);
        // A query of only spaces is treated as empty.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", input.getError().toString());
        // Settling before the check lets any request the action might have started finish first.
        // The item list must stay null, not just empty, so no search result was ever delivered.
        Backend.settle();
        assertNull(((com.app.base.adapter.BaseHeadFootAdapter<?>) results.getAdapter()).getItems());
    }
}
