/*
 * Base with no toolbar setup: initView does nothing, and onContentSet is a hook that runs after
 * either setContentView overload.
 */
package com.app.base.app;

import android.view.View;

/**
 * 不设置topbar
 */
public abstract class BaseNormalActivity extends BaseActivity {
	
	protected void initView() {

	}
	
	protected void onContentSet() {
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onContentSet();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onContentSet();
	}
}
