/*
 * Base for toolbar screens that report request errors only through dialogs, with no inline loading
 * or error views. Setting the content by layout id finds the toolbar, styles it, installs it as
 * the action bar and then calls the subclass's onContentSet. It also supplies a reusable progress
 * dialog, center-title setters and a Volley error listener, and it cancels requests tagged with
 * the activity before destruction.
 */
package com.app.base.app;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络操作相关
 */
public abstract class BaseTopBarDelayActivity extends BaseActivity{
	protected Toolbar toolbar;

	protected abstract void onContentSet();

	MaterialDialog progressDialog;

	@Override
	protected void initView() {
	}
	
	protected void showDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(this)
					.content(msg)
					.canceledOnTouchOutside(false)
					.progress(true, 0)
					.cancelable(false).build();
		}
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Only the layout-id overload runs toolbar setup and onContentSet; setContentView with a View
	 * skips both.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initToolbar();
		onContentSet();
	}

	/**
	 * Requires the current layout to contain a center_title TextView; without it, the lookup
	 * yields null and setText throws.
	 */
	protected void setCenterTitle(String title){
		((TextView) findViewById(R.id.center_title)).setText(title);
	}

	protected void setCenterTitle(int resId){
		((TextView) findViewById(R.id.center_title)).setText(resId);
	}

	protected void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.topbar);
		// The toolbar is optional here; layouts without a topbar get no action bar setup.
		if (toolbar != null) {
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			toolbar.setBackgroundColor(getResources().getColor(R.color.topBarColor));
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	public class BaseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if (volleyError.networkResponse == null) {
				MaterialDialogsHelp.showMessage(BaseTopBarDelayActivity.this,
						R.string.error_network, R.string.dialog_positive_text, 0);
				return;
			}
			int statusCode = volleyError.networkResponse.statusCode;
			if (statusCode == 401) {
				String errorMsg = "";
				if (TextUtils.isEmpty(DiskUser.getString(
						BaseTopBarDelayActivity.this, "token"))) {
					errorMsg = getResources().getString(R.string.no_login);
				} else
					errorMsg = getResources().getString(R.string.invalid_login);
				MaterialDialogsHelp.showSignInPromptMessage(BaseTopBarDelayActivity.this, errorMsg);
			} else if (statusCode == 404) {
				MaterialDialogsHelp.showMessage(BaseTopBarDelayActivity.this,
						R.string.error_404, R.string.dialog_positive_text, 0);
			} else if (statusCode == 500) {
				MaterialDialogsHelp.showMessage(BaseTopBarDelayActivity.this,
						R.string.error_500, R.string.dialog_positive_text, 0);
			} else if (statusCode == -207) {//手机号未绑定
				MaterialDialogsHelp.showBindPhonePrompt(BaseTopBarDelayActivity.this,
						R.string.bind_phone);
			} else {
				// Other codes show the msg field of a JSON body; an empty body shows nothing.
				try {
					String jsonString = new String(volleyError.networkResponse.data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						MaterialDialogsHelp.showMessage(BaseTopBarDelayActivity.this,
								jsonObject.optString("msg"), R.string.dialog_positive_text, 0);
					}
				} catch (JSONException e) {
					MaterialDialogsHelp.showMessage(BaseTopBarDelayActivity.this,
							R.string.error_parser_json, R.string.dialog_positive_text, 0);
				}
			}
		}
	}

	protected void cancelRequests(Object tag) {
		RequestHttp.getRequestQueue().cancelAll(tag);
	}

	@Override
	protected void onDestroy() {
		// Cancels before super.onDestroy, where BaseNetActivity cancels after it.
		cancelRequests(this);
		super.onDestroy();
	}
}
