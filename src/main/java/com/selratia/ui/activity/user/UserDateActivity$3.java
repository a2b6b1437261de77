package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UserDateActivity$3 implements Response.ErrorListener {

	final UserDateActivity activity;

	UserDateActivity$3(UserDateActivity activity) {
		this.activity = activity;
	}

	/**
	 * On failure there is no toast and no local change, and the switch keeps its new state.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
