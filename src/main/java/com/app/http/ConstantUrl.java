/*
 * Holds the endpoint strings the app's HTTP code uses, as public static final String literals.
 * These are compile-time constants copied into every class that reads them, so a change here takes
 * effect only after those classes are recompiled. Almost all are complete API URLs ending in
 * .json, and each spells out the full host instead of building on SERVER_HOST. Moving to another
 * host therefore means editing every entry. A few entries differ: crawler bases on local-network
 * hosts, a web page, an external share link, and templates ending in a literal # character.
 */
package com.app.http;

/**
 * Has no instance state and serves only as a namespace for constants.
 */
public class ConstantUrl {

    /**
     * Entries follow no grouping or order, and endpoints for one feature can sit far apart, so
     * find them by path rather than by position.
     */
    public static final String MY_COLLECTS_URL
            = "https://api.movieapp.example/my/getCollects.json";

    public static final String SIGN_CINEMA_LIST_URL
            = "https://api.movieapp.example/cinema/getSignCinemaList.json";

    public static final String CHEAPEST_PLATFORM_PRICE_URL
            = "https://api.movieapp.example/movie/cheapestPlatformPriceList.json";

    public static final String ACTIVITY_INDEX_URL =
            "https://api.movieapp.example/cinema/getActivityIndex.json";

    public static final String NEAR_ACTIVITY_LIST_URL =
            "https://api.movieapp.example/cinema/getNearActivityList.json";

    public static final String SPECIAL_ACTIVITY_DETAIL_URL =
            "https://api.movieapp.example/cinema/getSpecialActivityDetail.json";

    public static final String SPECIAL_ACTIVITY_JOIN_RECORD_URL =
            "https://api.movieapp.example/cinema/getSpecialActivityJoinRecord.json";

    public static final String UPLOAD_PIC_URL
            = "https://api.movieapp.example/my/upPicFile.json";

    public static final String SAVE_ACTIVITY_URL
            = "https://api.movieapp.example/my/saveActivity.json";

    public static final String PUBLISH_ACTIVITY_URL
            = "https://api.movieapp.example/my/publishActivity.json";

    public static final String JOIN_ACTIVITY_RECORD_URL
            = "https://api.movieapp.example/my/joinActivityRecord.json";

    public static final String SPECIAL_ACTIVITY_LIST_URL
            = "https://api.movieapp.example/cinema/getSpecialActivityList.json";

    public static final String SEND_AUTH_CODE_URL =
            "https://api.movieapp.example/user/sendAuthCode.json";

    public static final String SEND_RESET_CODE_URL =
            "https://api.movieapp.example/user/sendResetCode.json";

    public static final String POSITION_URL =
            "https://api.movieapp.example/user/position.json";

    public static final String ENTRY_URL =
            "https://api.movieapp.example/user/entry.json";

    public static final String REGISTER_URL =
            "https://api.movieapp.example/user/register.json";

    public static final String LOGIN_URL =
            "https://api.movieapp.example/user/login.json";

    public static final String AUTH_LOGIN_URL =
            "https://api.movieapp.example/user/authLogin.json";

    /**
     * The five address entries share one path and differ only in the final action segment: list,
     * add, detail, setDefault and remove.
     */
    public static final String ADDRESS_LIST_URL =
            "https://api.movieapp.example/my/address/list.json";

    public static final String ADDRESS_ADD_URL =
            "https://api.movieapp.example/my/address/add.json";

    public static final String ADDRESS_DETAIL_URL =
            "https://api.movieapp.example/my/address/detail.json";

    public static final String ADDRESS_SET_DEFAULT_URL =
            "https://api.movieapp.example/my/address/setDefault.json";

    public static final String ADDRESS_REMOVE_URL =
            "https://api.movieapp.example/my/address/remove.json";

    public static final String ADVICE_URL =
            "https://api.movieapp.example/my/advice.json";

    public static final String ADVICE_LIST_URL =
            "https://api.movieapp.example/my/adviceList.json";

    /**
     * Base of a separate crawler service on a local-network host and port, outside the API host.
     * It has no trailing slash, so any path appended to it needs a leading one.
     */
    public static final String CRAWLER_SERVER_PRIMARY = "http://192.168.9.111:8080/Crawler";

    public static final String BIND_PHONE_URL =
            "https://api.movieapp.example/my/bindPhone.json";

    public static final String BIND_PHONE_CODE_URL
            = "https://api.movieapp.example/user/bindPhoneCode.json";

    public static final String RESET_PASSWORD_URL
            = "https://api.movieapp.example/user/resetUserPwd.json";

    public static final String USER_TAGS_URL
            = "https://api.movieapp.example/my/userTags.json";

    public static final String USER_TAG_SET_URL
            = "https://api.movieapp.example/sys/userTagSet.json";

    public static final String USER_RECORD_URL
            = "https://api.movieapp.example/user/record.json";

    public static final String POINT_URL
            = "https://api.movieapp.example/my/point.json";

    public static final String PUBLISH_DETAIL_URL
            = "https://api.movieapp.example/my/publish/detail.json";

