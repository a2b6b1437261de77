package com.selratia.ui.activity.user;

import android.view.WindowManager;
import android.widget.PopupWindow;

class UserDateActivity$7 implements PopupWindow.OnDismissListener {

	final UserDateActivity activity;

	UserDateActivity$7(UserDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Undoes the 0.5 alpha applied when the head-image popup is opened.
		lp.alpha = 1.0f;
		activity.getWindow().setAttributes(lp);
	}
}
