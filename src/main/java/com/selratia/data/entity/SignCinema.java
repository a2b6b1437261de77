/*
 * Cinema row with distance, star rating, district and a collected flag; toString prints every
 * field for logging.
 */
package com.selratia.data.entity;

public class SignCinema  {

	public String address;// 地址

	public String id;

	public String name;// 影院名称

	public String pic;// 图片

	public float range;

	public float rate;// 评星

	public String district;// 区县

	/**
	 * Collected is a boolean here, unlike the int follow flag (1 or 0) on CinemaInfo.
	 */
	public boolean collect;

	@Override
	public String toString() {
		return "SignCinema [address=" + address + ", id=" + id + ", name="
				+ name + ", pic=" + pic + ", range=" + range + ", rate=" + rate
				+ ", district=" + district + ", collect=" + collect + "]";
	}
	
	
	
}
