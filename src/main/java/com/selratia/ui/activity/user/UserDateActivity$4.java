package com.selratia.ui.activity.user;

import android.view.View;

class UserDateActivity$4 implements View.OnClickListener {

	final UserDateActivity activity;

	UserDateActivity$4(UserDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dismissing fires the dismiss listener, which restores the window alpha.
		if (activity.headPopup.isShowing()) {
			activity.headPopup.dismiss();
		}
	}
}
