package com.app.base.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Basic abstract class for Holder implement
 * 
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

	/**
	 * Main view of the holder
	 */
	public View view;

	/**
	 * Tag object used to keep any kind of information during list work
	 */
	public Object tag;

	/**
	 * Data currently binded to the holder
	 */
	public T data;

	/**
	 * Position of this holder at the collection (i.e. List) it is located in
	 */
	protected int position;

	/**
	 * initViews runs inside the super constructor, before subclass field initializers, so a
	 * subclass field given an initializer would overwrite what initViews stored in it.
	 */
	public BaseHolder(View view) {
		super(view);
		this.view = view;
		initViews();
	}

	public View getView() {
		return view;
	}

	/**
	 * This method called soon after binding data
	 */
	protected abstract void updateView();

	/**
	 * This method called soon after creation. Use it to find views and init
	 * holder
	 */
	protected abstract void initViews();

	/**
	 * Sets tag to the current holder
	 * 
	 * @param tag
	 */
	public void setTag(Object tag) {
		// Redraws right away, so updateView may run before any bind while data is still null.
		this.tag = tag;
		updateView();
	}

	/**
	 * Binds the given data to the holder
	 * 
	 * @param data
	 *            Data to be binded
	 * @param position
	 *            Position of this holder in the collection this holder is
	 *            located in
	 */
	public void bind(T data, int position) {
		// data and position are both stored before updateView, so the redraw sees the new pair;
		// data may be null.
		this.data = data;
		this.position = position;
		updateView();
	}

	public T getData() {
		return data;
	}

	/**
	 * Does nothing by default; subclasses may override it
	 */
	public void onRecycled() {

	};
}
