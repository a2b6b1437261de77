package com.selratia.ui.activity.user;

import android.view.View;

import com.app.utils.ClipPhoto;

class UserInfomationActivity$5 implements View.OnClickListener {

    final UserInfomationActivity activity;

    UserInfomationActivity$5(UserInfomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The first of the camera or library taps creates the shared ClipPhoto. A later tap reuses
        // it and keeps its existing listener.
        if (activity.clipPhoto == null) {
            activity.clipPhoto = new ClipPhoto(activity);
            activity.clipPhoto.setClipPhotoListener(new UserInfomationActivity$5$1(this));
        }
        activity.clipPhoto.openAlbum();
    }
}
