package com.selratia.ui.activity.user;

import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;

import java.io.File;

/**
 * Upload failure: closes the progress dialog and deletes the temporary file before the base error
 * handling runs.
 */
class UserInfomationActivity$8 extends BaseTopBarDelayActivity.BaseErrorListener {

    final UserInfomationActivity activity;
    final File file;

    UserInfomationActivity$8(UserInfomationActivity activity, File file) {
        // BaseErrorListener is an inner class, so its constructor needs an enclosing instance,
        // supplied by this qualified super call.
        activity.super();
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissDialog();
        if (file.exists()) {
            file.delete();
        }
        super.onErrorResponse(error);
    }
}
