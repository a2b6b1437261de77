package com.selratia.ui.activity.user;

import android.view.View;

/**
 * Forwards user taps on the sex switch to modifySex.
 */
class UserInfomationActivity$1 implements View.OnClickListener {

    final UserInfomationActivity activity;

    UserInfomationActivity$1(UserInfomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.modifySex();
    }
}
