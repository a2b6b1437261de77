package com.selratia.data.entity;

/**
 * 活动 订单信息实体
 * 
 */
public class OrderDetail {
	/**
	 * Same strings as ItemOrder's type constants. The type field holds one of them, and it is
	 * compared with equals.
	 */
	public final static String TYPE_ACTIVITY = "ACTIVITY";
	public final static String TYPE_MALL = "MALL";

	/**
	 * These status values are shared with JoinRecord and ItemOrder and are matched by string
	 * equality. Note that status itself is a String, not the numbers listed beside it.
	 */
	public final static String STATUS_EXCHANGE = "EXCHANGE";
	public final static String STATUS_FINISHED = "FINISHED";
	public final static String STATUS_CANCEL = "CANCEL";
	public final static String STATUS_FAILD = "FAILD";
	public final static String STATUS_ERROR = "ERROR";
	public final static String STATUS_TIMEOUT = "TIMEOUT";

	/**
	 * Money and point amounts are doubles. createDate is a long timestamp, while notifyDate is
	 * kept as a string.
	 */
	public String id;
	/** 用户id **/
	public String userId;
	/** 对应活动或商城的ID **/
	public String activityId;
	/** 付款方式 **/
	public int payType;
	/** 订单实付 **/
	public double payMoney;
	/** 原价 **/
	public double originalMoney;
	/** 积分支付 **/
	public double point;
	/** 标题 **/
	public String title;
	/** 描述 **/
	public String summary;
	/** 影院名 **/
	public String cinemaName;
	/** 影院地址 **/
	public String cinemaAddress;
	/** 链接地址 **/
	public String url;
	/** 手机号 **/
	public String phone;
	/** 订单号 **/
	public String orderId;
	/** 交易单号 **/
	public String tradeNo;
	/** 下单时间 **/
	public long createDate;
	/** 通知时间 **/
	public String notifyDate;
	/** 支付渠道（微信、支付宝） **/
	public String payChannel;
	/** 购买商品ID **/
	public String productId;
	/** 订单状态:1WAIT等待支付 2 FINISHED完成 3CANCEL取消订单 4FAILD 失败 5ERROR 错 6 TIMEOUT 超时 **/
	public String status;
	/** 购买商品名称 **/
	public String productName;
	/** 商品价格 **/
	public double productMoney;
	/** 商品数量 **/
	public int num;
	/** 类型：ACTIVITY活动，MALL商城 **/
	public String type;
	/** 支付积分 **/
	public double productPoint;
	/** 发送类型,0营业点领取，1邮寄 **/
	public String productSendType;
	/** 营业点地址 **/
	public String productAddress;
	/** 单价 **/
	public double unitMoney;
	/** 商品描述 */
	public String productDesc;
	/** 商品类型:0实体商品，1电子券 **/
	public String productType;
	/*** 购买数量 */
	public int productNum;
}
