package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import org.json.JSONObject;

/**
 * Success listener for the sex change; it keeps the value that was sent.
 */
class UserInfomationActivity$2 implements Response.Listener<JSONObject> {

    final UserInfomationActivity activity;
    final String sex;

    UserInfomationActivity$2(UserInfomationActivity activity, String sex) {
        this.activity = activity;
        this.sex = sex;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleSexResponse(response);
    }

    /**
     * Any non-null response stores the sent sex locally, even without "result". A "result" object
     * adds a message dialog. A null response changes nothing.
     */
    public void handleSexResponse(JSONObject response) {
        if (response != null) {
            JSONObject jsonObject = response.optJSONObject("result");
            if (jsonObject != null) {
                MaterialDialogsHelp.showMessage(activity, jsonObject.optString("msg"),
                        R.string.dialog_positive_text, 0);
            }

            DiskUser.putString(activity, "sex", sex);
        }
    }
}
