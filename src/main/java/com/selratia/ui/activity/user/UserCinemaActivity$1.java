package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.app.jsonparse.JSONParse;
import com.selratia.data.entity.UserCinemas;

import org.json.JSONObject;

class UserCinemaActivity$1 implements Response.Listener<JSONObject> {

	final UserCinemaActivity activity;

	UserCinemaActivity$1(UserCinemaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.cinemas = JSONParse.parseList(response.optString("cinemaList"),
				UserCinemas.class);

		// Null and empty results both show the empty state. Only a non-empty list shows content
		// and refreshes the adapter, which reads the new list directly.
		if (activity.cinemas == null) {
			activity.showMessage(activity.getContentContainer(), "暂无数据，赶紧去收藏电影院去吧！");
		} else {
			if (activity.cinemas.size() <= 0) {
				activity.showMessage(activity.getContentContainer(), "暂无数据，赶紧去收藏电影院去吧！");
			} else {
				activity.showContent();
				activity.adapter.notifyDataSetChanged();
			}
		}

	}
}
