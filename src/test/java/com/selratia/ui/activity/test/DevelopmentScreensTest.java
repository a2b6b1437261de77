/*
 * Robolectric tests that start two development screens directly and check what they do. The
 * database screen's three buttons each copy one kind of area (provinces, cities, districts) into
 * the test store. The test compares row counts in that store with the sizes `DBhelper` reports.
 * The web screen must load its start page and answer a location request only after the user taps
 * the dialog's positive button.
 */
package com.selratia.ui.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.selratia.R;
import com.selratia.db.DBhelper;
import com.selratia.db.TestDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The development screens, started directly (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class DevelopmentScreensTest {

    /**
     * Counts a table's rows with `SELECT COUNT(*)`; try-with-resources closes the cursor even if
     * an assertion fails later, and the table name is pasted into the SQL as given.
     */
    private int rows(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void copiesTheAreasIntoTheTestStore() {
        TestDBActivity screen = Robolectric.setupActivity(TestDBActivity.class);
        DBhelper areas = new DBhelper(screen);
        int[] buttons = {R.id.Button01, R.id.Button02, R.id.Button03};
        String[] tables = {"province", "city", "district"};
        // Expected counts come from the area helper before any button is pressed, and the helper
        // is closed before the test store is opened.
        int[] expected = {areas.getProvinces().size(), areas.getCityList().size(), areas.getDistrictList().size()};
        areas.close();
        TestDBManager store = new TestDBManager(screen);
        // Buttons, tables and expected counts are paired by index, so all three arrays must keep
        // the same order.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals("成功", ShadowToast.getTextOfLatestToast());
            // Requiring a positive count keeps the row comparison from passing as 0 equals 0 when
            // the source has no data.
            assertTrue(expected[i] > 0);
            assertEquals(expected[i], rows(store.getReadableDatabase(), tables[i]));
        }
        store.close();
    }

    @Test
    public void theWebTestLoadsItsPage() {
        TestHTML5WebViewActivity screen = Robolectric.setupActivity(TestHTML5WebViewActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.webView);
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());

        // a page that asks for the location gets it only once the user allows it
        List<Boolean> granted = new ArrayList<>();
        // The chrome client's prompt handler is called directly, with a callback that only records
        // the allow flag it is given.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.baidu.com",
                (origin, allow, retain) -> granted.add(allow));
        // Nothing may be granted while the dialog is still unanswered.
        assertTrue(granted.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the callback has fired before the
        // list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), granted);
    }
}
