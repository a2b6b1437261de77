package com.selratia.ui.activity.user;

import com.app.utils.ClipPhoto;

class UserDateActivity$5$1 implements ClipPhoto.ClipPhotoListener {

	final UserDateActivity$5 clickListener;

	UserDateActivity$5$1(UserDateActivity$5 clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onPhotoClipped(String pathname) {
		// Upload first, then close the popup. The dismiss listener undoes the dimming.
		clickListener.activity.uploadHeadImage(pathname);

		clickListener.activity.headPopup.dismiss();
	}
}
