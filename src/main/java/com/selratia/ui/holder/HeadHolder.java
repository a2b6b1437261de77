/*
 * Empty holder for a header row: it binds Object data but finds no views and updates nothing.
 */
package com.selratia.ui.holder;

import android.view.View;

import com.app.base.adapter.holder.BaseHolder;

public class HeadHolder extends BaseHolder<Object> {
    public HeadHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void updateView() {

    }
}
