package com.selratia.data.entity;

/******************************
 * 特色发布活动数据实体
 */
public class SpecialActivity extends AbsActivity {
	/** 城市 **/
	public String city;
	/** 影院ID **/
	public String cinemaInfoId;
	/** 影院名字 **/
	public String cinemaName;
	/** 标签 **/
	public String tags;
	/** 拼团内容 **/
	public String content;
	/** 参与人数 **/
	public int count;
	/**
	 * price is a float here, while UserPublishActivity.price is a double.
	 */
	public float price;
	/** 审核状态 **/
	public String status;
	/** 个数 **/
	public int totalCount;
}
