/*
 * Thin subclass whose setContentView only delegates, so toolbar setup and onContentSet still run.
 */
package com.app.base.app;

public abstract class BaseDelayActivity extends BaseTopBarDelayActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

}
