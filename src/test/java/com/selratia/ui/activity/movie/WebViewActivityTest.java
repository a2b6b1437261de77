/*
 * Checks the ticket web page screen. It loads the URL given as WEBURL and titles itself from the
 * intent. When its WebViewClient reports a finished page that the screen treats as a payment
 * return, it stores a ticket in the signed-in user's record on the test backend. The ticket holds
 * the intent's movie, platform, price and show time. The second test covers callers that pass the
 * title under TITLE instead of title.
 */
package com.selratia.ui.activity.movie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 7 job 6: the ticket page loads the platform's page and records the ticket when its pay-back page loads. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void thePayBackPageRecordsTheTicketForTheSignedInUser() {
        Backend.start();
        Backend.signIn("13900700001", "secret1");
        // The page is served by the test backend, so the first load does not leave the process.
        String url = Backend.start().baseUrl() + "/movie/ticket.html?show=s2&platform=%E7%8C%AB%E7%9C%BC";
        Intent intent = new Intent(Backend.context(), WebViewActivity.class).putExtra("WEBURL", url)
                .putExtra("title", "光影国际影城(朝阳店)").putExtra("movieName", "长安夜话").putExtra("cinemaName", "光影国际影城(朝阳店)")
                .putExtra("city", "北京").putExtra("num", "1").putExtra("platform", "猫眼").putExtra("price", "33.0")
                .putExtra("showTime", "14:00-16:05");
        WebViewActivity page = open(intent);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("光影国际影城(朝阳店)", ((TextView) page.findViewById(R.id.center_title)).getText().toString());

        // Calls the client's onPageFinished directly, as if the platform's pay-back page had
        // loaded. The user's record is then looked up by the userId the app saved on disk.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://m.maoyan.com/order/buyback?orderId=9");
        JSONObject user = Backend.start().users.get(DiskUser.getString(page, "userId"));
        // Recording is asynchronous, so the test waits until the tickets array exists before
        // reading it.
        Backend.await(() -> user.getJSONArray("tickets") != null);
        JSONArray tickets = user.getJSONArray("tickets");
        assertEquals(1, tickets.size());
        assertEquals("长安夜话", tickets.getJSONObject(0).getString("movieName"));
        assertEquals("猫眼", tickets.getJSONObject(0).getString("platform"));
        assertEquals("33.0", tickets.getJSONObject(0).getString("price"));
        assertEquals("14:00-16:05", tickets.getJSONObject(0).getString("showTime"));

        // The ticket page's own URL finishing again must add nothing: after settle there is still
        // one ticket.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Backend.settle();
        assertEquals(1, tickets.size());
        // Another platform's return page adds a second ticket. The test expects the array it
        // already holds to grow to size 2.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://m.dianping.com/movie/account/myTicket?orderId=10");
        Backend.await(() -> tickets.size() == 2);
    }

    @Test
    public void callersThatSendTITLEGetTheirTitleToo() {
        // The URL only needs to be present; the test checks nothing but the title taken from
        // TITLE.
        WebViewActivity page = open(new Intent(Backend.context(), WebViewActivity.class)
                .putExtra("WEBURL", "http://127.0.0.1/protocol").putExtra("TITLE", "用户协议"));
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.center_title)).getText().toString());
    }
}
