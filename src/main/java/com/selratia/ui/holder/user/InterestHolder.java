/*
 * Binds an Interest to a single text view: initViews finds the view once, and updateView writes
 * the item's tagName into it on each bind.
 */
package com.selratia.ui.holder.user;

import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.Interest;

public class InterestHolder extends BaseHolder<Interest> {

    TextView tagView;

    public InterestHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        tagView = (TextView) view.findViewById(R.id.item_interest);
    }

    @Override
    protected void updateView() {
        tagView.setText(data.tagName);
    }
}
