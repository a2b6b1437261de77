/*
 * start brings up an ApiServer for the current Robolectric application and points the app at it.
 * post sends form fields to that server over HTTP, and signIn registers a user through post and
 * stores the sign-in on the app. await and settle run the main looper while answers arrive on
 * other threads. Every post goes through start, so the server exists before signIn asks it for an
 * SMS code.
 */
package com.selratia;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.BuildConfig;
import com.app.utils.DiskUser;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Test support: the server stand-in on this machine, the app pointed at it through its own debug
 * "URL" setting, waiting for answers, and a signed-in user.
 */
public final class Backend {

    /** The server's certified account with points, there from its start (stubs/apiserver/data.json "users"). */
    public static final String CERTIFIED_PHONE = "13800000000";
    public static final String CERTIFIED_PASSWORD = "movie2016";

    /**
     * One server per application, kept together with the application it was started for.
     */
    private static ApiServer server;
    private static Context serverApp;

    /**
     * Starts a fresh server for each test (each test is a fresh app), turns debug mode on and sets
     * the app's "URL" setting to it.
     */
    public static ApiServer start() {
        // Robolectric gives each test a new application object, so a changed context means a new
        // test: the old server is stopped and replaced, while calls within one test reuse it.
        if (server == null || serverApp != context()) {
            if (server != null) {
                server.stop();
            }
            server = ApiServer.start();
            serverApp = context();
        }
        // Both are written on every call, not only when the server is new, so anything that
        // changed them is pointed back at the running server.
        BuildConfig.DEBUG = true;
        DiskUser.putString(context(), "URL", server.baseUrl());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until done holds (the server's answers arrive on Volley's threads); its
     * clock moves on as it waits, so layout frames and delayed posts run.
     */
    public static void await(BooleanSupplier done) {
        // The 15-second deadline is real time. Each turn advances the main looper's clock by 10 ms
        // and runs what falls due, then sleeps 10 ms so the network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever was posted as the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** Lets pending answers arrive for a while, for checks that nothing more happens. */
    public static void settle() {
        // Unlike await, this does not move the looper's clock forward; for half a second of real
        // time it only runs what is already due.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs form fields to the server as the app does and returns the answer. */
    public static JSONObject post(String path, String token, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields come as name, value pairs, and only values are URL-encoded. A trailing name
            // without a value is dropped. For ("phone", "1 2") the body is phone=1+2.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(start().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above are read from the error stream, so a failing answer still
            // parses as JSON.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JSON.parseObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, in the network or in parsing, fails the test.
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up on the server and keeps the sign-in on the app as the sign-in screen does. */
    public static String signIn(String phone, String password) {
        // register needs both the smsid from this answer and the code the server recorded for that
        // phone.
        String smsid = post("/user/sendAuthCode.json", null, "phone", phone).getString("smsid");
        JSONObject user = post("/user/register.json", null, "userName", phone, "password", password,
                "confirm_password", password, "code", server.smsCode(phone), "smsid", smsid);
        // The stored values come from the register answer, except the phone, which is the one
        // passed in.
        DiskUser.setLoggedIn(context(), true);
        DiskUser.putString(context(), "token", user.getString("token"));
        DiskUser.putString(context(), "userId", user.getString("userId"));
        DiskUser.putString(context(), "nickName", user.getString("nickName"));
        DiskUser.putString(context(), "phone", phone);
        return user.getString("token");
    }
}
