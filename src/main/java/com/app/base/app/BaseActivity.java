/*
 * Root activity base that runs the subclass's initView right after super.onCreate and reports
 * resume and pause to MobclickAgent only in non-debug builds. It also wraps startActivity and
 * finish so that screen changes play slide animations.
 */
package com.app.base.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.BuildConfig;
import com.umeng.analytics.MobclickAgent;
import com.selratia.R;

public abstract class BaseActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	protected abstract void initView();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call, so analytics sessions are counted only in release builds.
		if(!BuildConfig.DEBUG){
			MobclickAgent.onResume(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!BuildConfig.DEBUG){
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * 显示Toast消息
	 */
	protected void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, 500);
		toast.show();
	}

	/**
	 * 显示Toast消息
	 * 
	 * @param msgId
	 */
	protected void showToast(int msgId) {
		Toast toast = Toast.makeText(this, msgId, 500);
		toast.show();
	}
	
	protected void showToast(String msg, int length) {
		Toast toast = Toast.makeText(this, msg, length);
		toast.show();
	}
	
	public void startActivityWithAnim(Intent intent,boolean startAnimDefault){
		super.startActivity(intent);
		if(startAnimDefault){
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_no);
		}
	}
	
	/**
	 * Every plain startActivity call from a subclass comes here and always gets the slide-in
	 * animation; call startActivityWithAnim with false to keep the system transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		startActivityWithAnim(intent, true);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Compares the runtime simple class name, so only a class literally named MainActivity
		// skips the slide-out animation.
		if(!"MainActivity".equals(this.getClass().getSimpleName()))
			overridePendingTransition(R.anim.activity_slide_no, R.anim.activity_slide_out_right);
	}
	
	
}
