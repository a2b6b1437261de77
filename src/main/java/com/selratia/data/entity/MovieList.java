/*
 * Holds one movie's list-entry fields as public strings, with a toString that prints all of them
 * on a single line.
 */
package com.selratia.data.entity;

public class MovieList {

    public String actor;//主演
    public String code;
    public String country;
    public String director;//导演
    public String filmCategory;
    public String name;
    public String status;
    public String score;
    public String showTime;
    public String titlePic;

    @Override
    public String toString() {
        // The label "phrase=" prints the value of the status field.
        return "MovieList [actor=" + actor + ", code=" + code + ", country="
                + country + ", director=" + director + ", filmCategory="
                + filmCategory + ", name=" + name + ", phrase=" + status
                + ", score=" + score + ", showTime=" + showTime + ", titlePic="
                + titlePic + "]";
    }


}
