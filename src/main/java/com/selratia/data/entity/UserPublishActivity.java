package com.selratia.data.entity;

import java.io.Serializable;

/******************************
 * 特色发布活动数据实体
 */
public class UserPublishActivity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These codes are the auditing values 1 to 3. Compare them as strings with equals.
	 */
	public static final String AUDITING_NO_PUBLISH = "1";
	public static final String AUDITING_NO_PASS = "2";
	public static final String AUDITING_PUBLISHED = "3";
	/** 城市 **/
	public String city;
	/** 活动id**/
	public String id;
	/** 影院ID **/
	public String cinemaInfoId;
	/** 影院名字 **/
	public String cinemaName;
	/** 标签 **/
	public String tags;
	/** 拼团内容 **/
	public String content;
	/**
	 * 个数
	 */
	public int totalCount;
	/** 开始参与时间 **/
	public long beginDate;
	/** 结束时间 **/
	public long endDate;
	/**活动类型**/
	public String type;
	/**活动发布状态。
	 * 0未发布
	 * 1待审核  正在审核
	 * 2已审核未通过 被拒绝
	 * 3已发布。审核后处于正常状态*/
	public String auditing;
	/**浏览者**/
	public int readCount;
	public int commentCount;

	public int sort;

	/**
	 * price is a double here, while SpecialActivity.price is a float.
	 */
	public double price;
	/** 参与人数 **/
	public int count;
	/** 审核状态 :WAIT,COMPLETE,PASS,FAILD * */
	public String status;
	/**标题**/
	public String title;
	/** 地址 **/
	public String address;
	/** 图片 **/
	public String pics;
	public String recommendPic;
	public String dateRange;
	public String beginDateStr;
	public String endDateStr;

	/** 回调地址,主要作用为百元看电影和招亿联的 url 跳转地址 **/
	public String url;
	/** 活动交互地址 **/
	public String interactionUrl;

}
