/*
 * Base for activities that show loading, error, message and empty states around network requests.
 * Subclasses create each state view. setContentView builds the loading view and then calls
 * onViewsReady. Error and empty views are created lazily by their getters, and a single progress
 * dialog is reused for blocking work. BaseErrorListener turns Volley failures into inline error
 * views or dialogs, and requests tagged with the activity are cancelled in onDestroy.
 */
package com.app.base.app;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
public abstract class BaseNetActivity extends BaseActivity {
	protected View loadingView;
	protected ViewGroup contentContainer;
	protected View errorView;
	protected View messageView;
	protected View emptyView;

	BaseNetActivity() {
	}
	
	protected abstract ViewGroup createContentContainer();

	protected abstract View createLoadingView();

	protected abstract View createErrorView();

	protected abstract View createEmptyView();

	protected abstract void onViewsReady();

	protected abstract void showErrorView();

	protected abstract void showMessage(ViewGroup viewGroup, String msg);

	protected abstract void showErrorMessage(String msg);

	protected abstract void showErrorMessage(int resId);

	MaterialDialog progressDialog;

	/**
	 * The dialog is built only once, so msg takes effect on the first call only; later calls
	 * reshow the same dialog with its old text.
	 */
	public void showDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(this)
			.content(msg)
			.canceledOnTouchOutside(false)
			.progress(true, 0)
			.cancelable(false)
			.build();
		}
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Returns the screen to the loading state: shows the loading view and hides the error, message
	 * and empty views, skipping any that have not been created yet.
	 */
	protected void resetStates() {
		if (loadingView != null && loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
			errorView.setVisibility(View.GONE);
		}
		if (messageView != null && messageView.getVisibility() == View.VISIBLE) {
			messageView.setVisibility(View.GONE);
		}
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * The loading view is created only after the layout is set, because subclasses inflate it into
	 * the content container; onViewsReady then runs with it in place.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		loadingView = createLoadingView();
		onViewsReady();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		loadingView = createLoadingView();
		onViewsReady();
	}

	/**
	 * Returns current content container
	 * 
	 * @return
	 */
	protected ViewGroup getContentContainer() {
		return contentContainer;
	}

	protected View getLoadingView() {
		if (loadingView == null) {
			loadingView = createLoadingView();
		}
		return loadingView;
	}

	protected View getErrorView() {
		if (errorView == null) {
			errorView = createErrorView();
		}
		return errorView;
	}

	/**
	 * Returns the empty view; it is only created when pop is false
	 */
	protected View getEmptyView(boolean pop) {
		// Passing true acts as a check: it returns null until an empty view has been created
		// through the no-argument getter.
		if (!pop && emptyView == null) {
			emptyView = createEmptyView();
		}
		return emptyView;
	}

	protected View getEmptyView() {
		return getEmptyView(false);
	}

	public class BaseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Order matters: with no empty view and no HTTP response, only the inline error view
			// is shown. Otherwise a missing response shows the network dialog. For 401, 404 and
			// 500, screens without an empty view also show the text inline before the dialog.
			if (getEmptyView(true) == null) {
				if (volleyError.networkResponse == null) {
					showErrorView();
					return;
				}
			}
			if (volleyError.networkResponse == null) {
				MaterialDialogsHelp.showMessage(BaseNetActivity.this,
						R.string.error_network,R.string.dialog_positive_text,0);
				return;
			}
			int statusCode = volleyError.networkResponse.statusCode;
			if (statusCode == 401) {
				// The 401 text depends on the stored token: no token means not signed in, and a
				// stored token means the login is no longer valid.
				String errorMsg = "";
				if (TextUtils.isEmpty(DiskUser.getString(
						BaseNetActivity.this, "token"))) {
					errorMsg = getResources().getString(R.string.no_login);
				} else
					errorMsg = getResources().getString(R.string.invalid_login);

				if (getEmptyView(true) == null) {
					showErrorMessage(errorMsg);
				}
				MaterialDialogsHelp.showSignInPromptMessage(BaseNetActivity.this, errorMsg);
			} else if (statusCode == 404) {
				if (getEmptyView(true) == null) {
					showErrorMessage(getResources().getString(R.string.error_404));
				}
				MaterialDialogsHelp.showMessage(BaseNetActivity.this,
						R.string.error_404,R.string.dialog_positive_text,0);
			} else if (statusCode == 500) {
				if (getEmptyView(true) == null) {
					showErrorMessage(getResources().getString(R.string.error_500));
				}
				MaterialDialogsHelp.showMessage(BaseNetActivity.this,
						R.string.error_500,R.string.dialog_positive_text,0);
			} else if (statusCode == -207) {//手机号未绑定
				MaterialDialogsHelp.showMessage(BaseNetActivity.this,
						R.string.error_500,R.string.dialog_positive_text,0);
				MaterialDialogsHelp.showBindPhonePrompt(BaseNetActivity.this,
						R.string.error_207);
			} else {
				// Other codes read the body as JSON and show its msg field; an empty body shows
				// nothing, and unparsable text shows the JSON error dialog.
				try {
					String jsonString = new String(volleyError.networkResponse.data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						MaterialDialogsHelp.showMessage(BaseNetActivity.this,
								jsonObject.optString("msg"),R.string.dialog_positive_text,0);
					}
				} catch (JSONException e) {
					MaterialDialogsHelp.showMessage(BaseNetActivity.this,
							R.string.error_parser_json,R.string.dialog_positive_text,0);
				}
			}
		}
	}

	/**
	 * Cancels every request in the shared Volley queue whose tag equals tag; onDestroy passes the
	 * activity, so only requests tagged with it are cancelled there.
	 */
	protected void cancelRequests(Object tag) {
		RequestHttp.getRequestQueue().cancelAll(tag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequests(this);
	}
}
