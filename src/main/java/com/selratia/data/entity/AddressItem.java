package com.selratia.data.entity;

/**
 * 收货地址实体
 * 
 */
public class AddressItem {
	public String id;
	public String name;// 收货者姓名
	public String region;// 地区
	public String province;// 省
	public String city;// 城市
	public String address;// 地址
	public String phone;// 手机
	/**
	 * status is the string "1" or "0", so compare it with equals, not as a number.
	 */
	public String status;// 状态:1默认地址,0非默认地址
}
