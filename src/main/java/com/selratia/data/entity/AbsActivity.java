/*
 * Abstract base for the shared public fields of one activity list entry. It also holds String type
 * codes and byte certification codes that callers compare against the type and certificate fields.
 */
package com.selratia.data.entity;

/**
 * 活动列表子项实体
 * 
 */
public abstract class AbsActivity {
	/** 推荐时间范围 **/
	public String dateRange;
	/** 活动类型:0线上活动,1线下活动,2细节展示,3品质答谢活动,商务看片 **/
	public String type;
	/** 活动ID **/
	public String id;
	/** 发布者 **/
	public String nickName;
	/** 发布者id **/
	public String userId;
	/** 活动标题 **/
	public String title;
	/** 结束时间字符串 ,百元看电影为成功人数**/
	public String endStr;
	/** 图片 **/
	public String pics;
	/** 开始时间戳（毫秒数） 百元看电影为电影院id **/
	public long beginDate;
	/** 结束时间戳（毫秒数） 百元看电影为电影上映时间**/
	public long endDate;
	/** 地址 **/
	public String address;
	/** 发布时间 **/
	public long createDate;
	/** 头像 **/
	public String headImg;
	/** 推荐首页图片 **/
	public String recommendPic;
	/** 认证情况，0未认证，1认证 **/
	public int certificate;
	
	/**
	 * Joins the codes "0" and "1" with a comma, so String.equals against a type of just "0" or "1"
	 * returns false.
	 */
	public static final String TYPE_SALES_ASSOCIAE = "0,1";
	public static final String TYPE_SALES_NORMAL = "0";
	public static final String TYPE_SALES_TICKET = "1";
	public static final String TYPE_SALES_FIELD = "2";
	public static final String TYPE_SALES_MEETING = "3";
	/**
	 * These are byte codes; they widen to int when compared with certificate, so certificate ==
	 * CERTIFICATE_DONED holds when certificate is 1.
	 */
	public static final byte CERTIFICATE_NONE = 0;
	public static final byte CERTIFICATE_DONED = 1;
}
