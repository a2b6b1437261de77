/*
 * Collected-cinema row; rate is text here, not the float used on CinemaInfo.
 */
package com.selratia.data.entity;

/** 用户收藏的影院实体信息 **/
public class UserCinemas {
	public String id;
	/** 影院名称 **/
	public String cinemaName;

	public String rate;
	/** 路径 **/
	public String address;
}
