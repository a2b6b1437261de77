/*
 * Tests of the "my activities" manager against the test backend. The backend publishes activities,
 * saves drafts and places join orders, and the manager lists them on two pages: published by me,
 * and joined by me. Which user the app acts as is decided by the token stored through `DiskUser`.
 * The tests then open the issue manager from a row and check its joiner list, call and profile
 * taps, the joiner's reduced view, the interaction button, and reloading after the loading view
 * was reset.
 */
package com.selratia.ui.activity.user;

import static com.selratia.ui.CinemaScreens.next;
import static com.selratia.ui.activity.sales.SalesScreens.awaitText;
import static com.selratia.ui.activity.sales.SalesScreens.clickRow;
import static com.selratia.ui.activity.sales.SalesScreens.publish;
import static com.selratia.ui.activity.sales.SalesScreens.row;
import static com.selratia.ui.activity.sales.SalesScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.fragment.user.UserActiveFragment;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My activities: the ones I published and the ones I joined; managing one and its joiners. */
@RunWith(RobolectricTestRunner.class)
public class UserActiveManagerActivityTest {

    /** A joiner (not signed in on the app) joins the organiser's free activity: the joiner's token. */
    private static String join(String activityId, String token) {
        // Places a free order for one seat as the joiner; the token is returned unchanged so the
        // call can be used inline where a token is stored.
        Backend.post("/my/activity/placeOrder.json", token, "activityId", activityId, "num", "1", "payType", "free");
        return token;
    }

    @Test
    public void organiserManagesAPublishedActivityAndEditsASavedOne() {
        // The joiner signs in first, so the token on disk afterwards is the one left by `publish`
        // for the organiser.
        String joiner = Backend.signIn("13900000602", "abc123");
        String id = publish("13900000601", "3", "星河影院包场", "0", "30", 2);
        String token = DiskUser.getString(Backend.context(), "token");
        // Saved through the API with the organiser's token but not published, so it appears in the
        // manager as an editable row.
        Backend.post("/my/saveActivity.json", token, "title", "草稿：海边露天电影", "type", "2", "pics", "draft",
                "beginDate", "2099-07-01 20:00", "endDate", "2099-07-01 23:00", "city", "北京", "address", "朝阳公园",
                "content", "夏夜露天电影", "totalCount", "50", "price", "0");
        join(id, joiner);

        UserActiveManagerActivity manager = Robolectric.setupActivity(UserActiveManagerActivity.class);
        awaitText(manager, "草稿：海边露天电影");
        clickRow(manager, R.id.txtTitle, "草稿：海边露天电影");
        // Tapping the saved row opens the sponsor editor filled from the saved fields, which the
        // next assertions read back.
        UserSponsorActivity edit = next(manager, UserSponsorActivity.class);
        assertEquals("草稿：海边露天电影", ((TextView) edit.findViewById(R.id.edtTheme)).getText().toString());
        assertEquals("朝阳公园", ((TextView) edit.findViewById(R.id.edtAddres)).getText().toString());
        assertEquals("0", ((TextView) edit.findViewById(R.id.edtPrice)).getText().toString());

        clickRow(manager, R.id.txtTitle, "星河影院包场");
        UserAdminIssueManagerActivity issue = next(manager, UserAdminIssueManagerActivity.class);
        awaitText(issue, "朝阳区建国路1号");
        ((ViewPager) issue.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(issue, "未使用");
        assertTrue(texts(issue).contains("13900000602"));
        // The call button in the joiner's row starts an intent whose data is a "tel:" URI with the
        // joiner's phone.
        row(issue, R.id.joinName, "用户0602").findViewById(R.id.btn_call_phone).performClick();
        assertEquals("tel:13900000602", shadowOf(issue).getNextStartedActivity().getData().toString());
        clickRow(issue, R.id.joinName, "用户0602");
        // Tapping the joiner's row, not its button, opens that user's center screen.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(issue).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aJoinerSeesTheJoinedActivityWithoutItsJoinerList() {
        String joiner = Backend.signIn("13900000604", "abc123");
        String id = publish("13900000603", "2", "IMAX 重映", "0", "30", 2);
        // Storing the joiner's token makes the app act as the joiner from here on.
        DiskUser.putString(Backend.context(), "token", join(id, joiner));

        UserActiveManagerActivity manager = Robolectric.setupActivity(UserActiveManagerActivity.class);
        ((ViewPager) manager.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(manager, "IMAX 重映");
        clickRow(manager, R.id.txtTitle, "IMAX 重映");
        // Peeking leaves the intent queued so `next` can still open it below.
        Intent opened = shadowOf(manager).peekNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isUserJoin", false));
        UserAdminIssueManagerActivity issue = next(manager, UserAdminIssueManagerActivity.class);
        awaitText(issue, "IMAX 重映");
        // For a joiner the top controls are hidden and only one page is offered, so the joiner
        // list cannot be reached.
        assertEquals(View.GONE, issue.findViewById(R.id.topControl).getVisibility());
        assertEquals(1, ((ViewPager) issue.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void theInteractionButtonFollowsTheInteractionAddress() {
        String id = publish("13900000605", "3", "影迷互动夜", "0", "30", 2);
        String userId = DiskUser.getString(Backend.context(), "userId");
        // Edits the server's own record of the user, so every activity it returns carries an
        // interaction address.
        for (Object activity : Backend.start().users.get(userId).getJSONArray("activities")) {
            ((com.alibaba.fastjson.JSONObject) activity).put("interactionUrl", "http://hd.example/vote");
        }
        // Built directly with the activity id, without going through the manager list.
        UserAdminIssueManagerActivity issue = Robolectric.buildActivity(UserAdminIssueManagerActivity.class,
                new Intent().putExtra("ACTIVITY_ID", id)).setup().get();
        awaitText(issue, "影迷互动夜");
        assertEquals(View.VISIBLE, issue.findViewById(R.id.btn_interaction).getVisibility());
        issue.findViewById(R.id.btn_interaction).performClick();
        assertEquals("http://hd.example/vote/" + userId, shadowOf(issue).getNextStartedActivity().getStringExtra("WEBURL"));
    }

    @Test
    public void myListReloadsAfterItsLoadingViewWasRemoved() {
        publish("13900000606", "2", "午夜场重映", "0", "30", 2);
        UserActiveManagerActivity manager = Robolectric.setupActivity(UserActiveManagerActivity.class);
        awaitText(manager, "午夜场重映");
        // Each list page is reset to its content view and then given the publish event, which must
        // trigger a fresh load.
        for (Fragment page : manager.getSupportFragmentManager().getFragments()) {
            if (page instanceof UserActiveFragment) {
                ((UserActiveFragment) page).resetToContent();
                ((UserActiveFragment) page).onEvent("com.selratia.event.publish.active");
            }
        }
        // Lets the reload finish before the list's texts are read.
        Backend.settle();
        assertTrue(texts(manager).contains("午夜场重映"));
    }
}
