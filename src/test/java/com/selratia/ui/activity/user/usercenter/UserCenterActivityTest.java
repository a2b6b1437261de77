/*
 * Opens a user's page and checks how its expandable rows open and close. Two activities are put on
 * the shared test backend: publish makes the first, and the second is saved directly with the
 * token left on disk. The page is then built with that user's id. Every step goes through one
 * ActivityController. Because of that, the reload by newIntent, the cap on open rows and the final
 * destroy all act on the same screen instance.
 */
package com.selratia.ui.activity.user.usercenter;

import static com.selratia.ui.activity.sales.SalesScreens.awaitText;
import static com.selratia.ui.activity.sales.SalesScreens.publish;
import static com.selratia.ui.activity.sales.SalesScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.CinemaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A user's page: the published activities open and close their picture by a tap on their row. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Looks up the row whose R.id.title text matches, then returns its card content. That view's
     * visibility is the open or closed state every assertion below reads.
     */
    private static View content(UserCenterActivity user, String title) {
        return row(user, R.id.title, title).findViewById(R.id.activity_expandablelistitem_card_content);
    }

    @Test
    public void rowsOpenByTheirTapCloseOnReloadAndKeepTheCap() {
        publish("13900002301", "3", "约吧：第一场", "0", "5", 4);
        // The second activity is saved straight through the backend with the stored token, so it
        // belongs to the same user and lists after the first.
        Backend.post("/my/saveActivity.json", DiskUser.getString(Backend.context(), "token"), "title", "约吧：第二场",
                "type", "3", "pics", "cover", "beginDate", "2099-07-01 20:00", "endDate", "2099-07-01 23:00", "city", "北京",
                "address", "朝阳公园", "content", "一起看电影", "totalCount", "5", "price", "0", "auditing", "3");
        // USER_ID is the id stored for the user who published, which is why both activities appear
        // on this page.
        Intent intent = new Intent().putExtra("USER_ID", DiskUser.getString(Backend.context(), "userId"));
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
        UserCenterActivity user = controller.get();
        awaitText(user, "约吧：第一场");
        // Lays the list out so its rows exist as views before they are looked up or clicked.
        CinemaScreens.layout(user);
        assertEquals(View.GONE, content(user, "约吧：第一场").getVisibility());
        // The title view the adapter returns for position 1 sits inside the second row's card
        // title, so adapter positions follow the order the rows are listed in.
        assertSame(row(user, R.id.title, "约吧：第二场").findViewById(R.id.activity_expandablelistitem_card_title),
                user.adapter.getTitleView(1).getParent());

        row(user, R.id.title, "约吧：第一场").performClick();
        assertEquals(View.VISIBLE, content(user, "约吧：第一场").getVisibility());
        // newIntent makes the same activity instance reload. Afterwards both rows start closed,
        // including the one opened just above.
        controller.newIntent(intent);
        awaitText(user, "约吧：第一场");
        CinemaScreens.layout(user);
        assertEquals(View.GONE, content(user, "约吧：第一场").getVisibility());
        assertEquals(View.GONE, content(user, "约吧：第二场").getVisibility());

        // With the cap at 1, opening the second row must close the first. That close is awaited
        // rather than asserted at once, and the second row must still be open.
        user.adapter.setMaxExpandedCount(1);
        CinemaScreens.layout(user);
        row(user, R.id.title, "约吧：第一场").performClick();
        row(user, R.id.title, "约吧：第二场").performClick();
        Backend.await(() -> content(user, "约吧：第一场").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, content(user, "约吧：第二场").getVisibility());
        controller.destroy();
    }
}
