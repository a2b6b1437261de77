package com.selratia.ui.activity.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.selratia.R;

class UserCinemaActivity$4 implements SwipeMenuCreator {

	final UserCinemaActivity activity;

	UserCinemaActivity$4(UserCinemaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create(SwipeMenu menu) {
		// 删除菜单项
		SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
		deleteItem.setWidth(activity.dpToPx(90));
		deleteItem.setIcon(R.drawable.ic_delete);
		// This is the only item, so it has index 0 in the menu click listener. Its width is 90 dp
		// converted to pixels for the current screen.
		menu.addMenuItem(deleteItem);
	}
}
