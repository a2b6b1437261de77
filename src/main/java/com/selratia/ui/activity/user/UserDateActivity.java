/*
 * Shows the user's profile from values cached in DiskUser and edits them. Nickname, age, password
 * and address rows open their own edit screens; onResume rereads the stored values, so edits made
 * there appear on return. Sex is edited in place: each switch change posts the new value, stores
 * it only after a reply, and on error puts the switch and label back to the stored value. Tapping
 * the avatar dims the window and opens a bottom popup to pick camera or album; ClipPhoto returns a
 * clipped image path, which is uploaded as the headImg part. The file is then deleted whatever the
 * result, and on success the cached avatar is evicted and reloaded.
 */
package com.selratia.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.ClipPhoto;
import com.app.utils.DiskUser;
import com.app.utils.ImageLoaderOption;
import com.app.view.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selratia.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
@SuppressLint("InflateParams")
public class UserDateActivity extends BaseTopBarDelayActivity implements
		View.OnClickListener {

	/**
	 * Created on the first avatar tap and reused afterwards.
	 */
	PopupWindow headPopup;

	RoundedImageView headImage;
	private TextView nickNameText;
	private TextView ageText;
	SwitchButton sexSwitch;
	private TextView addressText;
	TextView sexText;

	/**
	 * Created by whichever of camera or album is tapped first, and the clip listener attached then
	 * serves both later choices; both listeners upload the result and close the popup.
	 */
	ClipPhoto clipPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_date);

		setCenterTitle("个人资料");

	}

	@Override
	protected void onContentSet() {
		((RelativeLayout) findViewById(R.id.userHeadLayout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.nickName_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.age_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.password_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.addr_layout))
				.setOnClickListener(this);

		headImage = (RoundedImageView) findViewById(R.id.userHead);
		nickNameText = (TextView) findViewById(R.id.user_nickName);
		ageText = (TextView) findViewById(R.id.user_age);
		addressText = (TextView) findViewById(R.id.user_addr);
		sexText = (TextView) findViewById(R.id.sex);
		sexSwitch = (SwitchButton) findViewById(R.id.switchButton);
		// Set before the change listener is attached, so this first state change sends no request.
		sexSwitch.setChecked(DiskUser.getString(this, "sex").equals("1"));
		sexSwitch.setOnCheckedChangeListener(new SexCheckedListener(this));

		String headUrl = DiskUser.getString(this, "headImg");
		ImageLoader.getInstance()
				.displayImage(headUrl, headImage, ImageLoaderOption.headOptions);
	}

	final void saveSex() {

		// The server value is 1 when the switch is checked and 2 otherwise.
		String sex = sexSwitch.isChecked() ? "1" : "2";

		SaveSexListener listener = new SaveSexListener(this, sex);
		SaveSexErrorListener errorListener = new SaveSexErrorListener(this);

		String url = ConstantUrl.USER_INFO_MODIFY_URL;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", DiskUser.getString(this, "token"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);

		// The value is stored locally only after the server replies. The error listener shows
		// why and puts the switch back.
		RequestHttp.postJson(getApplicationContext(), this, url, headers, params,
				listener, errorListener);
	}

	protected void loadData() {

	}

	@Override
	protected void onResume() {
		// 昵称
		String nickName = DiskUser.getString(this, "nickName", "");
		nickNameText.setText(nickName);

		// 性别
		String sexString = DiskUser.getString(this, "sex", "保密");
		// Only 1 means male; any other value, including the 保密 default when nothing is stored,
		// shows 女 and unchecks the switch.
		if ("1".equals(sexString)) {
			sexText.setText("男");
			sexSwitch.setChecked(true);
		} else {
			sexText.setText("女");
			sexSwitch.setChecked(false);
		}

		// 年龄
		String ageString = DiskUser.getString(this, "age");
		if (TextUtils.isEmpty(ageString)) {
			ageText.setText("未知");
		} else {
			ageText.setText(ageString);
		}

		// 地址
		StringBuilder addrString = new StringBuilder();

		// 省份
		String provinceString = DiskUser.getString(this, "province");
		if (!TextUtils.isEmpty(provinceString)) {
			addrString.append(provinceString);
		}

		// 城市
		String cityString = DiskUser.getString(this, "city");
		if (!TextUtils.isEmpty(cityString)) {
			addrString.append(cityString);
		}

		// 详细地址
		String address = DiskUser.getString(this, "address");
		if (!TextUtils.isEmpty(address)) {
			addrString.append(address);
		}

		if (TextUtils.isEmpty(addrString)) {
			addressText.setText("未知");
		} else {
			addressText.setText(addrString.toString());
		}

		// The base onResume runs only after all fields are filled.
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userHeadLayout:// 头像

			// The popup is built on the first tap, so headPopup is non-null below.
			if (headPopup == null) {
				showHeaderPopup();
			}

			// Dims the whole window to half opacity; PopupDismissListener restores it to 1.0 when
			// the popup closes.
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.alpha = 0.5f;
			getWindow().setAttributes(layoutParams);

			if (headPopup.isShowing()) {
				headPopup.dismiss();
			} else {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

				// 窗口高度减去可见区域高度和顶部偏移，作为弹窗的底部偏移
				int top = rect.top;
				// The offset is the decor view height left after the visible frame and its top
				// offset; for example a decor height of 1920 with a frame from 50 to 1800 gives
				// 1920 - 1750 - 50 = 120 pixels above the bottom edge.
				int statusBarHeight = getWindow().getDecorView().getHeight()
						- (rect.bottom - rect.top) - top;
				this.headPopup.showAtLocation(
						getWindow().getDecorView(),
						android.view.Gravity.BOTTOM, 0,
						statusBarHeight);
			}

			break;
		case R.id.nickName_layout:// 昵称
			Intent nickNameIntent = new Intent(this,
					UserModifyNameAgeActivity.class);
			// The same edit screen is opened with isNickName true here and false from the age row.
			nickNameIntent.putExtra("isNickName", true);
			startActivity(nickNameIntent);
			break;
		case R.id.password_layout:// 密码
			Intent passwordIntent = new Intent(this,
					UserModifyPassWdActivity.class);
			startActivity(passwordIntent);

			break;
		case R.id.age_layout:// 年龄
			Intent ageIntent = new Intent(this, UserModifyNameAgeActivity.class);
			ageIntent.putExtra("isNickName", false);
			startActivity(ageIntent);
			break;
		case R.id.addr_layout: // 居住地
			Intent addrIntent = new Intent(this, UserModifyAddrActivity.class);
			startActivity(addrIntent);
			break;
		default:
			break;
		}
	}

	private void showHeaderPopup() {

		View view = getLayoutInflater().inflate(R.layout.pop_modify_header,
				null);

		TextView mCamera = (TextView) view.findViewById(R.id.camera);
		TextView mPhoto = (TextView) view.findViewById(R.id.photo_library);
		Button mCloseBtn = (Button) view.findViewById(R.id.cancel_pop);
		// 设置按钮监听
		mCloseBtn.setOnClickListener(new PopupCloseClickListener(this));

		// 设置按钮监听
		mCamera.setOnClickListener(new CameraClickListener(this));

		// 设置按钮监听
		mPhoto.setOnClickListener(new AlbumClickListener(this));

		// 初始化头像选择框
		headPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// The popup is focusable and fills the screen width, with its height set by its content.
		headPopup.setAnimationStyle(R.style.popwin_anim_style);

		// A background set together with outside touchable lets a touch outside the popup close
		// it.
		headPopup.setBackgroundDrawable(new BitmapDrawable());
		headPopup.setOutsideTouchable(true);

		headPopup.setOnDismissListener(new PopupDismissListener(this));

	}

	/**
	 * 上传头像
	 */
	final void uploadHeadImage(String pathname) {
		// The same file is handed to both listeners, so it is deleted after either a success or an
		// error reply.
		File headFile = new File(pathname);

		HeadUploadListener listener = new HeadUploadListener(this, headFile);
		HeadUploadErrorListener errorListener = new HeadUploadErrorListener(this, headFile);

		String url = ConstantUrl.USER_INFO_MODIFY_URL;

		HashMap<String, String> headers = new HashMap<String, String>(2);
		headers.put("token", DiskUser.getString(this, "token"));

		// Uses the same URL as the sex change, sending the image as a multipart part named headImg
		// with the token header.
		RequestHttp.uploadMultipart(this.getApplicationContext(), this, url, headers,
				"headImg", headFile, null, listener, errorListener, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only once the camera or album has been used; before that they are
		// ignored.
		if (clipPhoto != null) {
			clipPhoto.onActivityResult(requestCode, resultCode, data);
		}
	}

	static class SexCheckedListener implements CompoundButton.OnCheckedChangeListener {

		final UserDateActivity activity;

		SexCheckedListener(UserDateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Updates the label at once, before the server answers.
			if (isChecked) {
				activity.sexText.setText("男");
			} else {
				activity.sexText.setText("女");
			}

			// Every change made while this listener is attached sends a request, whether the user
			// or the code changed it.
			activity.saveSex();

		}
	}

	static class SaveSexListener implements Response.Listener<JSONObject> {

		final UserDateActivity activity;
		private final String sex;

		SaveSexListener(UserDateActivity activity, String sex) {
			this.activity = activity;
			this.sex = sex;
		}

		@Override
		public void onResponse(JSONObject response) {
			// The new value is stored whenever a non-null reply arrives, with or without a result
			// object carrying a msg.
			if (response != null) {
				JSONObject jsonObject = response.optJSONObject("result");
				if (jsonObject != null) {
					activity.showToast(jsonObject.optString("msg"));
				}

				DiskUser.putString(activity, "sex", sex);
			}
		}
	}

	static class SaveSexErrorListener implements Response.ErrorListener {

		final UserDateActivity activity;

		SaveSexErrorListener(UserDateActivity activity) {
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
			// The listener is detached while the stored value is put back, so the revert does not
			// call saveSex and send another request; a fresh listener is attached afterwards.
			activity.sexSwitch.setOnCheckedChangeListener(null);
			activity.sexSwitch.setChecked(male);
			activity.sexSwitch.setOnCheckedChangeListener(new SexCheckedListener(activity));
			activity.sexText.setText(male ? "男" : "女");
		}
	}

	static class PopupCloseClickListener implements View.OnClickListener {

		final UserDateActivity activity;

		PopupCloseClickListener(UserDateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Guards against a close tap when the popup is already closed.
			if (activity.headPopup.isShowing()) {
				activity.headPopup.dismiss();
			}
		}
	}

	static class CameraClickListener implements View.OnClickListener {

		final UserDateActivity activity;

		CameraClickListener(UserDateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.clipPhoto == null) {
				activity.clipPhoto = new ClipPhoto(activity);
				activity.clipPhoto.setClipPhotoListener(new CameraClipListener(this));
			}

			// ClipPhoto takes over from here and calls the clip listener with the clipped file
			// path.
			activity.clipPhoto.openCamera();
		}
	}

	static class CameraClipListener implements ClipPhoto.ClipPhotoListener {

		final CameraClickListener clickListener;

		CameraClipListener(CameraClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onPhotoClipped(String pathname) {
			clickListener.activity.uploadHeadImage(pathname);

			// Closing the popup also runs PopupDismissListener, which undims the window.
			clickListener.activity.headPopup.dismiss();
		}
	}

	static class AlbumClickListener implements View.OnClickListener {

		final UserDateActivity activity;

		AlbumClickListener(UserDateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.clipPhoto == null) {
				activity.clipPhoto = new ClipPhoto(activity);
				activity.clipPhoto.setClipPhotoListener(new AlbumClipListener(this));
			}

			activity.clipPhoto.openAlbum();
		}
	}

	static class AlbumClipListener implements ClipPhoto.ClipPhotoListener {

		final AlbumClickListener clickListener;

		AlbumClipListener(AlbumClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onPhotoClipped(String pathname) {
			clickListener.activity.uploadHeadImage(pathname);

			clickListener.activity.headPopup.dismiss();
		}
	}

	static class PopupDismissListener implements PopupWindow.OnDismissListener {

		final UserDateActivity activity;

		PopupDismissListener(UserDateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {

			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = 1.0f;
			// Restores full opacity after the dimming done when the popup opened.
			activity.getWindow().setAttributes(lp);
		}
	}

	static class HeadUploadListener implements Response.Listener<String> {

		final UserDateActivity activity;
		private final File headFile;

		HeadUploadListener(UserDateActivity activity, File headFile) {
			this.activity = activity;
			this.headFile = headFile;
		}

		@Override
		public void onResponse(String response) {
			try {

				// The clipped file is deleted before the reply is parsed, so it is removed even
				// when parsing fails.
				if (headFile.exists()) {
					headFile.delete();
				}

				JSONObject responseObject = new JSONObject(response);

				// getJSONObject and getString throw if result or msg is missing; the catch then
				// shows 解析异常 and the avatar is not reloaded.
				JSONObject resultObject = responseObject
						.getJSONObject("result");
				activity.showToast(resultObject.getString("msg"));

				// 清除头像缓存并重新加载
				String headUrl = DiskUser.getString(activity, "headImg");

				MemoryCacheUtils.removeFromCache(headUrl, ImageLoader
						.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache(headUrl, ImageLoader
						.getInstance().getDiskCache());
				ImageLoader.getInstance().displayImage(headUrl,
						activity.headImage, ImageLoaderOption.headOptions);
			} catch (JSONException e) {
				activity.showToast("解析异常");
			}
		}
	}

	static class HeadUploadErrorListener implements Response.ErrorListener {

		final UserDateActivity activity;
		private final File headFile;

		HeadUploadErrorListener(UserDateActivity activity, File headFile) {
			this.activity = activity;
			this.headFile = headFile;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The uploaded file is deleted on failure too.
			if (headFile.exists()) {
				headFile.delete();
			}

			// Without a network response a network error is shown; otherwise the error body is
			// parsed and its msg shown, or 解析异常 if it is not JSON.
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
}
