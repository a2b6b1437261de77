package com.selratia.data.entity;

public class ShopProductDetail {
	/**
	 * 商品id
	 */
	public String id;
	/**
	 * 商品名称
	 */
	public String name;
	/**
	 * 商品图片
	 */
	public String pic;
	/**
	 * 商品价格
	 */
	public float price;
	/**
	 * 商品标签 比如最热，最新等
	 */
	public String tag;
	/**
	 * 商品内容
	 */
	public String content;
	/**
	 * 发放类型，0营业点领取，1邮寄
	 */
	public String sendType;
	/**
	 * 描述 例如，上映前不可领取 上映时间 或 上映后7天有效
	 */
	public String sendTypeStr;
	/**
	 * 商品库存
	 */
	public int num;
	/**
	 * 活动详细地址
	 */
	public String address;
	/**
	 * 是否发布：WAIT审核中，COMPLETE已发布，PASS审核通过，FAILD审核失败
	 */
	public String status;
	/**
	 * 抢购人数
	 */
	public int campNum;

	/**
	 * 0实物品，1虚拟物品
	 */
	public String type;

	/**
	 * point holds the points required. Here type means physical or virtual, not AbsShop's payment
	 * codes.
	 */
	public int point;

}
