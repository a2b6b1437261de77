/*
 * One participant's record in a group activity, with status holding one of the STATUS_ codes
 * listed in the comment above them.
 */
package com.selratia.data.entity;

public class JoinRecord {

	/**
	 * WAIT未支付 ,FINISHED已支付,CANCEL取消， FAILD支付失败 ， ERROR出错，TIMEOUT超时，
	 * EXCHANGE兌換碼支付
	 */
	public static final String STATUS_CANCEL = "CANCEL";
	/**
	 * WAIT is listed in the comment above but has no constant here, so a WAIT record equals none
	 * of these.
	 */
	public static final String STATUS_FAILD = "FAILD";
	public static final String STATUS_ERROR = "ERROR";
	public static final String STATUS_TIMEOUT = "TIMEOUT";
	public static final String STATUS_EXCHANGE = "EXCHANGE";
	public static final String STATUS_FINISHED = "FINISHED";

	/** 认证情况，0未认证，1认证 **/
	public int certificate;
	/** 拼团时间 **/
	public String recordDate;
	/** 用户id **/
	public String userId;
	/** 头像 **/
	public String headImg;
	/** 昵称 **/
	public String nickName;
	/** 手机号码 **/
	public String phone;
	/** 状态 **/
	public String status;

}
