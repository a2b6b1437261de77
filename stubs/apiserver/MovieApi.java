/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): price comparison, films, places and tickets (movie tab, city, search).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MovieApi {
    private static final int PAGE_SIZE = 10;
    /** The day's time ranges the shows are grouped in: 09:00-12:00, 12:00-15:00, ... */
    private static final String[] RANGE_BOUNDS = {"09:00", "12:00", "15:00", "18:00", "21:00", "24:00"};

    public static void register(ApiServer server) {
        server.route("/movie/movieList.json", MovieApi::movieList);
        server.route("/cinema/getCityCinemaList.json", MovieApi::cityCinemaList);
        server.route("/movie/nearestCinemaList.json", MovieApi::nearestCinemaList);
        server.route("/movie/cheapestCinemaPlatform.json", MovieApi::cheapestCinemaPlatform);
        server.route("/movie/ticket.html", MovieApi::ticketPage);
        server.route("/user/record.json", MovieApi::ticketRecord);
    }

    /** Films by "status" and/or name "keyword", page "pageNo" (from 1): {movieList, pageNo, pageCount}. */
    static Object movieList(Call call) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject film : objects(call.server.data.getJSONArray("films"))) {
            if (!call.param("status").isEmpty() && !call.param("status").equals(film.getString("status"))) continue;
            if (!film.getString("name").contains(call.param("keyword").trim())) continue;
            found.add(film);
        }
        int pageNo = call.param("pageNo").isEmpty() ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageCount = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
            JSONObject film = (JSONObject) found.get(i).clone();
            film.put("titlePic", call.url(film.getString("titlePic")));
            page.add(film);
        }
        return new JSONObject().fluentPut("movieList", page).fluentPut("pageNo", pageNo).fluentPut("pageCount", pageCount);
    }

    /** The regions of "city" with the names of their cinemas: {regionList: [{region, cinemaList}]}. */
    static Object cityCinemaList(Call call) {
        JSONArray regions = new JSONArray();
        JSONObject city = city(call.server, call.param("city"));
        for (JSONObject region : city == null ? new ArrayList<JSONObject>() : objects(city.getJSONArray("regions"))) {
            JSONArray names = new JSONArray();
            for (JSONObject cinema : cinemas(call.server, city.getString("cityName"))) {
                if (region.getString("region").equals(cinema.getString("region"))) names.add(cinema.getString("cinemaName"));
            }
            if (!names.isEmpty()) regions.add(new JSONObject().fluentPut("region", region.getString("region")).fluentPut("cinemaList", names));
        }
        return new JSONObject().fluentPut("regionList", regions);
    }

    /**
     * The shows of film "movieName" on "day" (0 today, 1 tomorrow) in the cinemas of "city" (only
     * "cinemaName" when given), nearest cinema first (from the city's centre: the point the app sends
     * arrives under a blank name), each cinema's shows per time range with one row per platform,
     * cheapest first: {city, timeRange: [TimeRange], cinemaList: [{cinemaName, range, showList}]}.
     */
    static Object nearestCinemaList(Call call) {
        int day = call.param("day").isEmpty() ? 0 : Integer.parseInt(call.param("day"));
        JSONObject city = city(call.server, call.param("city"));
        JSONArray cinemaList = new JSONArray();
        for (JSONObject cinema : nearest(call, city)) {
            JSONObject showList = new JSONObject(true);
            for (int r = 0; r + 1 < RANGE_BOUNDS.length; r++) {
                JSONArray rows = new JSONArray();
                for (JSONObject show : shows(call, cinema, day)) {
                    if (rangeOf(show) != r) continue;
                    for (JSONObject price : cheapestFirst(show)) rows.add(row(call, cinema, show, price));
                }
                showList.put(RANGE_BOUNDS[r] + "-" + RANGE_BOUNDS[r + 1], rows);
            }
            cinemaList.add(new JSONObject().fluentPut("cinemaName", cinema.getString("cinemaName"))
                    .fluentPut("range", cinema.getDoubleValue("range")).fluentPut("showList", showList));
        }
        JSONArray timeRange = new JSONArray();
        long midnight = LocalDate.now().plusDays(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int r = 0; r + 1 < RANGE_BOUNDS.length; r++) {
            timeRange.add(new JSONObject().fluentPut("beginStr", RANGE_BOUNDS[r]).fluentPut("endStr", RANGE_BOUNDS[r + 1])
                    .fluentPut("begin", midnight + minutes(RANGE_BOUNDS[r]) * 60000L)
                    .fluentPut("end", midnight + minutes(RANGE_BOUNDS[r + 1]) * 60000L));
        }
        return new JSONObject().fluentPut("city", call.param("city")).fluentPut("timeRange", timeRange).fluentPut("cinemaList", cinemaList);
    }

    /** Today, per time range, the cheapest platform of film "movieName" in "city" (or "cinemaName"): {cinemaList: [{time, platformShow}]}. */
    static Object cheapestCinemaPlatform(Call call) {
        JSONArray list = new JSONArray();
        List<JSONObject> cinemas = nearest(call, city(call.server, call.param("city")));
        for (int r = 0; r + 1 < RANGE_BOUNDS.length; r++) {
            JSONObject best = null;
            for (JSONObject cinema : cinemas) {
                for (JSONObject show : shows(call, cinema, 0)) {
                    JSONObject price = rangeOf(show) == r ? cheapestFirst(show).get(0) : null;
                    if (price != null && (best == null || price.getDoubleValue("price") < best.getDoubleValue("price"))) {
                        best = row(call, cinema, show, price).fluentPut("cinemaInfoId", cinema.getString("id"))
                                .fluentPut("cinemaName", cinema.getString("cinemaName")).fluentPut("range", cinema.getDoubleValue("range"));
                    }
                }
            }
            if (best != null) list.add(new JSONObject().fluentPut("time", RANGE_BOUNDS[r] + "-" + RANGE_BOUNDS[r + 1]).fluentPut("platformShow", best));
        }
        return new JSONObject().fluentPut("cinemaList", list);
    }

    /** The page a price row links to, standing for the platform's ticket page of show "show". */
    static Object ticketPage(Call call) {
        JSONObject show = null;
        for (JSONObject s : objects(call.server.data.getJSONArray("shows"))) if (s.getString("id").equals(call.param("show"))) show = s;
        if (show == null) throw new ApiServer.ApiError(404, "没有这个场次");
        String html = "<html><body><h3>" + call.param("platform") + "</h3><p>" + show.getString("start") + " "
                + show.getString("theaterName") + "</p></body></html>";
        return new ApiServer.Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps a ticket bought on a platform's page in the signed-in user's "tickets". */
    static Object ticketRecord(Call call) {
        JSONObject user = call.user();
        JSONArray tickets = user.getJSONArray("tickets");
        if (tickets == null) user.put("tickets", tickets = new JSONArray());
        JSONObject ticket = new JSONObject();
        for (String key : new String[]{"movieName", "cinemaName", "city", "num", "platform", "price", "showTime"}) {
            ticket.put(key, call.param(key));
        }
        tickets.add(ticket);
        return ApiServer.result("已记录");
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    static JSONObject city(ApiServer server, String name) {
        for (JSONObject city : objects(server.data.getJSONArray("cities"))) {
            if (city.getString("cityName").equals(name)) return city;
        }
        return null;
    }

    static List<JSONObject> cinemas(ApiServer server, String cityName) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject cinema : objects(server.data.getJSONArray("cinemas"))) {
            if (cinema.getString("city").equals(cityName)) list.add(cinema);
        }
        return list;
    }

    /** The city's cinemas (only "cinemaName" when given), each with its "range" in km from the city's centre, nearest first. */
    static List<JSONObject> nearest(Call call, JSONObject city) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject cinema : city == null ? list : cinemas(call.server, city.getString("cityName"))) {
            if (!call.param("cinemaName").isEmpty() && !call.param("cinemaName").equals(cinema.getString("cinemaName"))) continue;
            JSONObject near = (JSONObject) cinema.clone();
            near.put("range", Math.round(distanceKm(city, cinema) * 10) / 10.0);
            list.add(near);
        }
        list.sort(Comparator.comparingDouble(c -> c.getDoubleValue("range")));
        return list;
    }

    static double distanceKm(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.getDoubleValue("lat")), lat2 = Math.toRadians(b.getDoubleValue("lat"));
        double dLng = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The cinema's shows of film "movieName" on day. */
    static List<JSONObject> shows(Call call, JSONObject cinema, int day) {
        String code = null;
        for (JSONObject film : objects(call.server.data.getJSONArray("films"))) {
            if (film.getString("name").equals(call.param("movieName"))) code = film.getString("code");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject show : objects(call.server.data.getJSONArray("shows"))) {
            if (show.getString("cinemaId").equals(cinema.getString("id")) && show.getString("filmCode").equals(code)
                    && show.getIntValue("day") == day) list.add(show);
        }
        return list;
    }

    static List<JSONObject> cheapestFirst(JSONObject show) {
        List<JSONObject> prices = objects(show.getJSONArray("prices"));
        prices.sort(Comparator.comparingDouble(p -> p.getDoubleValue("price")));
        return prices;
    }

    /** Index of the time range the show starts in, -1 for none. */
    static int rangeOf(JSONObject show) {
        int start = minutes(show.getString("start"));
        for (int r = 0; r + 1 < RANGE_BOUNDS.length; r++) {
            if (start >= minutes(RANGE_BOUNDS[r]) && start < minutes(RANGE_BOUNDS[r + 1])) return r;
        }
        return -1;
    }

    static int minutes(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** One platform's offer for a show, as CinemaPlatform reads it. */
    static JSONObject row(Call call, JSONObject cinema, JSONObject show, JSONObject price) {
        String url = "/movie/ticket.html?show=" + show.getString("id") + "&platform="
                + java.net.URLEncoder.encode(price.getString("platform"), StandardCharsets.UTF_8);
        return new JSONObject().fluentPut("platform", price.getString("platform")).fluentPut("price", price.getDoubleValue("price"))
                .fluentPut("theaterName", show.getString("theaterName")).fluentPut("mUrl", call.url(url))
                .fluentPut("showTime", show.getString("start") + "-" + show.getString("end"));
    }
}
