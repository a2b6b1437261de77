/*
 * Shows one map-search Tip from the AMap services library as a two-line row, with the tip's name
 * as the title and its district as the subtitle. Views are cached in initViews and filled in
 * updateView.
 */
package com.selratia.ui.holder.movie;

import android.view.View;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;

public class SearchTipHolder extends BaseHolder<Tip> {
    private TextView titleView;
    private TextView subTitleView;

    public SearchTipHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) view.findViewById(R.id.tipTitle);
        subTitleView = (TextView) view.findViewById(R.id.tipSubTitle);
    }

    @Override
    protected void updateView() {
        titleView.setText(data.getName());
        subTitleView.setText(data.getDistrict());
    }
}
