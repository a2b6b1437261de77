package com.selratia.ui.activity.user;

import android.view.WindowManager;
import android.widget.PopupWindow;

class UserInfomationActivity$6 implements PopupWindow.OnDismissListener {

    final UserInfomationActivity activity;

    UserInfomationActivity$6(UserInfomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }
}
