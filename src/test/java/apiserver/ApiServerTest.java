package apiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the stand-in server over HTTP in the forms RequestHttp sends: form POST, query GET, multipart. */
public class ApiServerTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    static byte[] send(int status, String url, String token, String type, byte[] body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url.startsWith("/") ? server.baseUrl() + url : url).openConnection();
        if (token != null) con.setRequestProperty("token", token);
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", type);
            con.getOutputStream().write(body);
        }
        assertEquals(status, con.getResponseCode());
        try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    static JSONObject post(int status, String path, String token, String... pairs) throws IOException {
        byte[] body = form(pairs).getBytes(StandardCharsets.UTF_8);
        return JSON.parseObject(new String(send(status, path, token, "application/x-www-form-urlencoded; charset=UTF-8", body), StandardCharsets.UTF_8));
    }

    static JSONObject get(int status, String path, String token, String... pairs) throws IOException {
        return JSON.parseObject(new String(send(status, path + "?" + form(pairs), token, null, null), StandardCharsets.UTF_8));
    }

    @Test
    public void signUpSignInAndSignedInCalls() throws IOException {
        String phone = "13800138000";
        String smsid = post(200, "/user/sendAuthCode.json", null, "phone", phone).getString("smsid");
        String code = server.smsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        JSONObject refused = post(400, "/user/register.json", null, "userName", phone, "password", "abc123",
                "confirm_password", "abc123", "code", wrong, "smsid", smsid);
        assertFalse(refused.getString("msg").isEmpty());
        post(200, "/user/register.json", null, "userName", phone, "password", "abc123",
                "confirm_password", "abc123", "code", code, "smsid", smsid).getString("token");
        assertFalse(post(400, "/user/login.json", null, "userName", phone, "password", "wrong1").getString("msg").isEmpty());
        String token = post(200, "/user/login.json", null, "userName", phone, "password", "abc123")
                .getJSONObject("user").getString("token");

        get(401, "/my/personalData.json", null);
        get(200, "/my/personalData.json", token).getJSONObject("personalResult");
        // Chinese text with a space in a GET query, token as a param as older screens send it.
        get(200, "/my/userInfoModify.json", null, "token", token, "nickName", "影迷 小王");
        assertEquals("影迷 小王", post(200, "/user/login.json", null, "userName", phone, "password", "abc123")
                .getJSONObject("user").getString("nickName"));

        // Built as com.app.volley.request.MultipartRequest builds it.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff, '\r', '\n'};
        HttpEntity entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addBinaryBody("pics", picture, ContentType.create("image/png"), "cover.png").build();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        JSONObject upload = JSON.parseObject(new String(send(200, "/my/upPicFile.json", token,
                entity.getContentType().getValue(), body.toByteArray()), StandardCharsets.UTF_8));
        assertEquals(0, upload.getIntValue("error"));
        assertArrayEquals(picture, send(200, upload.getJSONObject("result").getString("url"), null, null, null));
    }
}
