/*
 * Plain holder for one cinema activity row, tied to its cinema by cinemaInfoId.
 */
package com.selratia.data.entity;

/*******************
 *  影院活动列表项
 */

public class CinemaActivityList {
	public String id;
	/** 标题 **/
	public String title;
	/** 标签 **/
	public String tag;
	/** 影院名 **/
	public String cinemaName;

	/** 图片 **/
	public String pics;

	/** 影院id **/
	public String cinemaInfoId;

	public float distance;
}
