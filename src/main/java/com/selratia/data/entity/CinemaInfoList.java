package com.selratia.data.entity;

/**
 *	  影院详细信息内容
 */
public class CinemaInfoList {
	
	/** 标题 **/
	public String title;
	/** 描述 **/
	public String content;
}
