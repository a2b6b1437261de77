/*
 * Plain holder for one channel's current and original ticket price for a showing, filled field by
 * field with no logic.
 */
package com.selratia.data.entity;

public class CheapestPlatformPrice {

	/**
	 * 渠道
	 */
	public String platform;

	/**
	 * 票价
	 */
	public float price;

	/**
	 * 原票价
	 */
	public float originalPrice;

	public String start;
	public String end;

	public String language;// 语言

	public String version;// 版本

	public String showTime;
	
	public String mUrl;
	
	public String theaterName;
}
