package com.selratia.ui.activity.user;

import android.view.View;

import com.app.utils.ClipPhoto;

class UserDateActivity$5 implements View.OnClickListener {

	final UserDateActivity activity;

	UserDateActivity$5(UserDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The listener is attached only when this click creates ClipPhoto. If the album button
		// created it first, that button's listener stays.
		if (activity.clipPhoto == null) {
			activity.clipPhoto = new ClipPhoto(activity);
			activity.clipPhoto.setClipPhotoListener(new UserDateActivity$5$1(this));
		}

		activity.clipPhoto.openCamera();
	}
}
