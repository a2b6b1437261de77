/*
 * Carries a movie name and a day string as public fields.
 */
package com.selratia.event;

public class CinemaPlane {
    public String movieName;
    public String day;

    public CinemaPlane(String movieName, String day) {
        this.movieName = movieName;
        this.day = day;
    }
}
