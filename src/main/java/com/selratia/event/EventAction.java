/*
 * Groups string constants that serve as event action keys for movie and cinema interest, user
 * account, comments, city and location selection, push and activity events, along with a set of
 * distance values. The action keys are compared as strings, so two constants with equal text could
 * not be told apart.
 */
package com.selratia.event;

public class EventAction {

    /**
     * Every action key shares the "com.selratia.event." prefix and has its own suffix.
     */
    public static final String INTEREST_MOVIE_CHANGE = "com.selratia.event.interest";
    public static final String INTEREST_CINEMA_CHANGE = "com.selratia.event.cinema";
    public static final String SCROLLY_VIEWPAGE_CHANGE = "com.selratia.event.scrolly";

    public static final String USER_ADDRES_CHANGE = "com.selratia.event.addres";
    public static final String USER_LOGIN = "com.selratia.event.Login";
    public static final String USER_UP_LOAD_IMAGE = "com.selratia.event.upload.image";
    public static final String USER_SIGN_OUT = "com.selratia.event.signout";

    public static final String COMMENT_OK = "com.selratia.event.comment";
    public static final String JOIN_ACTIVE_SECCESS = "com.selratia.event.join";

    public static final String SELECT_CITY = "com.selratia.event.selectCity";
    public static final String LOCATION_REQUSET = "com.selratia.event.request_location";
    public static final String LOCATION_SELECTE_CITY = "com.selratia.event.request_selecte.city";

    public static final String BAIDU_PUBLISH_ACTIVE = "com.selratia.event.publish.active";
    public static final String BAIDU_PUSH_BIND = "com.selratia.event.bd.bind";

    public static final String CINEMA_NO_ACTIVITY = "com.selratia.event.no.cinema.activity";
    /**
     * Distances are numeric strings rather than ints, so compare them with equals or parse them
     * first.
     */
    public static final String DISTANCE_3 = "3";
    public static final String DISTANCE_5 = "5";
    public static final String DISTANCE_10 = "10";
    public static final String DISTANCE_100 = "100";
}
