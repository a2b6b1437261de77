/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): film activities: lists, detail, comments, joining and paying, publishing and managing.
 * The activities of data.json (beginDay/endDay count days from today) have no organiser; a user's own ones live in the
 * user record's list "activities" (auditing "1" saved, "3" published). Joining places an order of type "ACTIVITY" in
 * the user's "orders" (ShopApi.addOrder): "WAIT" until paid, "FINISHED" when free; a comment goes in the user's
 * "comments" ({id, activityId, comment, date}); an activity's readCount counts its detail page being opened. Prices are
 * in hundredths of a yuan.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SalesApi {
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 86400000L;

    public static void register(ApiServer server) {
        server.route("/cinema/getSpecialActivityList.json", SalesApi::activityList);
        server.route("/cinema/getSpecialActivityDetail.json", call -> {
            JSONObject activity = activity(call, call.param("activityId"));
            activity.put("readCount", activity.getIntValue("readCount") + 1);
            return new JSONObject().fluentPut("activity", view(call, activity));
        });
        server.route("/cinema/getActivityCommentList.json", SalesApi::commentList);
        server.route("/cinema/saveActivityComment.json", SalesApi::saveComment);
        server.route("/cinema/getSpecialActivityJoinRecord.json", SalesApi::joinRecords);
        server.route("/my/activity/placeOrder.json", SalesApi::placeOrder);
        server.route("/user/center.json", SalesApi::userCenter);
        server.route("/my/saveActivity.json", SalesApi::saveActivity);
        server.route("/my/publishActivity.json", call -> new JSONObject().fluentPut("", views(call, published(call.user(), false))));
        server.route("/my/joinActivityRecord.json", SalesApi::joinedActivities);
        server.route("/my/publish/detail.json", SalesApi::publishDetail);
    }

    /** Every activity: the data file's, then the users' own. */
    static List<JSONObject> all(Call call) {
        List<JSONObject> found = new ArrayList<>(MovieApi.objects(call.server.data.getJSONArray("activities")));
        for (JSONObject user : call.server.users.values()) found.addAll(MovieApi.objects(CinemaApi.list(user, "activities")));
        return found;
    }

    static JSONObject activity(Call call, String id) {
        for (JSONObject activity : all(call)) {
            if (activity.getString("id").equals(id)) return activity;
        }
        throw new ApiServer.ApiError(400, "活动不存在");
    }

    static boolean isPublished(JSONObject activity) {
        return !activity.containsKey("auditing") || "3".equals(activity.getString("auditing"));
    }

    /** The user's own activities (only the published ones if so), newest first. */
    static List<JSONObject> published(JSONObject user, boolean publishedOnly) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject activity : MovieApi.objects(CinemaApi.list(user, "activities"))) {
            if (!publishedOnly || isPublished(activity)) found.add(0, activity);
        }
        return found;
    }

    static long beginDate(JSONObject activity) {
        if (activity.containsKey("beginDate")) return activity.getLongValue("beginDate");
        return today() + activity.getIntValue("beginDay") * DAY + 19 * 3600000L;
    }

    static long endDate(JSONObject activity) {
        if (activity.containsKey("endDate")) return activity.getLongValue("endDate");
        return today() + activity.getIntValue("endDay") * DAY + 22 * 3600000L;
    }

    static long today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The orders that joined the activity (placed and not waiting for payment), oldest first, with their users. */
    static List<JSONObject[]> joins(Call call, String activityId) {
        List<JSONObject[]> found = new ArrayList<>();
        for (JSONObject user : call.server.users.values()) {
            for (JSONObject order : MovieApi.objects(CinemaApi.list(user, "orders"))) {
                if (activityId.equals(order.getString("activityId")) && !"WAIT".equals(order.getString("status"))) {
                    found.add(new JSONObject[]{order, user});
                }
            }
        }
        found.sort(Comparator.comparingLong(join -> join[0].getLongValue("createDate")));
        return found;
    }

    static int joinedCount(Call call, String activityId) {
        int count = 0;
        for (JSONObject[] join : joins(call, activityId)) count += join[0].getIntValue("num");
        return count;
    }

    static List<JSONObject> comments(Call call, String activityId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : call.server.users.values()) {
            for (JSONObject comment : MovieApi.objects(CinemaApi.list(user, "comments"))) {
                if (activityId.equals(comment.getString("activityId"))) {
                    found.add(new JSONObject().fluentPut("id", comment.getString("id")).fluentPut("activityId", activityId)
                            .fluentPut("comment", comment.getString("comment")).fluentPut("createDate", comment.getLongValue("date"))
                            .fluentPut("commenter", new JSONObject().fluentPut("userId", user.getString("userId"))
                                    .fluentPut("nickName", user.getString("nickName")).fluentPut("headImg", call.url(user.getString("headImg")))));
                }
            }
        }
        found.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createDate")).reversed());
        return found;
    }

    /** What the screens read of an activity (SpecialActivity, SpecialActivityDetail, UserPublishActivity). */
    static JSONObject view(Call call, JSONObject activity) {
        String id = activity.getString("id");
        SimpleDateFormat day = new SimpleDateFormat("M月d日 HH:mm");
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long begin = beginDate(activity), end = endDate(activity);
        JSONObject view = (JSONObject) activity.clone();
        view.fluentPut("pics", call.url(activity.getString("pics"))).fluentPut("beginDate", begin).fluentPut("endDate", end)
                .fluentPut("dateRange", day.format(new Date(begin)) + " - " + day.format(new Date(end)))
                .fluentPut("beginDateStr", full.format(new Date(begin))).fluentPut("endDateStr", full.format(new Date(end)))
                .fluentPut("endStr", full.format(new Date(end))).fluentPut("auditing", isPublished(activity) ? "3" : activity.getString("auditing"))
                .fluentPut("typeStr", typeName(activity.getString("type"))).fluentPut("count", joinedCount(call, id))
                .fluentPut("readCount", activity.getIntValue("readCount")).fluentPut("commentCount", comments(call, id).size())
                .fluentPut("createDate", activity.containsKey("createDate") ? activity.getLongValue("createDate") : begin - 30 * DAY);
        JSONObject owner = activity.containsKey("userId") ? call.server.users.get(activity.getString("userId")) : null;
        if (owner != null) {
            view.fluentPut("nickName", owner.getString("nickName")).fluentPut("headImg", call.url(owner.getString("headImg")))
                    .fluentPut("certificate", owner.getIntValue("certificate"));
        } else {
            view.fluentPut("nickName", activity.getString("cinemaName"));
        }
        return view;
    }

    static List<JSONObject> views(Call call, List<JSONObject> activities) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject activity : activities) views.add(view(call, activity));
        return views;
    }

    static String typeName(String type) {
        switch (String.valueOf(type)) {
            case "0": return "线上活动";
            case "1": return "线下活动";
            case "2": return "点映";
            case "3": return "约吧";
            default: return "";
        }
    }

    /**
     * city, type ("2", "3" or "0,1"; none: all) -> {"activity": the city's published activities, the
     * soonest first}; the same list under "", the key the by-type screens read.
     */
    static Object activityList(Call call) {
        String city = call.param("city").replace("市", "");
        List<String> types = Arrays.asList(call.param("type").split(","));
        call.check(!city.isEmpty(), "请选择城市");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject activity : all(call)) {
            if (city.equals(activity.getString("city")) && isPublished(activity)
                    && (call.param("type").isEmpty() || types.contains(activity.getString("type")))) {
                found.add(view(call, activity));
            }
        }
        found.sort(Comparator.comparingLong(view -> view.getLongValue("beginDate")));
        return new JSONObject().fluentPut("activity", found).fluentPut("", found);
    }

    /** activityId, pageNo (from 1) -> {commentList, pageNo, pageCount}, newest first. */
    static Object commentList(Call call) {
        List<JSONObject> found = comments(call, activity(call, call.param("activityId")).getString("id"));
        int pageNo = Math.max(1, ShopApi.parseInt(call.param("pageNo"), 1));
        return new JSONObject().fluentPut("pageNo", pageNo).fluentPut("pageCount", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE)
                .fluentPut("commentList", found.subList(Math.min(found.size(), (pageNo - 1) * PAGE_SIZE), Math.min(found.size(), pageNo * PAGE_SIZE)));
    }

    /** activityId, comment -> result.msg. */
    static Object saveComment(Call call) {
        JSONObject user = call.user();
        String id = activity(call, call.param("activityId")).getString("id");
        String text = call.param("comment").trim();
        call.check(!text.isEmpty(), "评论内容不能为空");
        CinemaApi.list(user, "comments").add(new JSONObject().fluentPut("id", AccountApi.newId()).fluentPut("activityId", id)
                .fluentPut("comment", text).fluentPut("date", System.currentTimeMillis()));
        return ApiServer.result("评论成功");
    }

    /** activityId -> {recordList: JoinRecord}; the phone numbers only for the organiser. */
    static Object joinRecords(Call call) {
        JSONObject activity = activity(call, call.param("activityId"));
        JSONObject caller = call.userOrNull();
        boolean organiser = caller != null && caller.getString("userId").equals(activity.getString("userId"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONArray records = new JSONArray();
        for (JSONObject[] join : joins(call, activity.getString("id"))) {
            records.add(new JSONObject().fluentPut("userId", join[1].getString("userId")).fluentPut("nickName", join[1].getString("nickName"))
                    .fluentPut("headImg", call.url(join[1].getString("headImg"))).fluentPut("certificate", join[1].getIntValue("certificate"))
                    .fluentPut("recordDate", format.format(new Date(join[0].getLongValue("createDate"))))
                    .fluentPut("status", join[0].getString("status")).fluentPut("phone", organiser ? join[0].getString("phone") : null));
        }
        return new JSONObject().fluentPut("recordList", records);
    }

    /**
     * activityId, num, payType: joins a published activity that has not ended, within its limit per order and its free
     * places. A paid one waits for payment and is answered with what the Alipay payment needs; a free one joins at once.
     */
    static Object placeOrder(Call call) {
        JSONObject user = call.user();
        JSONObject activity = activity(call, call.param("activityId"));
        call.check(isPublished(activity), "活动未发布");
        call.check(endDate(activity) > System.currentTimeMillis(), "活动已结束");
        int num = ShopApi.parseInt(call.param("num"), 0);
        int limit = activity.getIntValue("limitCount");
        call.check(num > 0, "请输入购买数量");
        call.check(limit <= 0 || num <= limit, "每人限购" + limit + "张");
        call.check(activity.getIntValue("totalCount") - joinedCount(call, activity.getString("id")) >= num, "名额不足");
        long unitMoney = activity.getLongValue("price");
        boolean free = unitMoney <= 0;
        call.check(free == "free".equals(call.param("payType")), "支付方式错误");
        JSONObject view = view(call, activity);
        JSONObject order = new JSONObject().fluentPut("type", "ACTIVITY").fluentPut("activityId", activity.getString("id"))
                .fluentPut("title", activity.getString("title")).fluentPut("productName", activity.getString("title"))
                .fluentPut("summary", view.getString("dateRange")).fluentPut("cinemaName", activity.getString("cinemaName"))
                .fluentPut("cinemaAddress", activity.getString("address")).fluentPut("phone", user.getString("phone"))
                .fluentPut("num", num).fluentPut("unitMoney", unitMoney).fluentPut("originalMoney", unitMoney * num)
                .fluentPut("payMoney", unitMoney * num).fluentPut("payChannel", call.param("payType"))
                .fluentPut("status", free ? "FINISHED" : "WAIT");
        ShopApi.addOrder(user, order);
        return free ? ApiServer.result("报名成功") : ShopApi.payAnswer(order).fluentPutAll(ApiServer.result("订单已生成"));
    }

    /** userId -> the user's nickName, headImg, certificate, ticketCount (activity orders joined) and published activityList. */
    static Object userCenter(Call call) {
        JSONObject user = call.server.users.get(call.param("userId"));
        call.check(user != null, "用户不存在");
        int tickets = 0;
        for (JSONObject order : MovieApi.objects(CinemaApi.list(user, "orders"))) {
            if ("ACTIVITY".equals(order.getString("type")) && !"WAIT".equals(order.getString("status"))) tickets += order.getIntValue("num");
        }
        return new JSONObject().fluentPut("userId", user.getString("userId")).fluentPut("nickName", user.getString("nickName"))
                .fluentPut("headImg", call.url(user.getString("headImg"))).fluentPut("certificate", user.getIntValue("certificate"))
                .fluentPut("ticketCount", tickets).fluentPut("activityList", views(call, published(user, true)));
    }

    static long parseDate(Call call, String name, String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // the next pattern
            }
        }
        throw new ApiServer.ApiError(400, "请填写活动" + name + "时间");
    }

    /**
     * title, type ("2" screening, "3" meet-up), pics (an uploaded fid, or the stored picture), beginDate, endDate
     * ("yyyy-MM-dd[ HH:mm]"), city, address, content, totalCount, price (yuan), auditing ("3" publishes), id (the
     * user's activity to change, else a new one) -> {error: 0, result: {id}}.
     */
    static Object saveActivity(Call call) {
        JSONObject user = call.user();
        call.check(!call.param("title").trim().isEmpty(), "请填写活动标题");
        call.check("2".equals(call.param("type")) || "3".equals(call.param("type")), "活动类型错误");
        call.check(!call.param("pics").isEmpty() && !"null".equals(call.param("pics")), "请上传图片");
        long begin = parseDate(call, "开始", call.param("beginDate")), end = parseDate(call, "结束", call.param("endDate"));
        call.check(end >= begin, "结束时间要大于开始时间");
        call.check(!call.param("city").trim().isEmpty() && !call.param("address").trim().isEmpty(), "请填写活动地址");
        call.check(!call.param("content").trim().isEmpty(), "请填写活动内容");
        int total = ShopApi.parseInt(call.param("totalCount"), 0);
        call.check(total > 0, "请填写活动最大人数");
        double price;
        try {
            price = Double.parseDouble(call.param("price"));
        } catch (NumberFormatException e) {
            price = -1;
        }
        call.check(price >= 0, "请填写活动参与费用");
        JSONObject activity = null;
        for (JSONObject own : MovieApi.objects(CinemaApi.list(user, "activities"))) {
            if (own.getString("id").equals(call.param("id"))) activity = own;
        }
        call.check(activity != null || call.param("id").isEmpty(), "活动不存在");
        if (activity == null) {
            activity = new JSONObject().fluentPut("id", AccountApi.newId()).fluentPut("userId", user.getString("userId"))
                    .fluentPut("createDate", System.currentTimeMillis()).fluentPut("status", "1");
            CinemaApi.list(user, "activities").add(activity);
        }
        String pics = call.param("pics");
        for (String key : new String[]{"title", "type", "city", "address", "content"}) activity.put(key, call.param(key).trim());
        activity.fluentPut("pics", pics.startsWith("http") ? pics.replaceAll("^https?://[^/]+", "") : "/image/" + pics + ".jpg")
                .fluentPut("beginDate", begin).fluentPut("endDate", end).fluentPut("totalCount", total)
                .fluentPut("price", Math.round(price * 100)).fluentPut("auditing", call.params.getOrDefault("auditing", "1"));
        return new JSONObject().fluentPut("error", 0).fluentPut("result", new JSONObject().fluentPut("id", activity.getString("id")));
    }

    /** -> {"": the activities the user joined, the latest join first}. */
    static Object joinedActivities(Call call) {
        JSONObject user = call.user();
        List<JSONObject> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<JSONObject> orders = MovieApi.objects(CinemaApi.list(user, "orders"));
        for (int i = orders.size() - 1; i >= 0; i--) {
            String id = orders.get(i).getString("activityId");
            if (id != null && !"WAIT".equals(orders.get(i).getString("status")) && !ids.contains(id)) {
                ids.add(id);
                found.add(view(call, activity(call, id)));
            }
        }
        return new JSONObject().fluentPut("", found);
    }

    /** activityId -> {"activity": its figures}, for its organiser or one who joined it. */
    static Object publishDetail(Call call) {
        JSONObject user = call.user();
        JSONObject activity = activity(call, call.param("activityId"));
        boolean joined = false;
        for (JSONObject[] join : joins(call, activity.getString("id"))) joined |= join[1] == user;
        call.check(joined || user.getString("userId").equals(activity.getString("userId")), "无权查看该活动");
        return new JSONObject().fluentPut("activity", view(call, activity));
    }
}
