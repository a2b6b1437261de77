/*
 * Fills a price row from a PricePriority record: a title made from its time plus a fixed suffix,
 * then the cinema, the platform and the price. Views are cached once in initViews and written in
 * updateView.
 */
package com.selratia.ui.holder.movie;

import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.PricePriority;

public class PriceHolder extends BaseHolder<PricePriority> {
    private TextView titleView;
    private TextView cinemaView;
    private TextView platformView;
    private TextView priceView;

    public PriceHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        cinemaView = (TextView) view.findViewById(R.id.txtCinema);
        platformView = (TextView) view.findViewById(R.id.txtPlatform);
        priceView = (TextView) view.findViewById(R.id.txtPrice);
    }

    @Override
    protected void updateView() {
        titleView.setText(data.time + "最优惠的平台");
        cinemaView.setText(data.cinemaName);
        platformView.setText(data.platform);
        // The price is concatenated as-is with no number formatting, so the text is the field's
        // plain string conversion followed by "元".
        priceView.setText(data.price + "元");
    }
}
