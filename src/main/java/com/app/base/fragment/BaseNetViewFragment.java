/*
 * Supplies concrete state views for network pages: a loading view inflated into the root layout, a
 * tappable error view that retries loadData(), and a message overlay. They sit stacked in the root
 * layout and are switched by visibility or by adding and removing them. switchToContent attaches
 * the real content view last.
 */
package com.app.base.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratia.R;

public abstract class BaseNetViewFragment extends BaseNetFragment {

    @Override
    protected View createLoadingView() {
        // With attach set, inflate returns rootLayout itself, so the loading container is looked
        // up by id. rootLayout must already exist, and BaseNetFragment.createContentView assigns
        // it before calling this method.
        View container = getActivity().getLayoutInflater().inflate(R.layout.abs_loading_layout, rootLayout, true);
        return container.findViewById(R.id.load_view_container);
    }

    @Override
    public void showMessageView(final ViewGroup tmpReal, final String msg) {
        // Inflated once, into the tmpReal of the first call; later calls reuse that view and
        // ignore tmpReal. The empty click listener makes the overlay take taps so they do not
        // reach the views beneath it.
        if (messageView == null) {
            View tmp = getActivity().getLayoutInflater().inflate(R.layout.message_layout, tmpReal, true);
            messageView = tmp.findViewById(R.id.imgMsg);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        messageView.setVisibility(View.VISIBLE);
        TextView txtMsg = (TextView) messageView.findViewById(R.id.txtMsg);
        txtMsg.setText(msg);

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
    }

    public void resetToContent() {
        switchToContent(true);
    }

    /**
     * 显示加载View，隐藏错误、信息和内容View
     */
    protected void hideStateViews() {
        // Only views already built are touched. A loading view removed by switchToContent(true) is
        // not rebuilt here, so in that case no loading view appears.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (messageView != null && messageView.getVisibility() == View.VISIBLE) {
            messageView.setVisibility(View.GONE);
        }
        if (dataView != null && dataView.getVisibility() == View.VISIBLE) {
            dataView.setVisibility(View.GONE);
        }
    }

    public void switchToContent(boolean destroyed) {
        // true drops the loading view entirely, and getLoadingView inflates a fresh one later;
        // false only hides it. The error view is always removed and nulled, so the next error
        // builds a new one.
        if (destroyed == true) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                rootLayout.removeView(loadingView);
                loadingView = null;
            }
        } else if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            rootLayout.removeView(errorView);
            errorView = null;
        }

        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }

        View content = getDefaultContentView();
        // addView throws for a view that already has a parent, so this check makes repeated calls
        // attach the content only once.
        if (content.getParent() == null) {
            rootLayout.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void showErrorView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        View error = getErrorView();
        // The error view is inflated without a parent, so the first call attaches it with
        // full-size RelativeLayout params; after that it is only made visible.
        if (error.getParent() == null) {
            getRootLayout().addView(error, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            error.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showErrorMessageRes(int resId) {
        showErrorView();
        // showErrorView must run first because it creates errorView when the field is null.
        // showErrorMessage keeps the same order.
        TextView txtMsg = (TextView) errorView.findViewById(R.id.txtMsg);
        txtMsg.setText(resId);
    }

    @Override
    protected View createErrorView() {
        View container = getActivity().getLayoutInflater().inflate(R.layout.abs_error_layout, null);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: hide the error, show the loading view (rebuilt if switchToContent(true)
                // removed it), then load again.
                v.setVisibility(View.GONE);
                getLoadingView().setVisibility(View.VISIBLE);
                loadData();
            }
        });
        return container;
    }

    @Override
    public void showErrorMessage(final String message) {
        showErrorView();
        TextView txtMsg = (TextView) errorView.findViewById(R.id.txtMsg);
        txtMsg.setText(message);
    }
}
