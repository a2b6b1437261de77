/*
 * Film list entry that adds a code and a country to the shared AbsFilm fields.
 */
package com.selratia.data.entity;

public class ItemFilm extends AbsFilm {
	// 代号
	public String code;
	// 国家(地区)
	public String country;
}
