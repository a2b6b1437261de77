/*
 * Adapter built on BaseHeadFootAdapter that alternates a fixed row layout with item rows.
 * getItemCount sets the row count, getItemViewType picks a view type from the position's parity,
 * createItem inflates the matching layout and holder class, and bindItem maps odd positions back
 * to list items.
 */
package com.selratia.ui.adpter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;

/**
 * Rows interleave. Even positions use the left-side layout with leftHolderClass and are bound with
 * null; odd positions show items. With n items there are 2n+1 rows, n+1 of them even.
 */
public class FeedBackAdapter<T> extends BaseHeadFootAdapter {

    /**
     * Set only through setHolderClass; createItem uses it for every even row.
     */
    private Class<? extends BaseHolder<T>> leftHolderClass;

    public FeedBackAdapter(int itemLayout, Class holderClass) {
        super(itemLayout, holderClass);
    }

    @Override
    public int getItemCount() {
        // A missing or empty list still yields the single even row at position 0.
        if(items == null||items.size()==0){
            return 1;
        }
        return items.size() * 2+1;
    }

    @Override
    public int getItemViewType(int position) {
        if((position&1)==0){
            return 0;
        }else if((position&1)==1){
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseHolder<T> createItem(ViewGroup parent, int viewType) {
        BaseHolder<T> holder = null;
        if (viewType == 0) {
            holder = newHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_back_left,
                    parent, false), leftHolderClass);
        }else{
            holder = newHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout,
                    parent, false), holderClass);
        }
        return holder;
    }

    @Override
    public void bindItem(BaseHolder holder, int position) {
        if ((position&1)==0) {
            holder.bind(null, position);
        } else if ((position&1)==1){
            // Odd position p maps to item p - (p/2 + 1), which equals (p - 1) / 2, so positions 1,
            // 3 and 5 give items 0, 1 and 2.
            holder.bind(items.get(position - ((position >> 1)+1)), position);
            holder.getView().setTag(position);
        }
    }

    public void setHolderClass(Class<? extends BaseHolder<T>> leftHolderClass) {
        this.leftHolderClass = leftHolderClass;
    }
}
