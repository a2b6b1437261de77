/*
 * Holds one movie's detail fields as public strings plus a collected flag, read and written
 * directly.
 */
package com.selratia.data.entity;

public class MovieInfo {


    public String content;//简介
    public String pics;
    public String actor;//主演
    public String director;//导演
    public String filmCategory;
    public String name;
    public boolean isCollect;
    public String phrase;
    public String score;
    public String showTime;
    public String status;
    public String titlePic;
}
