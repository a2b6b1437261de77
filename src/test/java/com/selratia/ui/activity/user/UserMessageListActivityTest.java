/*
 * Checks the message list against the unread count from the backend's count endpoint. The first
 * test starts on the me tab, where the unread badge must match that count, then follows the tab's
 * button into the message list using the intent the main screen started. It scrolls to the footer
 * until every page is loaded, opens the first message, and checks that the message is marked read,
 * that the backend count drops by one, that the resumed tab shows the lower count, and that the
 * all-read menu item brings the count to zero. The second test checks that an open MessageActivity
 * swaps in the new user's messages when a Login event is posted after another sign-in.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.MainActivity;
import com.selratia.data.entity.MessageItem;
import com.selratia.ui.activity.movie.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** The message list from the me tab: pages of MESSAGE_LIST; opening a message marks it read, shows its page and the tab counts one less. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageListActivityTest {

    @Test
    public void listsPagesAndOpeningAMessageMarksItRead() {
        Backend.start();
        String token = Backend.signIn(String.format("1377%07d", System.nanoTime() % 10000000), "abc123");
        // The count is read before any screen opens; it is the target both for the badge and for
        // the number of items once all pages are loaded.
        int total = Backend.post("/my/message/count.json", token).getIntValue("count"); // more than a page
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_user).performClick();
        Backend.settle();
        // The me tab is the fragment tagged "tab4"; its view holds both the unread badge and the
        // button to the list.
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab4").getView();
        TextView unread = (TextView) tab.findViewById(R.id.txtMsg);
        Backend.await(() -> String.valueOf(total).equals(unread.getText().toString()));
        tab.findViewById(R.id.btnMsg).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped while the list is in front, so the later restart
        // runs its resume path again and refreshes the badge.
        main.pause().stop();

        // The list is built from the intent the main screen started, so it gets the same extras as
        // in the app.
        UserMessageListActivity screen = Robolectric.buildActivity(UserMessageListActivity.class, open).setup().get();
        // the first page, then the next ones as the list is scrolled to its footer
        Backend.await(() -> screen.adapter != null && screen.adapter.getItems() != null && screen.adapter.getItems().size() == 5);
        ViewGroup box = screen.getContentContainer();
        RecyclerView list = (RecyclerView) box.getChildAt(box.getChildCount() - 1);
        // Every check scrolls to the last item again, which shows the footer and asks for the next
        // page, until the adapter holds all total messages.
        Backend.await(() -> {
            list.scrollToPosition(screen.adapter.getItemCount() - 1);
            return screen.adapter.getItems().size() == total;
        });
        // Scrolling back to the top gives position 0 a view holder, so it can be read and clicked.
        list.scrollToPosition(0);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        MessageItem welcome = screen.adapter.getItems().get(0);
        assertEquals("欢迎加入", welcome.title);
        // Status "0" is unread; after opening, the same item must read "1".
        assertEquals("0", welcome.status);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(welcome.url, page.getStringExtra("WEBURL"));
        assertEquals("欢迎加入", page.getStringExtra("TITLE"));
        // The check watches the same MessageItem object read above, so the list has to update that
        // item in place.
        Backend.await(() -> "1".equals(welcome.status));
        assertEquals(total - 1, Backend.post("/my/message/count.json", token).getIntValue("count"));

        // Restart, start and resume walk the main screen back to the front, as returning from the
        // list would.
        main.restart().start().resume();
        Backend.await(() -> String.valueOf(total - 1).equals(unread.getText().toString()));

        // The menu item marks every message read, so the backend count must fall to zero.
        shadowOf(screen).clickMenuItem(R.id.txtMenu); // all read
        Backend.await(() -> Backend.post("/my/message/count.json", token).getIntValue("count") == 0);
    }

    @Test
    public void theOlderListShowsTheNewUsersFirstPageAfterASignIn() {
        Backend.start();
        Backend.signIn(String.format("1377%07d", System.nanoTime() % 10000000), "abc123");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Backend.await(() -> screen.adapter != null && screen.adapter.getItems() != null && screen.adapter.getItems().size() > 0);
        // Signs in as a second user, so DiskUser's userId changes while the screen still shows the
        // first user's messages.
        Backend.signIn(String.format("1377%07d", (System.nanoTime() + 1) % 10000000), "abc123");
        // Read after the second sign-in, so this is the new user's id.
        String userId = DiskUser.getString(screen, "userId");
        // The screen is not rebuilt; only this event tells it that a new user signed in.
        EventBus.getDefault().post("com.selratia.event.Login");
        Backend.await(() -> userId.equals(screen.adapter.getItems().get(0).userId));
        // Every item must belong to the new user, so the old messages were replaced, not kept
        // alongside the new ones.
        for (MessageItem item : screen.adapter.getItems()) assertEquals(userId, item.userId);
    }
}
