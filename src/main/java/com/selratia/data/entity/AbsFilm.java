/*
 * Abstract base with the film fields shared by list and detail entities; status holds one of the
 * three STATUS_ texts.
 */
package com.selratia.data.entity;

public abstract class AbsFilm {
    // 电影状态not表示未上映，shown表示已上映，end表示下映
    public static String STATUS_NOT = "not";
    /**
     * These are static but not final, so a reassignment anywhere changes what every status
     * comparison sees.
     */
    public static String STATUS_SHOWN = "shown";
    public static String STATUS_END = "end";

    public String name;
    public String showTime;
    public String status;
    // 导演
    public String director;
    // 主演
    public String actor;
    // 电影分类
    public String filmCategory;
    // 封面图片
    public String titlePic;
    // 评分
    public String score;
}