    /**
     * Holds the same string as SPECIAL_ACTIVITY_JOIN_RECORD_URL. Both constants reach one
     * endpoint, and editing only one of them makes them differ.
     */
    public static final String SPECIAL_ACTIVITY_JOIN_RECORD_PAGE_URL = "https://api.movieapp.example/cinema/getSpecialActivityJoinRecord.json";
    public static final String ORDER_LIST_URL = "https://api.movieapp.example/my/prod/orderList.json";
    public static final String ORDER_DETAIL_URL = "https://api.movieapp.example/my/prod/orderDetail.json";
    public static final String PLACE_ORDER_URL = "https://api.movieapp.example/my/prod/placeOrder.json";
    public static final String PUBLISH_SCAN_URL = "https://api.movieapp.example/my/publish/scan.json";
    public static final String PAY_CONFIG_URL = "https://api.movieapp.example/sys/payConfig.json";
    public static final String MESSAGE_LIST_URL = "https://api.movieapp.example/my/message/list.json";
    public static final String USER_CENTER_URL = "https://api.movieapp.example/user/center.json";
    public static final String MESSAGE_COUNT_URL = "https://api.movieapp.example/my/message/count.json";
    public static final String PERSONAL_DATA_URL = "https://api.movieapp.example/my/personalData.json";
    public static final String MESSAGE_READ_URL = "https://api.movieapp.example/my/message/read.json";
    public static final String USER_INFO_MODIFY_URL = "https://api.movieapp.example/my/userInfoModify.json";
    public static final String CHANGE_PASSWORD_URL = "https://api.movieapp.example/my/chgPassword.json";
    /**
     * Sits on the web host instead of the API host and, unlike the API entries, has no .json
     * suffix.
     */
    public static final String SERVICE_PROTOCOL_URL = "https://www.movieapp.example/app/serviceProtocol";
    public static final String APP_UPDATE_URL = "https://api.movieapp.example/sys/update.json";
    public static final String PRODUCT_LIST_URL = "https://api.movieapp.example/prod/list.json";
    public static final String PRODUCT_DETAIL_URL = "https://api.movieapp.example/prod/detail.json";
    public static final String ACTIVITY_PLACE_ORDER_URL = "https://api.movieapp.example/my/activity/placeOrder.json";
    /**
     * Same port and path as CRAWLER_SERVER_PRIMARY, on a different local-network host;
     * CRAWLER_SERVER_TERTIARY follows the same pattern.
     */
    public static final String CRAWLER_SERVER_SECONDARY = "http://192.168.9.221:8080/Crawler";
    public static final String CRAWLER_SERVER_TERTIARY = "http://192.168.9.133:8080/Crawler";
    /**
     * SERVER_HOST and SERVER_HOST_ALT hold identical strings with no trailing slash, and no other
     * constant here is built from either of them.
     */
    public static final String SERVER_HOST = "https://api.movieapp.example";
    public static final String SERVER_HOST_ALT = "https://api.movieapp.example";
    /**
     * Ends with a literal # as the value of the code query parameter. The string is stored as is
     * and this class does no substitution, and the same holds for WX_DETAIL_URL.
     */
    public static final String WX_PRICE_URL = "https://api.movieapp.example/wx/price?code=#";
    public static final String WX_DETAIL_URL = "https://api.movieapp.example/wx/detail?code=#";
    /**
     * The only entry on an external host; it carries the app's package name as a query parameter.
     */
    public static final String APP_STORE_SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.selratia";
    /**
     * Ends in a fixed identifier segment, so it always addresses the same single page.
     */
    public static final String CUSTOM_PAGE_URL = "https://api.movieapp.example/custom/5652d2e40cf2a89cd64a6a9a";
    /**
     * Here the # is the last path segment rather than a query value, and it is likewise stored
     * unreplaced.
     */
    public static final String ACTIVITY_DETAIL_URL = "https://api.movieapp.example/activity/detail/#";
    public static final String MOVIE_LIST_URL = "https://api.movieapp.example/movie/movieList.json";
    public static final String CINEMA_MOVIE_LIST_URL = "https://api.movieapp.example/cinema/cinemaMovieList.json";
    public static final String LAUNCHER_URL = "https://api.movieapp.example/sys/launcher.json";
    public static final String MOVIE_DETAIL_URL = "https://api.movieapp.example/movie/movieInfoDetail.json";
    public static final String MOVIE_COMMENT_LIST_URL = "https://api.movieapp.example/movie/movieCommentList.json";
    /**
     * Similar actions sit under different paths. Adding a movie comment goes to the my path, while
     * saving an activity comment and listing activity comments go to the cinema path. Each
     * constant must be matched to its own path.
     */
    public static final String ACTIVITY_COMMENT_LIST_URL
            = "https://api.movieapp.example/cinema/getActivityCommentList.json";
    public static final String MOVIE_COMMENT_ADD_URL = "https://api.movieapp.example/my/movieCommentAdd.json";
    public static final String SAVE_ACTIVITY_COMMENT_URL
            = "https://api.movieapp.example/cinema/saveActivityComment.json";
    public static final String NEAREST_CINEMA_LIST_URL
            = "https://api.movieapp.example/movie/nearestCinemaList.json";
    public static final String CITY_CINEMA_LIST_URL
            = "https://api.movieapp.example/cinema/getCityCinemaList.json";
    public static final String CHEAPEST_CINEMA_PLATFORM_URL
            = "https://api.movieapp.example/movie/cheapestCinemaPlatform.json";
    public static final String CINEMA_INFO_URL
            = "https://api.movieapp.example/cinema/getCinemaInfo.json";
    public static final String PRODUCT_STREET_URL
            = "https://api.movieapp.example/cinema/prodStreet.json";
    public static final String CINEMA_RATING_URL
            = "https://api.movieapp.example/cinema/ratingCinema.json";
    /**
     * Cinema rating sits under the cinema path and movie rating under the movie path, while
     * MOVIE_COLLECT_SET_URL sits under the my path.
     */
    public static final String MOVIE_RATING_URL
            = "https://api.movieapp.example/movie/ratingMovie.json";
    public static final String MOVIE_COLLECT_SET_URL
            = "https://api.movieapp.example/my/movieCollectSet.json";
}
