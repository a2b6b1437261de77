package com.selratia.ui.activity.user;

import android.view.View;

import com.app.utils.ClipPhoto;

class UserDateActivity$6 implements View.OnClickListener {

	final UserDateActivity activity;

	UserDateActivity$6(UserDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The listener is attached only when this click creates ClipPhoto. If the camera button
		// created it first, that button's listener stays.
		if (activity.clipPhoto == null) {
			activity.clipPhoto = new ClipPhoto(activity);
			activity.clipPhoto.setClipPhotoListener(new UserDateActivity$6$1(this));
		}

		activity.clipPhoto.openAlbum();
	}
}
