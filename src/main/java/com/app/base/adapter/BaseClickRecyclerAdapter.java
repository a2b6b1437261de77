/*
 * Adds item clicks to BaseRecyclerViewAdapter. Each bound row view gets this adapter as its click
 * listener, and onClick reads the position back from the view's tag (set by the base bindItem) and
 * passes it to the registered listener, if there is one.
 */
package com.app.base.adapter;

import android.view.View;

import com.app.base.adapter.holder.BaseHolder;

/**
 * 带点击事件的adapter
 */
public class BaseClickRecyclerAdapter<T> extends BaseRecyclerViewAdapter<T> implements View.OnClickListener {


  protected OnRecyclerViewItemClickListener itemClickListener = null;

  public BaseClickRecyclerAdapter(int itemLayout, Class<? extends BaseHolder<T>> holderClass){
    super(itemLayout, holderClass);
    setHasStableIds(true);
  }

  public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener){
    this.itemClickListener = itemClickListener;
  }

  @Override
  public void bindItem(BaseHolder<T> holder, int position) {
    super.bindItem(holder, position);
    holder.getView().setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if(itemClickListener != null){
      // The tag must be an Integer, written from the position at bind time.
      int pos = (int) v.getTag();
      itemClickListener.onItemClick(v, pos);
    }
  }

  public interface OnRecyclerViewItemClickListener{
    void onItemClick(View view, int pos);
  }
}
