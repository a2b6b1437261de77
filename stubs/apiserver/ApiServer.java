/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl, https://api.movieapp.example),
 * which can't be had here. Runs on the JDK's HTTP server on a free loopback port; the app reaches it
 * through the debug "URL" setting. Routes are ConstantUrl's paths; each area registers its own
 * (AccountApi.register(this), ...). State lives in memory; the fixed data comes from data.json.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** Answers one call: a JSON value (JSONObject, Map, ...) or a Blob sent as is. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A file: its content type and bytes. */
    public record Blob(String type, byte[] bytes) {
    }

    /** A refusal: answered with this status and the body {"msg": message}. */
    public static class ApiError extends RuntimeException {
        public final int status;

        public ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** The fixed data: cities with regions, cinemas, films, shows, activities, products, the accounts there from the start. */
    public final JSONObject data = loadData();
    /** userId -> user record (fields as in com.selratia.data.entity.User, plus lists areas keep); data.json's "users" first. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** token -> userId of every token handed out. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** smsid -> issued code {phone, code, kind}; lastSms: phone -> its latest smsid. */
    public final Map<String, JSONObject> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, String> lastSms = new ConcurrentHashMap<>();
    /** Stored files by name, served at /image/<name>. */
    public final Map<String, Blob> files = new ConcurrentHashMap<>();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        route("/image/", call -> {
            Blob file = files.get(call.path.substring("/image/".length()));
            if (file == null) throw new ApiError(404, "文件不存在");
            return file;
        });
        for (Object user : data.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("userId"), (JSONObject) user);
        }
        AccountApi.register(this);
        MovieApi.register(this);
        CinemaApi.register(this);
        SalesApi.register(this);
        ShopApi.register(this);
        MyApi.register(this);
    }

    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves path (e.g. "/user/login.json"); a path ending in "/" serves every path right under it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The last SMS code issued for phone (no SMS is sent), or null. */
    public String smsCode(String phone) {
        JSONObject sms = smsCodes.get(lastSms.getOrDefault(phone, ""));
        return sms == null ? null : sms.getString("code");
    }

    /** The answer {"result": {"msg": msg}} that the screens show after a change. */
    public static JSONObject result(String msg) {
        return new JSONObject().fluentPut("result", new JSONObject().fluentPut("msg", msg));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = new Call(this, exchange);
            Handler handler = routes.get(call.path);
            if (handler == null) handler = routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1));
            if (handler == null) throw new ApiError(404, "没有这个接口: " + call.path);
            answer = handler.handle(call);
        } catch (ApiError e) {
            status = e.status;
            answer = new JSONObject().fluentPut("msg", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject().fluentPut("msg", String.valueOf(e));
        }
        byte[] body;
        if (answer instanceof Blob file) {
            body = file.bytes();
            exchange.getResponseHeaders().set("Content-Type", file.type());
        } else {
            body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // Android's HttpURLConnection fails on a 401 without a challenge, losing the status.
        if (status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Token");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Reads stubs/apiserver/data.json under the working (project) dir, else apiserver/data.json on the class path. */
    private static JSONObject loadData() {
        try {
            Path file = Paths.get("stubs", "apiserver", "data.json");
            if (Files.exists(file)) return JSON.parseObject(Files.readString(file));
            try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
                if (in == null) throw new FileNotFoundException(file.toAbsolutePath() + " (run from the project dir)");
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone: prints its base URL (for the app's "URL" setting) and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }
}
