/*
 * Builds network-backed pages on top of BaseFragment. createContentView creates a focusable white
 * RelativeLayout root and at once asks the subclass for its loading view; onViewCreated then calls
 * loadData(). Subclasses supply the loading, error, empty-content and message views, which are
 * cached in the shared fields and built lazily by the getters. BaseErrorListener turns failed
 * Volley requests into either in-page error state or a dialog, depending on whether content exists
 * yet. onDestroy cancels the requests tagged with the fragment.
 */
package com.app.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetFragment extends BaseFragment {

    public View loadingView;
    protected ViewGroup rootLayout;
    protected View errorView;
    protected View messageView;
    /**
     * the very real content!
     */
    protected View dataView;

    /**
     * Package-private, so only classes in this package can extend it directly.
     */
    BaseNetFragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    @Override
    protected View createContentView() {
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setFocusable(true);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        rootLayout.setFocusableInTouchMode(true);

        // Built right after rootLayout is assigned, so createLoadingView may inflate into
        // rootLayout, and loading is the first state the page shows.
        loadingView = createLoadingView();
        return rootLayout;
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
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
     * With isNull true it only reports the cached view, and null means no content exists yet. With
     * false it builds the view once through createEmptyView(). BaseErrorListener uses the true
     * form to choose between in-page errors and dialogs.
     */
    public View getDataView(boolean isNull) {
        if (isNull == false && dataView == null) {
            dataView = createEmptyView();
        }
        return dataView;
    }

    protected View getDefaultContentView() {
        return getDataView(false);
    }

    protected abstract View createEmptyView();

    protected abstract void loadData();

    protected abstract View createLoadingView();

    protected abstract View createErrorView();

    protected abstract void showMessageView(final ViewGroup tmpReal, final String msg);

    protected abstract void showErrorView();

    protected abstract void showErrorMessage(final String message);

    protected abstract void showErrorMessageRes(int resId);

    /**
     * Drops only the requests in the shared queue that carry this tag. onDestroy passes the
     * fragment itself, so a request is cancelled only if it was tagged with the fragment instance.
     */
    protected void cancelRequests(Object tag) {
        RequestHttp.getRequestQueue().cancelAll(tag);
    }

    @Override
    public void onDestroy() {
        cancelRequests(this);
        super.onDestroy();
    }

    /**
     * if you want to use dialog please use follow method，
     * please don't use local object in you code
     */
    MaterialDialog dialog;

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * One dialog is built and then reused: its text comes from the first call, and later calls
     * only show it again. It shows an indeterminate spinner and cannot be cancelled by back or by
     * an outside tap, so dismissDialog() is the way to close it.
     */
    public void showDialog(String content) {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .content(content)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0).cancelable(false).build();

        }
        dialog.show();
    }

    public class BaseErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {


            // No HTTP response at all, as for a timeout or a lost connection. With no content yet
            // the full-page error view is shown; otherwise a dialog appears, so existing content
            // stays visible.
            if (getDataView(true) == null && volleyError.networkResponse == null) {
                showErrorView();
            } else if (volleyError.networkResponse == null) {
                MaterialDialogsHelp.showMessage(getActivity(), R.string.error_network, R.string.dialog_positive_text, 0);

            } else {
                int code = volleyError.networkResponse.statusCode;
                if (code == 401) {
                    String alert;
                    if (TextUtils.isEmpty(DiskUser.getString(getActivity(), "token"))) {
                        alert = getResources().getString(R.string.no_login);
                    } else {
                        alert = getResources().getString(R.string.invalid_login);
                    }

                    // The inline message appears only when there is no content, while the sign-in
                    // prompt always appears. The 404 and 500 branches follow the same pattern with
                    // a message dialog.
                    if (getDataView(true) == null) {
                        showErrorMessage(alert);
                    }
                    MaterialDialogsHelp.showSignInPromptMessage(getActivity(), alert);

                } else if (code == 404) {
                    if (getDataView(true) == null) {
                        showErrorMessage(getResources().getString(R.string.error_404));
                    }
                    MaterialDialogsHelp.showMessage(getActivity(), R.string.error_404, R.string.dialog_positive_text, 0);

                } else if (code == 500) {
                    if (getDataView(true) == null) {
                        showErrorMessage(getResources().getString(R.string.error_500));
                    }
                    MaterialDialogsHelp.showMessage(getActivity(), R.string.error_500, R.string.dialog_positive_text, 0);

                } else if (code == -207) {
                    MaterialDialogsHelp.showBindPhonePrompt(getActivity(), R.string.error_207);
                } else {
                    try {
                        // Any other status: the body is decoded with the platform default charset,
                        // parsed as JSON, and its msg field is shown (empty if absent). An empty
                        // body shows nothing. A body that is not JSON reaches the catch, which
                        // repeats the content/no-content choice.
                        String error = new String(volleyError.networkResponse.data);
                        if (!TextUtils.isEmpty(error)) {
                            JSONObject object = new JSONObject(error);
                            MaterialDialogsHelp.showMessage(getActivity(), object.optString("msg"), R.string.dialog_positive_text, 0);
                        }
                    } catch (JSONException e) {
                        if (getDataView(true) == null) {
                            showErrorMessage(getResources().getString(R.string.error_parser_json));
                        } else {
                            MaterialDialogsHelp.showMessage(getActivity(), R.string.error_parser_json, R.string.dialog_positive_text, 0);
                        }
                    }
                }
            }
        }

    }


}
