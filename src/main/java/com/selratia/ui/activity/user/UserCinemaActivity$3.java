package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

class UserCinemaActivity$3 implements Response.ErrorListener {

	final UserCinemaActivity activity;

	UserCinemaActivity$3(UserCinemaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.dismissDialog();
		// With no networkResponse, no HTTP reply came back. Otherwise the body is decoded with the
		// platform default charset and its "msg" is shown.
		if (error.networkResponse == null) {
			activity.showToast("网络异常");
		} else {
			String errorJson = new String(error.networkResponse.data);
			try {
				JSONObject jsonObject = new JSONObject(errorJson);
				activity.showToast(jsonObject.optString("msg"));
			} catch (JSONException e) {
				activity.showToast("解析异常");
			}
		}
	}
}
