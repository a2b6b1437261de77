/*
 * Covers the activity tab of MainActivity. openTab builds the activity, taps the sales tab and
 * waits for its top-right button. One test publishes an activity and locates before opening the
 * tab. It then follows the row to the detail, the head to the organiser's page and a type tab to
 * SalesSpecialActivity. Another test opens the sponsor dialog from the top-right button. The last
 * turns both location providers off and expects the empty-location text and a started
 * CityActivity.
 */
package com.selratia.ui.fragment.sales;

import static com.selratia.ui.CinemaScreens.next;
import static com.selratia.ui.activity.sales.SalesScreens.awaitText;
import static com.selratia.ui.activity.sales.SalesScreens.clickRow;
import static com.selratia.ui.activity.sales.SalesScreens.locate;
import static com.selratia.ui.activity.sales.SalesScreens.publish;
import static com.selratia.ui.activity.sales.SalesScreens.row;
import static com.selratia.ui.activity.sales.SalesScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.sales.SalesSpecialActivity;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The activity tab of the home screen: the city's activities, the type lists, the organiser, the sponsor dialog. */
@RunWith(RobolectricTestRunner.class)
public class SalesTabHomeFragmentTest {

    private static Activity openTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_sales).performClick();
        // txtTopRight exists only once the sales tab's view is built, so it marks the tab as
        // ready.
        Backend.await(() -> main.findViewById(R.id.txtTopRight) != null);
        return main;
    }

    @Test
    public void tabListsTheLocatedCitysActivitiesAndOpensTheirPages() {
        Backend.start();
        String id = publish("13900000101", "3", "今晚一起看海上花火", "0", "8", 0);
        // The userId stored after publish is the one the head tap must pass as USER_ID.
        String organiser = DiskUser.getString(Backend.context(), "userId");
        // Locating happens before the tab opens, so the list is loaded for the located city and
        // the top-left shows 北京.
        locate();
        Activity main = openTab();
        awaitText(main, "今晚一起看海上花火");
        assertEquals("北京", ((TextView) main.findViewById(R.id.txtTopLeft)).getText().toString());

        clickRow(main, R.id.txtTitle, "今晚一起看海上花火");
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The row passes the id publish returned as activityId.
        assertEquals(id, detail.getStringExtra("activityId"));

        row(main, R.id.txtTitle, "今晚一起看海上花火").findViewById(R.id.userHead).performClick();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(organiser, user.getStringExtra("USER_ID"));

        main.findViewById(R.id.tab_01).performClick();
        // The type list shows the backend's screening activity but not the one just published.
        SalesSpecialActivity screenings = next(main, SalesSpecialActivity.class);
        awaitText(screenings, "《星际归途》IMAX 观影会");
        assertFalse(texts(screenings).contains("今晚一起看海上花火"));
    }

    @Test
    public void sponsorDialogOpensThePublishScreenForTheChosenType() {
        Backend.start();
        // The city name is set directly instead of by locating.
        UsxApplication.currentCity.cityName = "北京";
        Activity main = openTab();
        main.findViewById(R.id.txtTopRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tab_02).performClick();
        Intent sponsor = shadowOf(main).getNextStartedActivity();
        assertEquals("com.selratia.ui.activity.user.UserSponsorActivity", sponsor.getComponent().getClassName());
        // The dialog's tab_02 starts the sponsor screen with TYPE 3. The dialog must be closed
        // afterwards.
        assertEquals("3", sponsor.getStringExtra("TYPE"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAFixOrAStoredCityTheTabAsksForACity() {
        Backend.start();
        LocationManager manager = (LocationManager) Backend.context().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off no fix is possible, and no city is set here either.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_sales).performClick();
        awaitText(main, Backend.context().getString(R.string.sales_empty_location));
        Intent started;
        // Other activities may be started first, so started intents are skipped until
        // CityActivity's turns up or the queue is empty.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !CityActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(CityActivity.class.getName(), started.getComponent().getClassName());
    }
}
