package com.selratia.data.entity;

/** 影院渠道票价信息 **/
public class PricePriority {
	/** 电影院名称 **/
	public String cinemaName;
	/** 电影院id **/
	public String cinemaInfoId;
	/** 渠道 **/
	public String platform;
	/** 票价 **/
	public float price;
	/** 时间范围 **/
	public String time;
	/** 距离范围 **/
	public double range;

	/**
	 * Same names and types as the showTime and mUrl fields in CinemaPlatform.
	 */
	public String showTime;

	public String mUrl;
}
