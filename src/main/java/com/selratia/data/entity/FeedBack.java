/*
 * Plain holder for one feedback entry; its toString prints all four fields for logging.
 */
package com.selratia.data.entity;

/******************************
 * 意见反馈
 */
public class FeedBack {
	public String id;
	/** 意见时间 **/
	public String dateStr;
	/** 意见内容 **/
	public String content;

	public String userId;

	@Override
	public String toString() {
		return "FeedBack [dateStr=" + dateStr + ", content=" + content
				+ ", id=" + id + ", userId=" + userId + "]";
	}

}
