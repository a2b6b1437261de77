package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratia.R;
import com.selratia.data.entity.UserCinemas;
import com.selratia.event.AttentionDetailCinema;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 我的关注影院
 */
public class UserCinemaActivity extends BaseTopBarNetActivity {

	UserCinemaAdapter adapter;
	private SwipeMenuListView listView;
	List<UserCinemas> cinemas;
	/**
	 * Row whose cancel is pending from this list, or -1 when none. The swipe menu sets it, and the
	 * cancel success handler and onEvent read it.
	 */
	int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCenterTitle("关注影院");

		EventBus.getDefault().register(this);
	}

	@Override
	protected View createEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.activity_user_cinema,
				getContentContainer(), true);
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
		// A cancel started from this list has already removed its row locally, so only events with
		// no pending row trigger a reload.
		if (selectedPosition == -1) {
			loadCinemas();
		}
		// Reset in both cases so the next event from the detail screen reloads the list.
		selectedPosition = -1;
	}

	/**
	 * 监听登录
	 * 
	 * @param message
	 */
	public void onEvent(String message) {
		// Reload after login so the request carries the new token.
		if ("com.selratia.event.Login".equals(message)) {
			onViewsReady();
		}
	}

	private void loadCinemas() {
		UserCinemaActivity$1 listener = new UserCinemaActivity$1(this);
		BaseNetViewActivity.BaseErrorListener errorListener = new BaseNetViewActivity.BaseErrorListener();
		String url = ConstantUrl.MY_COLLECTS_URL;

		HashMap<String, String> headers = new HashMap<String, String>(2);
		headers.put("token", DiskUser.getString(this, "token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, url, headers, null, listener,
				errorListener);
	}

	/**
	 * Both listeners dismiss the loading dialog. Status "0" is sent together with the cinema id.
	 */
	final void cancelAttention(String cid) {
		showDialog("取消关注");
		UserCinemaActivity$2 listener = new UserCinemaActivity$2(this, cid);
		UserCinemaActivity$3 errorListener = new UserCinemaActivity$3(this);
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
		UserCinemaActivity$4 creator = new UserCinemaActivity$4(this);
		listView.setMenuCreator(creator);

		// 菜单点击：取消关注
		listView.setOnMenuItemClickListener(new UserCinemaActivity$5(this));

		// 列表点击：进入影院详情
		listView.setOnItemClickListener(new UserCinemaActivity$6(this));

	}

	/**
	 * Truncates toward zero: 90 dp at density 2.0 gives 180 px, and at 1.5 gives 135 px.
	 */
	int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	class UserCinemaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// cinemas is null until the first response arrives, so the list shows no rows instead
			// of failing.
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
			if (convertView == null) {
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_user_cinema, null);
				// The holder is stored once per inflated row and reused when the row is recycled.
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// getCount returns 0 while cinemas is null, so this is only reached once a list is
			// loaded.
			UserCinemas cinema = cinemas.get(position);

			holder.tvName.setText(cinema.cinemaName);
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

	// Declared here so that the listener part in this package ($3) may call it.
	@Override
	protected void showToast(String msg) {
		super.showToast(msg);
	}

	@Override
	protected void onDestroy() {
		// Paired with the call made on the same bus in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
