package com.selratia.data.entity;

import java.util.List;

/*****************
 * 影院信息
 */
public class CinemaInfo {
    /**
     * 影院ID
     **/
    public String id;
    /**
     * 市
     **/
    public String city;
    /**
     * 区域
     */
    public String province;

    /**
     * 评星
     **/
    public float rate;
    /**
     * 评论数
     **/
    public int rateCount;
    /**
     * 排持电影id
     **/
    public String cinemaIds;
    /**
     * 排持电影名
     */
    public String cinemaNames;
    /**
     * 电影院名称
     **/
    public String cinemaName;
    /**
     * 地址
     **/
    public String address;
    /**
     * 图片
     **/
    public String pic;
    /**
     * 经纬度
     **/
    public List<Double> coordinate;

    /**
     * 电话
     */
    public String tel;

    /**
     * 是否收藏该店铺
     **/
    public int follow;// 1已收藏 0未收藏
    /***
     * 设施
     */
    public String facilities;
    /**
     * 线路
     ***/
    public String line;
}
