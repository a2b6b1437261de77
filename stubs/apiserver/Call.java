/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): one request, read the way
 * com.app.http.RequestHttp sends it. Params come from the query string, a form body or the text
 * parts of a multipart body; file parts go to files. The query is decoded once as form encoding:
 * RequestHttp.appendParams URL-encodes each value, Uri.Builder encodes it again and getQuery()
 * takes that second layer off, so the wire carries plain form encoding ("+" for a space).
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Call {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    public final ApiServer server;
    public final HttpExchange exchange;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    /** File parts of a multipart body by part name. */
    public final Map<String, ApiServer.Blob> files = new HashMap<>();

    Call(ApiServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        readForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        } else if (body.length > 0) {
            readForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void readForm(String form) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** httpmime's MultipartEntity (browser-compatible mode): text parts and file parts. */
    private void readMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            byte[] content = part.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher type = TYPE.matcher(head);
            if (FILENAME.matcher(head).find()) {
                files.put(name.group(1), new ApiServer.Blob(type.find() ? type.group(1).trim() : "application/octet-stream", content));
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** The param's value, "" when absent. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** Refuses the call with 400 and {"msg": msg} unless ok. */
    public void check(boolean ok, String msg) {
        if (!ok) throw new ApiServer.ApiError(400, msg);
    }

    /** The signed-in user: token from the "token" header, else a "token" param; null if none is valid. */
    public JSONObject userOrNull() {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) token = param("token");
        String userId = server.tokens.get(token);
        return userId == null ? null : server.users.get(userId);
    }

    /** The signed-in user; answers 401 without a valid token. */
    public JSONObject user() {
        JSONObject user = userOrNull();
        if (user == null) throw new ApiServer.ApiError(401, "请先登录");
        return user;
    }

    /** A server path ("/image/x.jpg") as a full URL on the host the caller used; other values as they are. */
    public String url(String path) {
        if (path == null || !path.startsWith("/")) return path;
        String host = exchange.getRequestHeaders().getFirst("Host");
        return (host == null ? server.baseUrl() : "http://" + host) + path;
    }
}
