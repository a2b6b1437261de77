/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): the me tab: follows, messages, tags, feedback, settings, update.
 * Follows are the user record's "cinemas" and "movies" lists that CinemaApi's follow call keeps; messages,
 * tags and feedback are the record's "messages", "tags" and "advices" lists.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static apiserver.CinemaApi.list;

public class MyApi {
    static final int PAGE_SIZE = 5;

    public static void register(ApiServer server) {
        server.route("/my/getCollects.json", MyApi::collects);
        server.route("/my/message/list.json", MyApi::messageList);
        server.route("/my/message/read.json", MyApi::messageRead);
        server.route("/my/message/count.json", call -> new JSONObject().fluentPut("count",
                AccountApi.count(withMessages(call, call.user()), "messages", "status", "0")));
        server.route("/my/message/page/", MyApi::messagePage);
        server.route("/my/userTags.json", call -> new JSONObject().fluentPut("userTag",
                new JSONObject().fluentPut("tag", list(call.user(), "tags"))));
        server.route("/sys/userTagSet.json", MyApi::setTags);
        server.route("/my/adviceList.json", call -> new JSONObject().fluentPut("adviceList", list(call.user(), "advices")));
        server.route("/my/advice.json", MyApi::advice);
        server.route("/sys/update.json", MyApi::update);
        server.route("/download/", MyApi::download);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Followed cinemas and films: {"cinemaList": [UserCinemas], "movieList": [InterestMovie]} from the data file. */
    static Object collects(Call call) {
        JSONObject user = call.user();
        JSONArray cinemas = new JSONArray();
        for (Object id : list(user, "cinemas")) {
            JSONObject cinema = CinemaApi.cinema(call, (String) id);
            cinemas.add(new JSONObject().fluentPut("id", id).fluentPut("cinemaName", cinema.get("cinemaName"))
                    .fluentPut("rate", cinema.getString("rate")).fluentPut("address", cinema.get("address")));
        }
        JSONArray movies = new JSONArray();
        for (Object code : list(user, "movies")) {
            JSONObject film = CinemaApi.film(call, (String) code);
            movies.add(new JSONObject().fluentPut("id", code).fluentPut("code", code).fluentPut("name", film.get("name"))
                    .fluentPut("titlePic", call.url(film.getString("titlePic"))).fluentPut("status", film.get("status"))
                    .fluentPut("showTime", film.get("showTime")));
        }
        return new JSONObject().fluentPut("cinemaList", cinemas).fluentPut("movieList", movies);
    }

    /**
     * The user's messages, made on first use from the server's state: a welcome to the user, one for each coming
     * film and one for each activity in the data file; each links to its page on this server.
     */
    static JSONObject withMessages(Call call, JSONObject user) {
        if (user.containsKey("messages")) return user;
        JSONArray messages = list(user, "messages");
        messages.add(message(call, user, "0", "欢迎加入", user.getString("nickName") + "，欢迎使用影比价！"));
        for (JSONObject film : MovieApi.objects(call.server.data.getJSONArray("films"))) {
            if ("not".equals(film.getString("status"))) messages.add(message(call, user, "2", "即将上映：" + film.getString("name"),
                    film.getString("showTime") + " 上映，" + film.getString("phrase")).fluentPut("movieCode", film.get("code")));
        }
        for (JSONObject activity : MovieApi.objects(call.server.data.getJSONArray("activities"))) {
            messages.add(message(call, user, "1", activity.getString("title"), activity.getString("cinemaName") + "："
                    + activity.getString("content")).fluentPut("cinemaInfoId", activity.get("cinemaInfoId")));
        }
        return user;
    }

    static JSONObject message(Call call, JSONObject user, String type, String title, String content) {
        String id = AccountApi.newId();
        return new JSONObject().fluentPut("id", id).fluentPut("userId", user.get("userId")).fluentPut("type", type)
                .fluentPut("title", title).fluentPut("content", content).fluentPut("sender", "影比价")
                .fluentPut("sendTimeStr", now()).fluentPut("status", "0").fluentPut("url", call.url("/my/message/page/" + id));
    }

    /** pageNo (from 1) -> {"messageList": that page, "pageNo", "pageCount"}. */
    static Object messageList(Call call) {
        JSONArray messages = list(withMessages(call, call.user()), "messages");
        int pageNo = Math.max(1, Integer.parseInt(call.params.getOrDefault("pageNo", "1")));
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(messages.size(), pageNo * PAGE_SIZE); i++) {
            page.add(messages.get(i));
        }
        return new JSONObject().fluentPut("messageList", page).fluentPut("pageNo", pageNo)
                .fluentPut("pageCount", (messages.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** messageId -> that message read; without it every message is read. */
    static Object messageRead(Call call) {
        String id = call.param("messageId");
        boolean found = false;
        for (JSONObject message : MovieApi.objects(list(withMessages(call, call.user()), "messages"))) {
            if (id.isEmpty() || id.equals(message.getString("id"))) {
                message.put("status", "1");
                found = true;
            }
        }
        call.check(found, "消息不存在");
        return ApiServer.result("已读");
    }

    /** A message's page, shown in the app's web view. */
    static Object messagePage(Call call) {
        String id = call.path.substring("/my/message/page/".length());
        for (JSONObject user : call.server.users.values()) {
            for (JSONObject message : MovieApi.objects(user.getJSONArray("messages"))) {
                if (id.equals(message.getString("id"))) {
                    String html = "<html><body><h3>" + message.getString("title") + "</h3><p>" + message.getString("content")
                            + "</p><p>" + message.getString("sendTimeStr") + "</p></body></html>";
                    return new ApiServer.Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        throw new ApiServer.ApiError(404, "消息不存在");
    }

    /** tag: the chosen tags joined by "," -> kept as the user's tags. */
    static Object setTags(Call call) {
        JSONObject user = call.user();
        JSONArray tags = new JSONArray();
        for (String tag : call.param("tag").split(",")) {
            if (!tag.trim().isEmpty()) tags.add(tag.trim());
        }
        user.put("tags", tags);
        return ApiServer.result("保存成功");
    }

    /** content -> kept in the user's thread and answered as "appAdvice"; an empty one is refused. */
    static Object advice(Call call) {
        JSONObject user = call.user();
        String content = call.param("content").trim();
        call.check(!content.isEmpty(), "请输入意见内容");
        JSONObject advice = new JSONObject().fluentPut("id", AccountApi.newId()).fluentPut("userId", user.get("userId"))
                .fluentPut("content", content).fluentPut("dateStr", now());
        list(user, "advices").add(advice);
        return ApiServer.result("提交成功，感谢您的意见").fluentPut("appAdvice", advice);
    }

    /** version (the app's version code) -> {"version": {version, desc, url}} when the data file's app is newer, else {}. */
    static Object update(Call call) {
        JSONObject app = call.server.data.getJSONObject("app");
        int latest = app.getIntValue("version");
        if (Integer.parseInt(call.params.getOrDefault("version", "0")) >= latest) return new JSONObject();
        return new JSONObject().fluentPut("version", new JSONObject().fluentPut("version", latest)
                .fluentPut("desc", app.getString("desc")).fluentPut("url", call.url("/download/app-" + latest + ".apk")));
    }

    /** /download/app-N.apk: the package of version N (the data file's app only), a zip naming its version. */
    static Object download(Call call) throws IOException {
        JSONObject app = call.server.data.getJSONObject("app");
        String name = "app-" + app.getIntValue("version") + ".apk";
        if (!call.path.equals("/download/" + name)) throw new ApiServer.ApiError(404, "文件不存在");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write((app.getString("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            // Stand-in payload big enough (64 KB, incompressible) for the app's progress reports every 20 KB.
            byte[] payload = new byte[64 << 10];
            new Random(app.getIntValue("version")).nextBytes(payload);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(payload);
        }
        return new ApiServer.Blob("application/vnd.android.package-archive", bytes.toByteArray());
    }
}
