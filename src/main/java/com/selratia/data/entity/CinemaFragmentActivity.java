package com.selratia.data.entity;

/**
 * 影院详情内的活动数据实体
 * 
 */
public class CinemaFragmentActivity {
	public String id;
	/** tag 标签:招E联，众筹项目**/
	public String type;
	/**活动标题**/
	public String title;
	/** 影院名字 **/
	public String cinemaName;
	/**拼团价格**/
	public float price;
	/**图片**/
	public String pics;
	/**
	 * 审核状态: "WAIT" : "待审核", "COMPLETE" : "通过" , "PASS":"拼团结束", "FAILD":"不通过",
	 * "UNPAY":"未支付","PAY":"已支付"
	 */
	public String auditing;
	/**
	 * dateRange and address are preformatted strings and are not parsed or checked here.
	 */
	public String dateRange;
	public String address;
}
