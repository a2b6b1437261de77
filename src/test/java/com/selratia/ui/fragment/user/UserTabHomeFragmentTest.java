/*
 * Exercises the me tab, fragment "tab4" of MainActivity, both signed out and signed in. ROWS and
 * SCREENS are parallel arrays: the row at index i is expected to open the screen at the same
 * index. openTab builds the activity, taps the tab and settles the backend before it takes the
 * fragment's view; opens clicks a row and returns the class of the next started activity.
 * Backend.start runs before each test. The signed-in test puts a user, favourites and points on
 * the backend before the tab opens, because the tab reads them when it loads.
 */
package com.selratia.ui.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.common.AboutUsActivity;
import com.selratia.ui.activity.common.SettingActivity;
import com.selratia.ui.activity.user.UserActiveManagerActivity;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserFeedbackActivity;
import com.selratia.ui.activity.user.UserInfomationActivity;
import com.selratia.ui.activity.user.UserInterestCinemaActivity;
import com.selratia.ui.activity.user.UserInterestFilmActivity;
import com.selratia.ui.activity.user.UserMessageListActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.activity.user.UserTagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The me tab of MainActivity, signed out and signed in, and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class UserTabHomeFragmentTest {

    /**
     * The order must match SCREENS. The first nine rows, up to btnAddres, need a signed-in user;
     * the last three do not.
     */
    private static final int[] ROWS = {R.id.userHead, R.id.txtModifyInfo, R.id.btnInterestCinema, R.id.btnInterestMovie,
            R.id.btnMsg, R.id.btnInterest, R.id.btnActiviManage, R.id.btnOrder, R.id.btnAddres,
            R.id.btnSetting, R.id.btnAbout, R.id.btnFeedback};
    /**
     * userHead and txtModifyInfo both lead to UserInfomationActivity, so that class appears twice.
     */
    private static final Class<?>[] SCREENS = {UserInfomationActivity.class, UserInfomationActivity.class,
            UserInterestCinemaActivity.class, UserInterestFilmActivity.class, UserMessageListActivity.class,
            UserTagActivity.class, UserActiveManagerActivity.class, UserOrderListActivity.class,
            UserAddressListActivity.class, SettingActivity.class, AboutUsActivity.class, UserFeedbackActivity.class};

    private MainActivity main;
    private View tab;

    @Before
    public void pointAppAtServer() {
        Backend.start();
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        // Settling before the fragment lookup lets the tab finish loading, so its texts and
        // visibility are final when they are read.
        Backend.settle();
        tab = main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private String opens(int row) {
        tab.findViewById(row).performClick();
        // Each call uses up one started intent, so every row is clicked and checked before the
        // next one.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutItOffersSignInAndGatesTheRows() {
        openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.txtNickName).getVisibility());
        assertEquals(UserSignInActivity.class.getName(), opens(R.id.btnLogin));
        for (int i = 0; i < ROWS.length; i++) {
            // An index below 9 expects the sign-in screen. For example, i = 9 is btnSetting, which
            // expects SettingActivity directly.
            String expected = i < 9 ? UserSignInActivity.class.getName() : SCREENS[i].getName();
            assertEquals(expected, opens(ROWS[i]));
        }
    }

    @Test
    public void signedInItShowsTheUserAndOpensEachRow() {
        // The phone is "1375" plus seven digits taken from nanoTime, eleven digits in all; a
        // remainder of 42 gives 13750000042. A new number each run keeps sign-up from hitting a
        // phone that is already registered.
        String token = Backend.signIn(String.format("1375%07d", System.nanoTime() % 10000000), "abc123");
        // This is the backend's record of the new user, found by the userId that sign-in stored on
        // disk. Changes made to it are what the tab loads.
        JSONObject user = Backend.start().users.get(DiskUser.getString(Backend.context(), "userId"));
        user.put("point", 120);
        // One cinema favourite and two film favourites, which the tab must show as the counts "1"
        // and "2".
        Backend.post("/my/movieCollectSet.json", token, "cid", "c101", "status", "1");
        Backend.post("/my/movieCollectSet.json", token, "code", "f1001", "status", "1");
        Backend.post("/my/movieCollectSet.json", token, "code", "f2001", "status", "1");
        // The unread count is read from the server before the tab opens, so the test compares
        // against whatever the server reports and not a fixed number.
        String unread = Backend.post("/my/message/count.json", token).getString("count");
        openTab();
        // The message count and the points value "120" set above both come from the server after
        // the tab opens, so the test waits for both.
        Backend.await(() -> unread.equals(text(R.id.txtMsg)) && "120".equals(text(R.id.raVantages)));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(DiskUser.getString(main, "nickName"), text(R.id.txtNickName));
        assertEquals("1", text(R.id.btnInterestCinema));
        assertEquals("2", text(R.id.btnInterestMovie));
        assertTrue(user.containsKey("channelId")); // the entry record
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(SCREENS[i].getName(), opens(ROWS[i]));
        }
    }
}
