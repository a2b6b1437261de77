package com.selratia.ui.activity.user;

import com.app.utils.ClipPhoto;

/**
 * Same as the camera listener: upload the clipped file, then dismiss the popup.
 */
class UserInfomationActivity$5$1 implements ClipPhoto.ClipPhotoListener {

    final UserInfomationActivity$5 host;

    UserInfomationActivity$5$1(UserInfomationActivity$5 host) {
        this.host = host;
    }

    @Override
    public void onPhotoClipped(String path) {
        UserInfomationActivity.requestHeadImageUpload(host.activity, path);
        host.activity.popupWindow.dismiss();
    }
}
