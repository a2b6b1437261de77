package com.selratia.ui.activity.user;

import com.app.utils.ClipPhoto;

class UserInfomationActivity$4$1 implements ClipPhoto.ClipPhotoListener {

    final UserInfomationActivity$4 host;

    UserInfomationActivity$4$1(UserInfomationActivity$4 host) {
        this.host = host;
    }

    /**
     * Uploads the clipped file, then closes the popup, whose dismiss listener undoes the dim.
     */
    @Override
    public void onPhotoClipped(String path) {
        UserInfomationActivity.requestHeadImageUpload(host.activity, path);
        host.activity.popupWindow.dismiss();
    }
}
