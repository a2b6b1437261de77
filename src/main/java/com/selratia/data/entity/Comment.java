/*
 * Plain holder for one comment on a favourite item, with the commenter's id, avatar, nickname and
 * a long date.
 */
package com.selratia.data.entity;

/** 喜爱评论信息 **/
public class Comment {
	public String id;
	public String userId;
	/** 评论 **/
	public String comment;
	/** 喜爱的ID **/
	public String activityId;

	public String headImg;
	public String nickName;
	public long date;
}
