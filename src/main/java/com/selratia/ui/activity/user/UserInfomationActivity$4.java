package com.selratia.ui.activity.user;

import android.view.View;

import com.app.utils.ClipPhoto;

class UserInfomationActivity$4 implements View.OnClickListener {

    final UserInfomationActivity activity;

    UserInfomationActivity$4(UserInfomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ClipPhoto is created once and shared with the library button. Only the button that
        // created it attaches a listener, and both listeners behave the same.
        if (activity.clipPhoto == null) {
            activity.clipPhoto = new ClipPhoto(activity);
            activity.clipPhoto.setClipPhotoListener(new UserInfomationActivity$4$1(this));
        }
        activity.clipPhoto.openCamera();
    }
}
