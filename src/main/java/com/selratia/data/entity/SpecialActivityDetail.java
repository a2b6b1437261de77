package com.selratia.data.entity;

/******************************
 * 特色发布活动数据实体
 */
public class SpecialActivityDetail {
	/** 城市 **/
	public String city;
	/** 影院ID **/
	public String cinemaInfoId;
	/** 影院名称 **/
	public String cinemaName;
	/** 标签 **/
	public String tags;
	/** 内容 **/
	public String content;
	/**上限人数**/
	public int limitCount;
	/**标题**/
	public String title;
	/**拼人数**/
	public int count;
	/**活动类型**/
	public String type;
	/**
	 * 活动总数
	 */
	public int totalCount;
	/**
	 * price is a float. coordinate below is a double array, not the List<Double> used by
	 * CinemaInfo.
	 */
	public float price;
	/** 图片 **/
	public String pics;
	/** 活动id **/
	public String id;
	/** 创建时间 **/
	public long createDate;
	/** 开始时间 **/
	public long beginDate;
	/** 结束时间 **/
	public long endDate;

	/** 回调地址,主要作用为百元看电影和招亿联的 url 跳转地址 **/
	public String url;

	/** 经纬度 **/
	public double[] coordinate;

	/** 地址 **/
	public String address;
	/** 日期 **/
	public String dateRange;
	/** 类型字符串 **/
	public String typeStr;

	/**
	 * endStr is kept as a preformatted string alongside the endDate timestamp.
	 */
	public String endStr;

}
