/*
 * Footer row for a RecyclerView list that switches between a loading layout and a plain text line;
 * showLoading and showContentText each show one of the two and hide the other.
 */
package com.app.base.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratia.R;

public class FooterHolder extends BaseHolder<Object> {

	/**
	 * These fields are set by initViews, which the BaseHolder constructor calls before this
	 * class's field initializers run, so giving them initializers would reset them to null.
	 */
	private RelativeLayout loadingLayout;
	private TextView loadingText;
	private TextView contentText;
	private ProgressBar progressBar;
	public FooterHolder(View view) {
		super(view);
	}

	@Override
	protected void updateView() {

	}

	@Override
	protected void initViews() {
		loadingLayout = (RelativeLayout) view.findViewById(R.id.viewLoading);
		contentText = (TextView) view.findViewById(R.id.viewText);
		
		loadingText=(TextView)view.findViewById(R.id.loading_txt);
		progressBar=(ProgressBar)view.findViewById(R.id.loading_pb);
	}
	
	/**
	 * Also hides the progress bar, so only the text stays in the loading layout.
	 */
	public TextView getLoadingText(){
		progressBar.setVisibility(View.GONE);
		return loadingText;
	}
	public void showContentText(){
		 contentText.setVisibility(View.VISIBLE);
		 loadingLayout.setVisibility(View.GONE);
	 }
	 public void showLoading(){
		 loadingLayout.setVisibility(View.VISIBLE);
		 contentText.setVisibility(View.GONE);
	 }
}
