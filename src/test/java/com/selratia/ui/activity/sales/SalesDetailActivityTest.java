/*
 * Exercises the activity detail screen and the join/pay screen it opens, against the in-process
 * backend. Each test publishes or picks an activity, signs a user in, opens the detail by
 * activityId and waits for its title text. It then drives the pager's pages: comments at 1 and who
 * joined at 2. Orders are checked by reading the last entry of the signed-in user's orders array
 * straight from the server's user map. The app keeps one current user on disk, so the order of
 * publish and signIn calls decides who acts.
 */
package com.selratia.ui.activity.sales;

import static com.selratia.ui.CinemaScreens.dialogText;
import static com.selratia.ui.CinemaScreens.next;
import static com.selratia.ui.activity.sales.SalesScreens.awaitText;
import static com.selratia.ui.activity.sales.SalesScreens.clickRow;
import static com.selratia.ui.activity.sales.SalesScreens.publish;
import static com.selratia.ui.activity.sales.SalesScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.common.CommentActivity;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** An activity's page: detail, comments, who joined; joining and paying; the organiser's page. */
@RunWith(RobolectricTestRunner.class)
public class SalesDetailActivityTest {

    /**
     * The detail loads its data asynchronously, so open returns only once the title text shows.
     */
    private static SalesDetailActivity open(String activityId, String title) {
        SalesDetailActivity detail = Robolectric.buildActivity(SalesDetailActivity.class,
                new Intent().putExtra("activityId", activityId)).setup().get();
        awaitText(detail, title);
        return detail;
    }

    /**
     * Taps join and returns the pay screen it must have started next.
     */
    private static SalesPayActivity join(SalesDetailActivity detail) {
        detail.findViewById(R.id.btnJoin).performClick();
        return next(detail, SalesPayActivity.class);
    }

    /**
     * Reads the orders of whoever DiskUser holds now. It expects at least one order.
     */
    private static JSONObject lastOrder(ApiServer server) {
        JSONArray orders = server.users.get(DiskUser.getString(Backend.context(), "userId")).getJSONArray("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void detailShowsTheActivityItsCommentsAndWhoJoinedIt() {
        // User 0201 publishes a free activity (price "0", 10 places) one day ahead. User 0202 then
        // signs in, so the joiner is not the organiser.
        String id = publish("13900000201", "3", "周末约看星际归途", "0", "10", 1);
        Backend.signIn("13900000202", "abc123");
        SalesDetailActivity detail = open(id, "周末约看星际归途");
        assertTrue(texts(detail).contains("免费"));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);

        pager.setCurrentItem(1);
        // The comments page's button only exists once page 1 has been created, so the test waits
        // for it.
        Backend.await(() -> detail.findViewById(R.id.btn_simpl) != null);
        detail.findViewById(R.id.btn_simpl).performClick();
        CommentActivity comment = next(detail, CommentActivity.class);
        ((EditText) comment.findViewById(R.id.editComment)).setText("不见不散");
        shadowOf(comment).clickMenuItem(R.id.txtMenu);
        // Sending from the menu finishes the comment screen. The new comment then shows on the
        // detail.
        Backend.await(comment::isFinishing);
        awaitText(detail, "不见不散");

        SalesPayActivity pay = join(detail);
        pay.findViewById(R.id.btnBuy).performClick();
        // A free join completes at once: a 报名成功 dialog, and the order is stored as FINISHED.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && "报名成功".equals(dialogText()));
        assertEquals("FINISHED", lastOrder(Backend.start()).getString("status"));

        pager.setCurrentItem(2);
        // Page 2 lists joiners. Tapping the row showing 用户0202 opens that user's centre.
        clickRow(detail, R.id.joinName, "用户0202");
        UserCenterActivity user = next(detail, UserCenterActivity.class);
        awaitText(user, "用户0202");
    }

