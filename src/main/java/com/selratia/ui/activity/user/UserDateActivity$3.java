package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.utils.DiskUser;

class UserDateActivity$3 implements Response.ErrorListener {

	final UserDateActivity activity;

	UserDateActivity$3(UserDateActivity activity) {
		this.activity = activity;
	}

	/**
	 * On failure the reason is shown and nothing is stored; the switch and label go back to the
	 * stored sex without sending it again.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.new BaseErrorListener().onErrorResponse(error);
		boolean male = "1".equals(DiskUser.getString(activity, "sex"));
		activity.sexSwitch.setOnCheckedChangeListener(null);
		activity.sexSwitch.setChecked(male);
		activity.sexSwitch.setOnCheckedChangeListener(new UserDateActivity$1(activity));
		activity.sexText.setText(male ? "男" : "女");
	}
}
