package com.app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selratia.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import apiserver.ApiServer;

/** RequestHttp through Volley into the server stand-in: accounts, tokens, uploads, refusals. */
@RunWith(RobolectricTestRunner.class)
public class RequestHttpServerTest {

    private ApiServer server;
    private Object answer;
    private VolleyError error;

    @Before
    public void pointAppAtServer() {
        server = Backend.start();
    }

    private final Response.Listener<JSONObject> ok = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            answer = response;
        }
    };
    private final Response.ErrorListener failed = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
        }
    };

    private JSONObject post(String url, HashMap<String, String> headers, String... fields) {
        answer = null;
        error = null;
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        RequestHttp.postJson(Backend.context(), this, url, headers, params, ok, failed);
        Backend.await(() -> answer != null || error != null);
        return (JSONObject) answer;
    }

    private String refusal(int status) throws Exception {
        assertNotNull(error);
        assertEquals(status, error.networkResponse.statusCode);
        return new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("msg");
    }

    @Test
    public void signUpWithTheIssuedCodeThenSignInGetsAToken() throws Exception {
        String phone = "13900000001";
        String smsid = post(ConstantUrl.SEND_AUTH_CODE_URL, new HashMap<>(), "phone", phone).getString("smsid");
        String code = server.smsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";

        post(ConstantUrl.REGISTER_URL, new HashMap<>(), "userName", phone, "password", "abc123",
                "confirm_password", "abc123", "code", wrong, "smsid", smsid);
        assertFalse(refusal(400).isEmpty());

        post(ConstantUrl.REGISTER_URL, new HashMap<>(), "userName", phone, "password", "abc123",
                "confirm_password", "abc123", "code", code, "smsid", smsid);
        assertFalse(((JSONObject) answer).getString("token").isEmpty());

        post(ConstantUrl.LOGIN_URL, new HashMap<>(), "userName", phone, "password", "wrong1");
        assertFalse(refusal(400).isEmpty());
        JSONObject user = post(ConstantUrl.LOGIN_URL, new HashMap<>(), "userName", phone, "password", "abc123")
                .getJSONObject("user");
        assertEquals(phone, user.getString("phone"));
        assertFalse(user.getString("token").isEmpty());
    }

    @Test
    public void aSignedInCallAnswers401WithoutTheTokenAndSucceedsWithIt() throws Exception {
        String token = Backend.signIn("13900000002", "abc123");
        post(ConstantUrl.PERSONAL_DATA_URL, new HashMap<>());
        refusal(401);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", token);
        assertNotNull(post(ConstantUrl.PERSONAL_DATA_URL, headers).getJSONObject("personalResult"));
    }

    @Test
    public void anUploadIsStoredAndItsUrlAnswered() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", Backend.signIn("13900000003", "abc123"));
        File picture = File.createTempFile("cover", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);

        RequestHttp.uploadMultipart(Backend.context(), this, ConstantUrl.UPLOAD_PIC_URL, headers, "pics", picture,
                new HashMap<String, String>(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer = response;
                    }
                }, failed, null);
        Backend.await(() -> answer != null || error != null);

        String url = JSON.parseObject((String) answer).getJSONObject("result").getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
