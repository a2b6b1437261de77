package com.selratia.data.entity;

/******************************
 * 电影详情
 */
public class FilmDetailEntity extends AbsFilm {

	// 简介
	public String phrase;
	// 电影描述内容
	public String content;
	// 电影图片
	public String pics;
	// 是否喜欢这部电影，（1表示喜欢，0表示非喜欢）
	public boolean isCollect;
}
