/*
 * Builds a MultipartRequest with just a URL, the file part name "pics" and one text parameter,
 * then reads its body as UTF-8. The parameter must appear as a named part carrying its value, and
 * the whole body is the failure message.
 */
package com.app.volley.request;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** What an upload's body carries besides its file. */
@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {

    @Test
    public void paramsAreSentAsTextParts() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", "小明");
        MultipartRequest upload = new MultipartRequest("http://127.0.0.1/up", null, null, "pics", null, params, null, null);
        String body = new String(upload.getBody(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("name=\"nickName\"") && body.contains("小明"));
    }
}
