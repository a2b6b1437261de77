package com.selratia.data.entity;

/** 喜爱的电影 */

public class InterestMovie {
	/**
	 * status and showTime are plain strings, and this class does not restrict their values.
	 */
	public String id;
	/** 名称 **/
	public String name;
	/** 标识码 **/
	public String code;
	/** 图片 **/
	public String titlePic;
	/** 上映状态 **/
	public String status;
	/** 上映时间 **/
	public String showTime;
}
