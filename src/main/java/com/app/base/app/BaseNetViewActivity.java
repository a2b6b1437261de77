/*
 * Provides BaseNetActivity's state views on top of a RelativeLayout content container. onCreate
 * sets the container as the content view, which makes BaseNetActivity inflate the loading layout
 * into it and call onViewsReady. Error, message and empty views are added to the same container
 * when needed. Tapping the error view returns to loading and calls onViewsReady again as a retry.
 */
package com.app.base.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratia.R;

public abstract class BaseNetViewActivity extends BaseNetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentContainer()); // Content container
	}

	@Override
	protected View createLoadingView() {
		// Inflates with attachToRoot true, so the layout is added to the container and the inner
		// view is looked up within it; contentContainer must already be assigned.
		return getLayoutInflater()
				.inflate(R.layout.abs_loading_layout, getContentContainer(),
						true).findViewById(R.id.load_view_container);
	}

	/**
	 * Assigns contentContainer as a side effect, which createLoadingView relies on having happened
	 * first.
	 */
	@Override
	protected ViewGroup createContentContainer() {
		contentContainer = new RelativeLayout(this);
		return contentContainer;
	}

	@Override
	protected View createErrorView() {
		View error = getLayoutInflater().inflate(R.layout.abs_error_layout,
				null);
		error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				it.setVisibility(View.GONE);
				getLoadingView().setVisibility(View.VISIBLE);
				onViewsReady();
			}
		});
		return error;
	}

	/**
	 * Reset content views for another content/empty view. Forces from Loading
	 * to remove from content container or just hides for empty view.
	 * 
	 * @param force
	 *            If content is in loading state then force will remove loading
	 *            view
	 */
	protected void resetContent(boolean force) {
		// The non-force branch expects loadingView to exist. Force removes the loading view and
		// clears the field, so getLoadingView later builds a fresh one.
		if (force) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				contentContainer.removeView(loadingView);
				loadingView = null;
			}
		} else {
			loadingView.setVisibility(View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
			contentContainer.removeView(errorView);
			errorView = null;
		}
		// The no-argument getter creates the empty view if needed, and it is added only while it
		// has no parent.
		View emptyView = getEmptyView();
		if (emptyView.getParent() == null) {
			contentContainer
					.addView(emptyView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	/**
	 * Removes the loading and error views and shows the empty view
	 */
	public void showContent() {
		resetContent(true);
	}

	@Override
	protected void showErrorView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		View error = getErrorView();
		// The error view is added only once; later calls just make it visible again, since a view
		// can have only one parent.
		if (error.getParent() == null) {
			getContentContainer().addView(error,
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showMessage(ViewGroup vg, String msg) {
		if (messageView == null) {
			messageView = getLayoutInflater().inflate(R.layout.message_layout,
					vg, true).findViewById(R.id.imgMsg);
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		messageView.setVisibility(View.VISIBLE);
		TextView txtMessage = (TextView) messageView
				.findViewById(R.id.txtMsg);
		txtMessage.setText(msg);
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showErrorMessage(String msg) {
		showErrorView();
		TextView txtMessage = (TextView) errorView
				.findViewById(R.id.txtMsg);
		txtMessage.setText(msg);
	}

	@Override
	public void showErrorMessage(int resId) {
		showErrorView();
		TextView txtMessage = (TextView) errorView
				.findViewById(R.id.txtMsg);
		txtMessage.setText(resId);
	}
}
