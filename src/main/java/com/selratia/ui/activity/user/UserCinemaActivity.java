/*
 * Shows the signed-in user's followed cinemas in a swipe-menu list and lets the user unfollow a
 * cinema or open its detail screen. The list is fetched with the stored token and stored in
 * cinemas, which the adapter and every listener read by row position. Swiping a row and tapping
 * its delete item sets selectedPosition, then posts an unfollow request; on success that row is
 * removed and an AttentionDetailCinema event is posted. The activity receives events on EventBus
 * from onCreate to onDestroy and reloads the list on login, or when an unfollow event arrives with
 * no swipe-delete pending.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratia.R;
import com.selratia.data.entity.UserCinemas;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注影院
 */
public class UserCinemaActivity extends BaseTopBarNetActivity {

	UserCinemaAdapter adapter;
	private SwipeMenuListView listView;
	/**
	 * Stays null until the first list response arrives, and each load replaces it; the adapter
	 * counts null as zero rows.
	 */
	List<UserCinemas> cinemas;
	/**
	 * Holds the row of the swipe-delete in flight; -1 means none is pending.
	 */
	int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterTitle("关注影院");

		// Matches the unregister in onDestroy, so both onEvent methods only run while the activity
		// exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected View createEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.activity_user_cinema,
				getContentContainer(), true);
		// The list and its listeners are wired here, before onViewsReady starts the first load.
		initListView(view);
		return view;
	}

	@Override
	protected void onViewsReady() {
		loadCinemas();
	}

	/**
	 * 影院详情页取消关注时重新加载列表
	 * 
	 * @param event
	 */
	public void onEvent(AttentionDetailCinema event) {
		// The activity also receives the event it posts after its own unfollow; selectedPosition
		// is still set then, so no reload happens, and it is reset either way.
		if (selectedPosition == -1) {
			loadCinemas();
		}
		selectedPosition = -1;
	}

	/**
	 * 监听登录
	 * 
	 * @param message
	 */
	public void onEvent(String message) {
		// Login arrives as this plain string event and repeats the first load with the new token.
		if ("com.selratia.event.Login".equals(message)) {
			onViewsReady();
		}
	}

	/**
	 * Sends a GET with only the token header; the response replaces the whole list, and errors go
	 * to the base error listener.
	 */
	private void loadCinemas() {
		CinemaListListener listener = new CinemaListListener(this);
		BaseNetViewActivity.BaseErrorListener errorListener = new BaseNetViewActivity.BaseErrorListener();
		String url = ConstantUrl.MY_COLLECTS_URL;

		HashMap<String, String> headers = new HashMap<String, String>(2);
		headers.put("token", DiskUser.getString(this, "token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, url, headers, null, listener,
				errorListener);
	}

	/**
	 * Posts status "0" for the cinema id; the progress dialog stays up until either listener
	 * dismisses it.
	 */
	final void cancelAttention(String cid) {
		showDialog("取消关注");
		CancelAttentionListener listener = new CancelAttentionListener(this, cid);
		CancelAttentionErrorListener errorListener = new CancelAttentionErrorListener(this);
		String url = ConstantUrl.MOVIE_COLLECT_SET_URL;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("status", "0");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", DiskUser.getString(this, "token"));
		RequestHttp.postJson(getApplicationContext(), this, url, headers, params,
				listener, errorListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		default:
			break;
		}
	}

	private void initListView(View view) {
		listView = (SwipeMenuListView) view.findViewById(R.id.listView);
		adapter = new UserCinemaAdapter();
		listView.setAdapter(adapter);

		// 侧滑删除菜单
		DeleteMenuCreator creator = new DeleteMenuCreator(this);
		listView.setMenuCreator(creator);

		// 菜单点击：取消关注
		listView.setOnMenuItemClickListener(new DeleteMenuClickListener(this));

		// 列表点击：进入影院详情
		listView.setOnItemClickListener(new CinemaClickListener(this));

	}

	/**
	 * Converts density-independent pixels to whole pixels using the display density, for example
	 * 90 at density 2.0 gives 180.
	 */
	int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	class UserCinemaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so nothing is drawn before the first response.
			return cinemas == null ? 0 : cinemas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new views are inflated and given a holder; recycled views reuse the holder in
			// their tag.
			if (convertView == null) {
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_user_cinema, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			UserCinemas cinema = cinemas.get(position);

			holder.tvName.setText(cinema.cinemaName);
			// Shows the rate with 分 appended, for example a rate of 8 shows as 8分.
			holder.tvScore.setText(cinema.rate + "分");
			holder.tvSubName.setText(cinema.address);

			return convertView;
		}

		class ViewHolder {
			TextView tvName; // 影院名称
			TextView tvScore;// 影院分数
			TextView tvSubName;// 影院地址

			public ViewHolder(View view) {
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvSubName = (TextView) view.findViewById(R.id.tv_subName);
				tvScore = (TextView) view.findViewById(R.id.tv_score);
			}
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	static class CinemaListListener implements Response.Listener<JSONObject> {

		final UserCinemaActivity activity;

		CinemaListListener(UserCinemaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// A missing key or an empty list both lead to the same empty-state message, and the
			// adapter is not refreshed in that case.
			activity.cinemas = JSONParse.parseList(response.optString("cinemaList"),
					UserCinemas.class);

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

	static class CancelAttentionListener implements Response.Listener<JSONObject> {

		final UserCinemaActivity activity;
		private final String cid;

		CancelAttentionListener(UserCinemaActivity activity, String cid) {
			this.activity = activity;
			this.cid = cid;
		}

		@Override
		public void onResponse(JSONObject response) {
			activity.dismissDialog();
			if (activity.cinemas != null) {

				// Removes by the recorded row rather than by cid, so the list must not have
				// changed since the swipe.
				activity.cinemas.remove(activity.selectedPosition);
				activity.adapter.notifyDataSetChanged();
			}
			// Carries the cid and false to every subscriber, this activity included.
			EventBus.getDefault().post(new AttentionDetailCinema(cid, false));
		}
	}

	static class CancelAttentionErrorListener implements Response.ErrorListener {

		final UserCinemaActivity activity;

		CancelAttentionErrorListener(UserCinemaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.dismissDialog();
			// No network response means the request never got an HTTP reply; otherwise the body is
			// read as JSON and its msg is shown.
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

	static class DeleteMenuCreator implements SwipeMenuCreator {

		final UserCinemaActivity activity;

		DeleteMenuCreator(UserCinemaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void create(SwipeMenu menu) {
			// 删除菜单项
			SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
			// Builds the single menu item every row gets: a red 90dp-wide item showing the delete
			// icon.
			deleteItem.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
			deleteItem.setWidth(activity.dpToPx(90));
			deleteItem.setIcon(R.drawable.ic_delete);
			menu.addMenuItem(deleteItem);
		}
	}

	static class DeleteMenuClickListener implements SwipeMenuListView.OnMenuItemClickListener {

		final UserCinemaActivity activity;

		DeleteMenuClickListener(UserCinemaActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {

			// Index 0 is the only item DeleteMenuCreator adds; the row is recorded before the
			// request so the success listener knows which one to remove.
			case 0:
				activity.selectedPosition = position;
				activity.cancelAttention(activity.cinemas.get(position).id);
				break;

			default:
				break;
			}
			// Returning false lets the list close the swiped menu after the click.
			return false;
		}
	}

	static class CinemaClickListener implements AdapterView.OnItemClickListener {

		final UserCinemaActivity activity;

		CinemaClickListener(UserCinemaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity, CinemaDetailActivity.class);
			// The detail screen receives the cinema id under the key CID.
			intent.putExtra("CID", activity.cinemas.get(position).id);
			activity.startActivity(intent);
		}
	}
}
