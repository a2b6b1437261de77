/*
 * Carries a movie, cinema, city, coordinates and a day code together as public fields.
 */
package com.selratia.event;

public class CinimeEvent {
    public static final int DAY_TODAY = 0;
    public static final int DAY_TOMORROW = 1;
    public String movieName;//影片名
    public String cinemaName;//影院名
    public String cityName;//影城所在城市
    public double latitude;
    public double longitude;
    /**
     * DAY_TODAY and DAY_TOMORROW name the expected values, but the constructor accepts any int.
     */
    public int day;

    /**
     * The arguments start with cinemaName, not movieName, so callers must pass values in this
     * order.
     */
    public CinimeEvent(String cinemaName, String cityName, String movieName, double latitude, double longitude, int day) {
        this.movieName = movieName;
        this.cinemaName = cinemaName;
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.day = day;
    }
}
