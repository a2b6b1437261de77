/*
 * One user message. status is the text "0" or "1" for unread or read; per the field notes, type 2
 * goes with movieCode and type 3 with cinemaInfoId.
 */
package com.selratia.data.entity;

/**
 * 消息实体
 * 
 */
public class MessageItem {
	/**
	 * Status is kept as text, so compare it with equals, not with an int or with ==.
	 */
	public static final String STATUS_UNREAD = "0";
	public static final String STATUS_READED = "1";

	public String id;
	public String userId;
	/** 标题 **/
	public String title;
	/** 发送者 **/
	public String sender;
	/** 内容描述 **/
	public String content;
	/** 跳转地址 **/
	public String url;
	/** 发送日期 **/
	public String sendTimeStr;
	/** 消息状态,0为未读，1为已读 **/
	public String status;

	/** 0自定义,1活动，2电影,3影院 **/
	public String type;
	/** 电影code **/
	public String movieCode;
	/** 影院id **/
	public String cinemaInfoId;
}
