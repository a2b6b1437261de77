package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.selratia.event.AttentionDetailCinema;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class UserCinemaActivity$2 implements Response.Listener<JSONObject> {

	final UserCinemaActivity activity;
	private final String cid;

	UserCinemaActivity$2(UserCinemaActivity activity, String cid) {
		this.activity = activity;
		this.cid = cid;
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.dismissDialog();
		if (activity.cinemas != null) {

			// Removes the row at selectedPosition, set by the swipe menu before the request.
			// onEvent then sees it is not -1 and skips the reload.
			activity.cinemas.remove(activity.selectedPosition);
			activity.adapter.notifyDataSetChanged();
		}
		EventBus.getDefault().post(new AttentionDetailCinema(cid, false));
	}
}
