/*
 * Holds one cinema's price on one ticket channel for a showing. Its natural order compares price
 * alone, so sorting a list with Collections.sort puts the cheapest entry first.
 */
package com.selratia.data.entity;

/**
 * 渠道拼接信息实体
 * 
 */
public class CinemaPlatform implements Comparable<CinemaPlatform> {

	/** 电影院ID **/
	public String cinemaInfoId;

	/** 电影院名字 **/
	public String cinemaName;

	/** 电影院所在城市 **/
	public String city;

	/** 电影院距离您（注意是好像的距离） **/
	public float range;

	/** 渠道 **/
	public String platform;

	/** 渠道的价格 **/
	public float price;
	/** 影片名称 **/
	public String theaterName;
	/** 电影时间 **/
	public String showTime;
	/** 链接地址 **/
	public String mUrl;
	/** 时间范围 **/
	public String timeRange;

	@Override
	public String toString() {
		// Prints all ten fields, in an order that differs from their declaration.
		return "CinemaPlatform [cinemaInfoId=" + cinemaInfoId + ", cinemaName="
				+ cinemaName + ", range=" + range + ", platform=" + platform
				+ ", price=" + price + ", showTime=" + showTime + ", mUrl="
				+ mUrl + ", city=" + city + ", theaterName=" + theaterName
				+ ", timeRange=" + timeRange + "]";
	}

	@Override
	public int compareTo(CinemaPlatform another) {
		// Float.compare gives ascending order, e.g. 35.0 against 42.5 returns a negative value.
		// Two entries with the same price return 0 even when cinema or channel differ, and NaN
		// sorts above every number.
		return Float.compare(this.price, another.price);
	}

}
