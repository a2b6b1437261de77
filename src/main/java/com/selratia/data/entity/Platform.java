/*
 * Minimal holder for one channel's ticket price at a show time.
 */
package com.selratia.data.entity;

public class Platform {

	/**
	 * 渠道
	 */
	public String platform;

	/**
	 * 票价
	 */
	public float price;

	public String showTime;
}
