package com.selratia.data.entity;

/**************************************
 * Top活动列表项数据实体
 * 
 */
public class CinemaActivityTop {
	public String id;
	/** 图片 **/
	public String pic;
	/** 标题 **/
	public String title;
	/** 描述 **/
	public String desc;
	/** 城市 **/
	public String city;
	/**
	 * 影院ID
	 **/
	public String cinemaId;
	/** 活动id **/
	public String activityId;
	/**
	 * 显示优先级
	 **/
	public byte priority;
	/** 创建时间 **/
	public long createDate;

	/**
	 * status is one of these three strings. priority is a byte, ranging -128 to 127.
	 */
	public String status;// COMPLETE,WAIT,PASS
}
