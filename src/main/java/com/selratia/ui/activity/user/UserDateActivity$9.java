package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UserDateActivity$9 implements Response.ErrorListener {

	final UserDateActivity activity;
	private final File headFile;

	UserDateActivity$9(UserDateActivity activity, File headFile) {
		this.activity = activity;
		this.headFile = headFile;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The clipped file is removed on failure too.
		if (headFile.exists()) {
			headFile.delete();
		}

		// With no networkResponse, no reply came back. Otherwise the error body's "msg" is shown,
		// with a fallback toast when the body is not JSON.
		if (error.networkResponse == null) {
			activity.showToast("网络异常");
		} else {
			try {
				String errorJson = new String(error.networkResponse.data);
				JSONObject jsonObject = new JSONObject(errorJson);
				activity.showToast(jsonObject.optString("msg"));
			} catch (JSONException e) {
				activity.showToast("解析异常");
			}
		}
	}
}
