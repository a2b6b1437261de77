/*
 * Callback receiving the province, city and district chosen in the menu.
 */
package com.app.view;

import com.selratia.db.Area;

/**
 * 城市级联菜单选择监听器
 */
public interface CascadingMenuViewOnSelectListener {
	void onSelect(Area province, Area city, Area district);
}
