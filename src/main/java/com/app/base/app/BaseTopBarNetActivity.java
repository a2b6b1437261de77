/*
 * Network-state activity whose content view is a layout holding a toolbar and a RelativeLayout
 * content area; loading, error and empty views go into that inner area, not into the root.
 */
package com.app.base.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratia.R;

public abstract class BaseTopBarNetActivity extends BaseNetViewActivity {

	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate has set the content view, so the topbar can be found;
		// initToolbar assumes it is there.
		initToolbar();
	}

	protected void initView() {
	}

	@Override
	protected ViewGroup createContentContainer() {
		// Returns the inflated root to setContentView but stores only the inner ViewContent area
		// as contentContainer.
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(
				R.layout.base_netwith_topbar, null);
		contentContainer = (RelativeLayout) view.findViewById(R.id.ViewContent);
		return view;
	}

	@Override
	public ViewGroup getContentContainer() {
		return contentContainer;
	}

	protected void setCenterTitle(String title){
		((TextView) findViewById(R.id.center_title)).setText(title);
	}
	
	protected void setCenterTitle(int resId){
		((TextView) findViewById(R.id.center_title)).setText(resId);
	}
	
	protected void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.topbar);
		toolbar.setVisibility(View.VISIBLE);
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

	protected Toolbar getToolbar() {
		return toolbar;
	}

}
