/*
 * Order row used for both mall and activity orders. type takes TYPE_MALL or TYPE_ACTIVITY and
 * status one of the ORDER_STATUS_ texts. The money and point fields carry unit, paid and
 * per-product amounts side by side.
 */
package com.selratia.data.entity;

public class ItemOrder {
	/**
	 * 订单数据实体 支持商城、活动等分类提供
	 */
	public static final String TYPE_MALL = "MALL";
	public static final String TYPE_ACTIVITY = "ACTIVITY";

	/**
	 * String.equals against status is case-sensitive, so a match needs these exact spellings,
	 * FAILD included.
	 */
	public static final String ORDER_STATUS_WAIT = "WAIT";
	public static final String ORDER_STATUS_FINISHED = "FINISHED";
	public static final String ORDER_STATUS_CANCEL = "CANCEL";
	public static final String ORDER_STATUS_FAILD = "FAILD";
	public static final String ORDER_STATUS_ERROR = "ERROR";
	public static final String ORDER_STATUS_TIMEOUT = "TIMEOUT";
	/**
	 * These are two separate success codes, one for point payment and one for money payment,
	 * alongside FINISHED.
	 */
	public static final String ORDER_STATUS_POINT_PAY_SUCCESS = "POINT_PAY_SUCCESS";
	public static final String ORDER_STATUS_MONEY_PAY_SUCCESS = "MONEY_PAY_SUCCESS";

	public String orderId;
	/** 标题 **/
	public String title;
	/** 活动类型 **/
	public String type;
	/** 活动状态 **/
	public String status;

	/** 单位价格 **/
	public double unitMoney;
	/** 使用积分 **/
	public double point;
	/** 应付金额 **/
	public double payMoney;
	/** 购买时间 **/
	public String createDate;
	/** 数量 **/
	public int num;
	/** 商品标识 */
	public String productId;
	/** 商品名称 */
	public String productName;
	/** 默认领取方式，0营业点领取，1邮寄 */
	public String productSendType;
	/** 默认领取营业点 */
	public String productAddress;
	/** 商品类型 **/
	public String productType;
	/** 单个商品所需金额 */
	public double productMoney;
	/** 所需积分 */
	public double productPoint;
}
