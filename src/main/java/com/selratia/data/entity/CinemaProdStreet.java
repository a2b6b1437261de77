package com.selratia.data.entity;

import com.alibaba.fastjson.JSONException;
import com.app.jsonparse.JSONParse;

import java.util.List;

import org.json.JSONObject;

public class CinemaProdStreet {

	/** 店铺 **/
	public String store;
	/** 抢购商品 列表 **/
	public List<Product> product;

	/**
	 * A null object leaves both fields unchanged. With org.json, optString gives an empty string
	 * when a key is missing.
	 */
	public void parseJson(JSONObject object) {
		if (object != null) {
			try {
				store = object.optString("store");
				// product is set to whatever JSONParse.parseList returns for the productList text and
				// Product.class.
				product = JSONParse.parseList(object.optString("productList"),
						Product.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inherits id, type, name, pic, price and point from AbsShop.
	 */
	public static class Product extends AbsShop {
		// 详细地址
		public String address;
		// /是否发布：WAIT审核中，COMPLETE已发布，PASS审核通过，FAILD审核失败
		public String auditing;
		/** 审核的描述 **/
		public String auditingStr;
		/** 抢购人数 **/
		public int campNum;
		/** 产品详情 **/
		public String content;
		/** 发布时间 **/
		public String createTime;
		// 营业点显示时间
		public String createTimeStr;
		/** 库存 **/
		public int num;
		/** 标签 **/
		public String tag;
		/** 发送类型,0营业点领取，1邮寄 **/
		public int sendType;
		/** 营业点显示标签 **/
		public String sendTypeStr;
		// 商品状态
		public String status;
	}
}
