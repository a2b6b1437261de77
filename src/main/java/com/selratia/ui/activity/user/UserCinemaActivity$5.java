package com.selratia.ui.activity.user;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

class UserCinemaActivity$5 implements SwipeMenuListView.OnMenuItemClickListener {

	final UserCinemaActivity activity;

	UserCinemaActivity$5(UserCinemaActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {

		// Index 0 is the single delete item added by the menu creator.
		case 0:
			// Must be set before the request, because the success handler removes this row.
			activity.selectedPosition = position;
			activity.cancelAttention(activity.cinemas.get(position).id);
			break;

		default:
			break;
		}
		// Returning false lets the list close the swipe menu after the click.
		return false;
	}
}
