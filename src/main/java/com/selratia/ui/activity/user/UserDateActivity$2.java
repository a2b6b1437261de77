package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.app.utils.DiskUser;

import org.json.JSONObject;

class UserDateActivity$2 implements Response.Listener<JSONObject> {

	final UserDateActivity activity;
	private final String sex;

	UserDateActivity$2(UserDateActivity activity, String sex) {
		this.activity = activity;
		this.sex = sex;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (response != null) {
			JSONObject jsonObject = response.optJSONObject("result");
			if (jsonObject != null) {
				activity.showToast(jsonObject.optString("msg"));
			}

			// The stored value changes whenever a response arrives, even when it has no "result"
			// object.
			DiskUser.putString(activity, "sex", sex);
		}
	}
}
