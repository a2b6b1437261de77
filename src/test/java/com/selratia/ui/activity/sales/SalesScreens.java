/*
 * Shared helpers for the film-activity tests. They flatten a screen's text into one searchable
 * string, wait on it, and find and tap a RecyclerView row by a child view's text. They also set
 * the device's place and publish an activity through the backend. All waiting goes through
 * Backend.await, so the helpers poll instead of assuming when asynchronous loads finish.
 */
package com.selratia.ui.activity.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;
import com.selratia.Backend;
import com.selratia.ui.CinemaScreens;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Test support for the film-activity screens: what they show, their list rows, a published activity. */
public final class SalesScreens {

    /** Every text shown under view, each followed by "|". */
    public static String texts(View view) {
        // A TextView is taken before any visibility check, so only ViewGroups that are not VISIBLE
        // are skipped. For example, a visible group holding texts "A" and "免费" yields "A|免费|".
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    public static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Waits until the screen shows text. */
    public static void awaitText(Activity screen, String text) {
        Backend.await(() -> texts(screen).contains(text));
    }

    /** The row of a list (RecyclerView) on the screen whose view id shows text, once it is there. */
    public static View row(Activity screen, int id, String text) {
        // find runs again after the wait because the awaited lambda does not keep its result.
        Backend.await(() -> find(screen.getWindow().getDecorView(), id, text) != null);
        View found = find(screen.getWindow().getDecorView(), id, text);
        while (!(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        return found;
    }

    public static void clickRow(Activity screen, int id, String text) {
        row(screen, id, text).performClick();
    }

    private static View find(View view, int id, String text) {
        // The view with the matching id is cast to TextView, so id must name a TextView.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The device is in 北京市 朝阳区. */
    public static void locate() {
        // locateAt sets the coordinates and city. The geocoder answer then supplies 朝阳区 as the
        // sub-locality for any reverse lookup.
        CinemaScreens.locateAt(39.909, 116.461, "北京市");
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setSubLocality("朝阳区");
        shadowOf(LocationManagerProxy.getGeocoder(Backend.context())).setFromLocation(Collections.singletonList(address));
    }

    /** A user (signed in on the app) who publishes an activity in 北京 that begins on day (from today): its id. */
    public static String publish(String phone, String type, String title, String price, String total, int day) {
        String token = Backend.signIn(phone, "abc123");
        // The date is now plus day whole days, formatted in local time; day 1 gives tomorrow. The
        // long literal keeps the product from overflowing int: 25 × 86400000 = 2,160,000,000,
        // which is above 2,147,483,647.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + day * 86400000L));
        // The activity spans the whole begin day, 00:00 to 23:59. The token from signIn also
        // leaves the publisher as the app's current user.
        JSONObject saved = Backend.post("/my/saveActivity.json", token, "title", title, "type", type, "pics", "cover",
                "beginDate", date + " 00:00", "endDate", date + " 23:59", "city", "北京", "address", "朝阳区建国路1号",
                "content", "一起看电影", "totalCount", total, "price", price, "auditing", "3");
        return saved.getJSONObject("result").getString("id");
    }
}
