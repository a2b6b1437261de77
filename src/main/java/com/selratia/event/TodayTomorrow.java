/*
 * Event value that carries which day's movie list to show, stored unchecked.
 */
package com.selratia.event;

/**
 * 电影选座 今天明天切换
 * day =0 今天电影列表
 * day =1 明天电影列表
 */
public class TodayTomorrow {

    /**
     * 0-今天 1-明天
     */
    public int day;

    /**
     * 0-今天 1-明天
     */
    public TodayTomorrow(int day) {
        this.day = day;
    }
}
