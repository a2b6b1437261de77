package com.selratia.ui.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selratia.ui.activity.cinema.CinemaDetailActivity;

class UserCinemaActivity$6 implements AdapterView.OnItemClickListener {

	final UserCinemaActivity activity;

	UserCinemaActivity$6(UserCinemaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, CinemaDetailActivity.class);
		// The detail screen gets the cinema id under "CID". position indexes cinemas directly, one
		// row per entry.
		intent.putExtra("CID", activity.cinemas.get(position).id);
		activity.startActivity(intent);
	}
}
