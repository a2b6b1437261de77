/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): cinemas, films, film and cinema detail, comments, ratings, follows.
 * A user record keeps: "cinemas" and "movies" (followed cinema ids and film codes), "comments" ([{id, code, comment, date}]),
 * "cinemaRatings" and "movieRatings" ({id or code: rate, 0.5 to 5}).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CinemaApi {
    private static final int PAGE_SIZE = 10;
    /** A film's score from data.json counts as this many votes beside the users' ratings. */
    private static final int SCORE_VOTES = 10;

    public static void register(ApiServer server) {
        server.route("/cinema/getSignCinemaList.json", CinemaApi::signCinemaList);
        server.route("/my/movieCollectSet.json", CinemaApi::collectSet);
        server.route("/cinema/getCinemaInfo.json", CinemaApi::cinemaInfo);
        server.route("/cinema/ratingCinema.json", CinemaApi::rateCinema);
        server.route("/cinema/cinemaMovieList.json", CinemaApi::cinemaMovieList);
        server.route("/movie/cheapestPlatformPriceList.json", CinemaApi::cheapestPlatformPrice);
        server.route("/cinema/prodStreet.json", CinemaApi::prodStreet);
        server.route("/movie/movieInfoDetail.json", CinemaApi::movieDetail);
        server.route("/movie/movieCommentList.json", CinemaApi::commentList);
        server.route("/movie/ratingMovie.json", CinemaApi::rateMovie);
        server.route("/my/movieCommentAdd.json", CinemaApi::addComment);
    }

    static JSONObject cinema(Call call, String id) {
        for (JSONObject cinema : MovieApi.objects(call.server.data.getJSONArray("cinemas"))) {
            if (cinema.getString("id").equals(id)) return cinema;
        }
        throw new ApiServer.ApiError(400, "影院不存在");
    }

    static JSONObject film(Call call, String code) {
        for (JSONObject film : MovieApi.objects(call.server.data.getJSONArray("films"))) {
            if (film.getString("code").equals(code)) return film;
        }
        throw new ApiServer.ApiError(400, "影片不存在");
    }

    /** The user's list under name, made when absent. */
    static JSONArray list(JSONObject user, String name) {
        JSONArray list = user.getJSONArray(name);
        if (list == null) user.put(name, list = new JSONArray());
        return list;
    }

    static JSONObject ratings(JSONObject user, String name) {
        JSONObject ratings = user.getJSONObject(name);
        if (ratings == null) user.put(name, ratings = new JSONObject());
        return ratings;
    }

    /** A cinema's rate: its rate from data.json over rateCount votes, with every user's rating added. */
    static float cinemaRate(Call call, JSONObject cinema) {
        double sum = cinema.getDoubleValue("rate") * cinema.getIntValue("rateCount");
        int votes = cinema.getIntValue("rateCount");
        for (JSONObject user : call.server.users.values()) {
            Double rate = ratings(user, "cinemaRatings").getDouble(cinema.getString("id"));
            if (rate != null) {
                sum += rate;
                votes++;
            }
        }
        return votes == 0 ? 0 : Math.round(sum / votes * 10) / 10f;
    }

    /** A film's score out of 10: its score from data.json as SCORE_VOTES votes and the users' ratings (out of 5) doubled; "" without any. */
    static String filmScore(Call call, JSONObject film) {
        boolean scored = !film.getString("score").isEmpty();
        double sum = scored ? Double.parseDouble(film.getString("score")) * SCORE_VOTES : 0;
        int votes = scored ? SCORE_VOTES : 0;
        for (JSONObject user : call.server.users.values()) {
            Double rate = ratings(user, "movieRatings").getDouble(film.getString("code"));
            if (rate != null) {
                sum += rate * 2;
                votes++;
            }
        }
        return votes == 0 ? "" : String.valueOf(Math.round(sum / votes * 10) / 10.0);
    }

    static int followers(Call call, String list, String id) {
        int n = 0;
        for (JSONObject user : call.server.users.values()) {
            if (list(user, list).contains(id)) n++;
        }
        return n;
    }

    /** Signed cinemas of "city" (name containing "keyword" when given), nearest to (x lng, y lat) first, else to the city's centre: {cinemaList}. */
    static Object signCinemaList(Call call) {
        JSONObject city = MovieApi.city(call.server, call.param("city"));
        JSONObject from = city;
        if (parse(call.param("x")) != 0 || parse(call.param("y")) != 0) {
            from = new JSONObject().fluentPut("lng", parse(call.param("x"))).fluentPut("lat", parse(call.param("y")));
        }
        JSONObject user = call.userOrNull();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject cinema : city == null ? found : MovieApi.cinemas(call.server, city.getString("cityName"))) {
            if (!cinema.getString("cinemaName").contains(call.param("keyword").trim())) continue;
            found.add(new JSONObject().fluentPut("id", cinema.getString("id")).fluentPut("name", cinema.getString("cinemaName"))
                    .fluentPut("address", cinema.getString("address")).fluentPut("pic", call.url(cinema.getString("pic")))
                    .fluentPut("district", cinema.getString("region")).fluentPut("rate", cinemaRate(call, cinema))
                    .fluentPut("range", Math.round(MovieApi.distanceKm(from, cinema) * 10) / 10.0)
                    .fluentPut("collect", user != null && list(user, "cinemas").contains(cinema.getString("id"))));
        }
        found.sort(Comparator.comparingDouble(c -> c.getDoubleValue("range")));
        return new JSONObject().fluentPut("cinemaList", found);
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Follows ("status" "1") or unfollows ("0") cinema "cid" or film "code": result.msg. */
    static Object collectSet(Call call) {
        JSONObject user = call.user();
        boolean cinema = !call.param("cid").isEmpty();
        String id = cinema ? cinema(call, call.param("cid")).getString("id") : film(call, call.param("code")).getString("code");
        JSONArray followed = list(user, cinema ? "cinemas" : "movies");
        call.check("0".equals(call.param("status")) || "1".equals(call.param("status")), "参数错误");
        followed.remove(id);
        if ("1".equals(call.param("status"))) followed.add(id);
        return ApiServer.result("1".equals(call.param("status")) ? "关注成功" : "已取消关注");
    }

    /** Cinema "cid": {cinema (CinemaInfo; follow = followers), isCollect, cinemaActivityList (its published activities as SalesApi shows them)}. */
    static Object cinemaInfo(Call call) {
        JSONObject cinema = cinema(call, call.param("cid"));
        JSONObject user = call.userOrNull();
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "city", "province", "rateCount", "cinemaName", "address", "tel", "facilities", "line"}) {
            info.put(key, cinema.get(key));
        }
        info.fluentPut("rate", cinemaRate(call, cinema)).fluentPut("pic", call.url(cinema.getString("pic")))
                .fluentPut("coordinate", new JSONArray().fluentAdd(cinema.get("lng")).fluentAdd(cinema.get("lat")))
                .fluentPut("follow", followers(call, "cinemas", cinema.getString("id")));
        JSONArray activities = new JSONArray();
        for (JSONObject activity : SalesApi.all(call)) {
            if (cinema.getString("id").equals(activity.getString("cinemaInfoId")) && SalesApi.isPublished(activity)) {
                activities.add(SalesApi.view(call, activity));
            }
        }
        return new JSONObject().fluentPut("cinema", info).fluentPut("cinemaActivityList", activities)
                .fluentPut("isCollect", user != null && list(user, "cinemas").contains(cinema.getString("id")));
    }

    static float rate(Call call) {
        float rate = (float) parse(call.param("rate"));
        call.check(rate > 0 && rate <= 5, "请选择评分");
        return rate;
    }

    /** The user's rating "rate" (0.5 to 5) of cinema "cinemaInfoId"; a new one replaces the old: result.msg. */
    static Object rateCinema(Call call) {
        JSONObject user = call.user();
        JSONObject cinema = cinema(call, call.param("cinemaInfoId"));
        ratings(user, "cinemaRatings").put(cinema.getString("id"), rate(call));
        return ApiServer.result("评分成功，影院评分" + cinemaRate(call, cinema));
    }

    /** The films shown at cinema "cinemaInfoId" (today or tomorrow): {movieList}. */
    static Object cinemaMovieList(Call call) {
        JSONObject cinema = cinema(call, call.param("cinemaInfoId"));
        JSONArray movies = new JSONArray();
        for (JSONObject film : MovieApi.objects(call.server.data.getJSONArray("films"))) {
            for (JSONObject show : MovieApi.objects(call.server.data.getJSONArray("shows"))) {
                if (show.getString("cinemaId").equals(cinema.getString("id")) && show.getString("filmCode").equals(film.getString("code"))) {
                    JSONObject item = (JSONObject) film.clone();
                    movies.add(item.fluentPut("titlePic", call.url(film.getString("titlePic"))).fluentPut("score", filmScore(call, film)));
                    break;
                }
            }
        }
        return new JSONObject().fluentPut("movieList", movies);
    }

    /** The shows of film "movieName" on "day" (0 today, 1 tomorrow) at cinema "cinemaInfoId", each with its cheapest platform: {showList}. */
    static Object cheapestPlatformPrice(Call call) {
        JSONObject cinema = cinema(call, call.param("cinemaInfoId"));
        JSONArray list = new JSONArray();
        List<JSONObject> shows = MovieApi.shows(call, cinema, (int) parse(call.param("day")));
        shows.sort(Comparator.comparing(s -> s.getString("start")));
        for (JSONObject show : shows) {
            JSONObject price = MovieApi.cheapestFirst(show).get(0);
            list.add(MovieApi.row(call, cinema, show, price).fluentPut("originalPrice", price.getDoubleValue("originalPrice"))
                    .fluentPut("start", show.getString("start")).fluentPut("end", show.getString("end"))
                    .fluentPut("language", show.getString("language")).fluentPut("version", show.getString("version")));
        }
        return new JSONObject().fluentPut("showList", list);
    }

    /** The stores of cinema "cinemaInfoId" with their products (price in fen): {prodStreetList: [{store, productList}]}. */
    static Object prodStreet(Call call) {
        JSONObject cinema = cinema(call, call.param("cinemaInfoId"));
        JSONArray stores = new JSONArray();
        for (JSONObject store : MovieApi.objects(call.server.data.getJSONArray("prodStreets"))) {
            if (!store.getString("cinemaId").equals(cinema.getString("id"))) continue;
            JSONArray products = new JSONArray();
            for (Object id : store.getJSONArray("products")) {
                JSONObject product = ShopApi.withUrl(call, ShopApi.product(call, (String) id));
                products.add(product.fluentPut("price", Math.round(product.getDoubleValue("price") * 100)));
            }
            stores.add(new JSONObject().fluentPut("store", store.getString("store")).fluentPut("productList", products));
        }
        return new JSONObject().fluentPut("prodStreetList", stores);
    }

    /** Film "code": {movie (FilmDetailEntity, pics as full URLs, isCollect)}. */
    static Object movieDetail(Call call) {
        JSONObject film = (JSONObject) film(call, call.param("code")).clone();
        JSONObject user = call.userOrNull();
        List<String> pics = new ArrayList<>();
        for (String pic : film.getString("pics").split(",")) {
            if (!pic.isEmpty()) pics.add(call.url(pic));
        }
        film.fluentPut("titlePic", call.url(film.getString("titlePic"))).fluentPut("score", filmScore(call, film))
                .fluentPut("pics", pics.isEmpty() ? null : String.join(",", pics))
                .fluentPut("isCollect", user != null && list(user, "movies").contains(film.getString("code")));
        return new JSONObject().fluentPut("movie", film);
    }

    /** The comments on film "code", newest first, page "pageNo" (from 1): {commentList: [Comment], pageNo, pageCount}. */
    static Object commentList(Call call) {
        String code = film(call, call.param("code")).getString("code");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : call.server.users.values()) {
            List<JSONObject> comments = MovieApi.objects(list(user, "comments"));
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject comment = comments.get(i);
                if (!code.equals(comment.getString("code"))) continue;
                found.add(new JSONObject().fluentPut("id", comment.getString("id")).fluentPut("comment", comment.getString("comment"))
                        .fluentPut("date", comment.getLongValue("date")).fluentPut("userId", user.getString("userId"))
                        .fluentPut("nickName", user.getString("nickName")).fluentPut("headImg", call.url(user.getString("headImg"))));
            }
        }
        // newest first; a user's comments of the same millisecond keep their order, the later first
        found.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("date")).reversed());
        int pageNo = Math.max(1, (int) parse(call.param("pageNo")));
        return new JSONObject().fluentPut("pageNo", pageNo).fluentPut("pageCount", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE)
                .fluentPut("commentList", found.subList(Math.min(found.size(), (pageNo - 1) * PAGE_SIZE), Math.min(found.size(), pageNo * PAGE_SIZE)));
    }

    /** The user's rating "rate" (0.5 to 5) of film "code", once it is shown; a new one replaces the old: result.msg. */
    static Object rateMovie(Call call) {
        JSONObject user = call.user();
        JSONObject film = film(call, call.param("code"));
        call.check(!"not".equals(film.getString("status")), "影片尚未上映，不能评分");
        ratings(user, "movieRatings").put(film.getString("code"), rate(call));
        return ApiServer.result("评分成功，影片评分" + filmScore(call, film));
    }

    /** The user's "comment" on film "code": result.msg. */
    static Object addComment(Call call) {
        JSONObject user = call.user();
        String code = film(call, call.param("code")).getString("code");
        String text = call.param("comment").trim();
        call.check(!text.isEmpty(), "评论内容不能为空");
        list(user, "comments").add(new JSONObject().fluentPut("id", AccountApi.newId()).fluentPut("code", code)
                .fluentPut("comment", text).fluentPut("date", System.currentTimeMillis()));
        return ApiServer.result("评论成功");
    }
}
