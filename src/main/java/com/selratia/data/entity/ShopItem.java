package com.selratia.data.entity;

/**
 * 商城总列表子项实体，继续自 AbsShop
 */
public class ShopItem extends AbsShop {
	/** 标签 **/
	public String tag;
	/** 库存 **/
	public int num;
	/** 抢购人数 **/
	public int campNum;
	/** 领取方式。营业点显示这个字段，其他请无视 **/
	public String sendTypeStr;
	/** 地址 **/
	public String addres;
}
