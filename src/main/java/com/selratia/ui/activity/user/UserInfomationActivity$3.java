package com.selratia.ui.activity.user;

import android.view.View;

class UserInfomationActivity$3 implements View.OnClickListener {

    final UserInfomationActivity activity;

    UserInfomationActivity$3(UserInfomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The guard makes a second tap a no-op. Dismissing also restores the window alpha.
        if (activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }
    }
}
