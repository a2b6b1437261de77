package com.selratia.data.entity;

/******************************
 *  活动和资讯
 */
public class CinemaActivity {
	/**
	 * type and createDate are strings, so compare type codes with equals.
	 */
	public String id;
	/** 1：资讯，2：活动资讯 **/
	public String type;
	/** 标题 **/
	public String title;
	/** 内容 **/
	public String content;
	/** 内容图片 **/
	public String pics;
	/** 创建时间 **/
	public String createDate;
	/** 链接地址 **/
	public String url;
}