    @Test
    public void joiningAPaidActivityPlacesAnOrderThatStaysUnpaid() {
        ApiServer server = Backend.start();
        Backend.signIn("13900000301", "abc123");
        SalesPayActivity pay = join(open("a1", "《星际归途》IMAX 观影会"));
        pay.findViewById(R.id.btnAdd).performClick();
        // Starting from 1, the first tap gives 2. The second tap is refused with the per-person
        // limit dialog, so the field stays at "2".
        pay.findViewById(R.id.btnAdd).performClick();
        assertEquals("每人限购2张", dialogText());
        assertEquals("2", ((EditText) pay.findViewById(R.id.editTextNum)).getText().toString());

        pay.findViewById(R.id.btnBuy).performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        JSONObject order = lastOrder(server);
        assertEquals("WAIT", order.getString("status"));
        // Two places on a1 give an order of 7800 in payMoney. It stays WAIT because no payment is
        // completed, and the pay screen stays open.
        assertEquals(7800, order.getIntValue("payMoney"));
        assertEquals("a1", order.getString("activityId"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaymentTheStandInAnswersPaidOpensTheOrderList() {
        Backend.signIn("13900000302", "abc123");
        SalesPayActivity pay = join(open("a1", "IMAX"));
        // Sets the code PayTask gives back for the next pay call. With this code, the pay screen
        // goes on to the order list.
        PayTask.answerNextPayForTest("9000");
        pay.findViewById(R.id.btnBuy).performClick();
        // The payment answer arrives asynchronously, so the test polls for a started activity
        // before taking it.
        Backend.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("com.selratia.ui.activity.user.UserOrderListActivity",
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void organisersPageShowsThemAndTheirPublishedActivities() {
        publish("13900000401", "3", "约吧：长安夜话二刷", "0", "5", 4);
        // publish left the organiser (0401) signed in, so DiskUser's userId is the organiser's id.
        UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("USER_ID", DiskUser.getString(Backend.context(), "userId"))).setup().get();
        awaitText(user, "约吧：长安夜话二刷");
        // The trailing "|" from texts makes these match a view's whole text, not part of a longer
        // one.
        assertTrue(texts(user).contains("用户0401|"));
        assertTrue(texts(user).contains("1 发布活动|"));
    }

    @Test
    public void joiningNeedsSignInAndFreePlaces() {
        Backend.start();
        // No sign-in happens in this test before the buy tap, so the screen shows the no_login
        // dialog.
        SalesPayActivity pay = join(open("a2", "悬疑片影迷见面会"));
        pay.findViewById(R.id.btnBuy).performClick();
        Backend.await(() -> Backend.context().getString(R.string.no_login).equals(dialogText()));

        String id = publish("13900000303", "3", "只剩一个名额", "0", "1", 1);
        // The publisher (still signed in from publish) takes the only place directly through the
        // API. This leaves none for user 0304, who then gets 名额不足.
        Backend.post("/my/activity/placeOrder.json", DiskUser.getString(Backend.context(), "token"),
                "activityId", id, "num", "1", "payType", "free");
        Backend.signIn("13900000304", "abc123");
        pay = join(open(id, "只剩一个名额"));
        pay.findViewById(R.id.btnBuy).performClick();
        Backend.await(() -> "名额不足".equals(dialogText()));
    }

    @Test
    public void commentsTabTakesAnAnswerWithoutAListOrACommenter() {
        // A one-element array lets the route's lambda return whatever the test puts there later.
        // The first answer is an empty object with no page data or commentList, and the comments
        // page must still appear.
        JSONObject[] answer = {new JSONObject()};
        Backend.start().route("/cinema/getActivityCommentList.json", call -> answer[0]);
        SalesDetailActivity detail = open("a1", "IMAX");
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        Backend.await(() -> detail.findViewById(R.id.btn_simpl) != null);

        answer[0] = new JSONObject().fluentPut("pageNo", 1).fluentPut("pageCount", 1).fluentPut("commentList",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("id", "c1").fluentPut("comment", "没有署名的评论")));
        // a2 opens a new screen, so the route is called again and returns the comment with no
        // commenter fields.
        SalesDetailActivity other = open("a2", "悬疑片影迷见面会");
        ((ViewPager) other.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(other, "没有署名的评论");
    }
}
