/*
 * Serializable interest tag paired with its display color. No serialVersionUID is declared, so
 * Java computes one from the class.
 */
package com.selratia.data.entity;

import java.io.Serializable;

public class Interest implements Serializable {

	public String tagName;
	/** 标签占位颜色 **/
	public String tagColor;

	@Override
	public String toString() {
		return "Interest [tagName=" + tagName + ", tagColor=" + tagColor + "]";
	}

}
