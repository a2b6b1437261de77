/*
 * Abstract base for shop goods that cost points, money or both, with type holding the matching
 * TYPE_SHOP_ code.
 */
package com.selratia.data.entity;

/**
 * 商城
 * 
 */
public abstract class AbsShop {
	public String id;
	/** 商品类型:0积分，1价格，2积分加价格 **/
	public String type;
	/** 商品名称 **/
	public String name;
	/** 商品图片 **/
	public String pic;
	/** 商品价格 **/
	public double price;
	/** 商品所需积分 **/
	public int point;

	public static String TYPE_SHOP_POINT = "0";
	public static String TYPE_SHOP_PRICE = "1";
	public static String TYPE_SHOP_POINT_PRICE = "2";
}
