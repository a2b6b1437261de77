package com.selratia.ui.activity.user;

import android.widget.CompoundButton;

class UserDateActivity$1 implements CompoundButton.OnCheckedChangeListener {

	final UserDateActivity activity;

	UserDateActivity$1(UserDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The label changes first, then the new value is submitted to the server.
			activity.sexText.setText("男");
		} else {
			activity.sexText.setText("女");
		}

		activity.saveSex();

	}
}
