/*
 * Runs a local HTTP server and points the stored base URL at it, so with BuildConfig.DEBUG set
 * RequestHttp sends there. The handler keeps the last exchange and body and answers {} so the ok
 * listener fires. Each test waits on done, then reads method, path, query, headers or form body.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.BuildConfig;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** What RequestHttp puts on the wire: the debug base swap, the query and form fields, the headers. */
@RunWith(RobolectricTestRunner.class)
public class RequestHttpTest {

    private HttpServer capture;
    private HttpExchange seen;
    private String body;
    /**
     * Set by either listener, so a test waits for the call to end whether it succeeded or failed.
     */
    private boolean done;

    @Before
    public void startCapture() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the base URL.
        capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen = exchange;
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        capture.start();
        // The debug flag and the stored URL together make RequestHttp replace the real base with
        // the capture server; both are set before every test.
        BuildConfig.DEBUG = true;
        DiskUser.putString(Backend.context(), "URL", "http://127.0.0.1:" + capture.getAddress().getPort());
    }

    @After
    public void stopCapture() {
        capture.stop(0);
    }

    private final Response.Listener<JSONObject> ok = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            done = true;
        }
    };
    private final Response.ErrorListener failed = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            done = true;
        }
    };

    /**
     * Returns the URL-decoded value of the first pair whose key matches, e.g. password=a%26b%3Dc
     * gives a&b=c, or null when the key is absent; the limit of 2 keeps any further = inside the
     * value.
     */
    private static String decoded(String form, String key) throws Exception {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    @Test
    public void getSwapsTheBaseAndSendsParamsInTheQueryWithTheCommonHeaders() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", "北京 朝阳");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "t1");
        RequestHttp.getJsonWithHeaders(Backend.context(), this, ConstantUrl.MOVIE_LIST_URL, headers, params, ok, failed);
        Backend.await(() -> done);

        assertEquals("GET", seen.getRequestMethod());
        assertEquals("/movie/movieList.json", seen.getRequestURI().getPath());
        // A space and non-ASCII text survive the round trip through the query string.
        assertEquals("北京 朝阳", decoded(seen.getRequestURI().getRawQuery(), "city"));
        assertEquals("t1", seen.getRequestHeaders().getFirst("token"));
        assertEquals("Android", seen.getRequestHeaders().getFirst("PLATFORM"));
        // PLATFORM and VERSIONNAME are added alongside the caller's own token header.
        assertEquals("1.0", seen.getRequestHeaders().getFirst("VERSIONNAME"));
    }

    @Test
    public void postSendsFormFieldsInTheBody() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", "13800000000");
        // The & and = in the password must be encoded, or the body would split into the wrong
        // pairs.
        params.put("password", "a&b=c");
        RequestHttp.postJson(Backend.context(), this, ConstantUrl.LOGIN_URL, new HashMap<String, String>(), params, ok, failed);
        Backend.await(() -> done);
        assertEquals("POST", seen.getRequestMethod());
        assertEquals("a&b=c", decoded(body, "password"));
        assertTrue(seen.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void aQueryInTheUrlIsKeptOnceBeforeTheParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "2");
        RequestHttp.getJsonWithHeaders(Backend.context(), this, ConstantUrl.ADDRESS_DETAIL_URL + "?default=1",
                new HashMap<String, String>(), params, ok, failed);
        Backend.await(() -> done);
        // The URL's own query stays first and the params follow after a single &, with no second
        // ?.
        assertEquals("default=1&pageNo=2", seen.getRequestURI().getRawQuery());
    }

    @Test
    public void loadImageBeforeInitCreatesTheQueueAndFetches() {
        // With the queue cleared, loadImage must create one itself before fetching the image path.
        RequestHttp.requestQueue = null;
        RequestHttp.loadImage(Backend.context(), this, ConstantUrl.SERVER_HOST + "/image/a.jpg", null, null, null);
        Backend.await(() -> seen != null);
        assertEquals("/image/a.jpg", seen.getRequestURI().getPath());
    }
}
