/*
 * Binds one CinemaPlatform record into a list row that shows the ticket platform name and logo,
 * the show start time, the theater name and the price. initViews looks up each child view once and
 * caches it in a field. updateView then reads the bound data and writes every cached view, so
 * initViews must have run before updateView.
 */
package com.selratia.ui.holder.movie;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.CinemaPlatform;

import java.text.DecimalFormat;

public class LocationHolder extends BaseHolder<CinemaPlatform> {
    /**
     * Shared by every holder instance. The pattern drops trailing zeros and keeps at most two
     * fraction digits, so 35.0 shows as "35" and 35.456 shows as "35.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##.##");
    private TextView platformView;
    private ImageView platformLogo;
    private TextView showTimeView;
    private TextView theaterNameView;
    private TextView priceView;

    public LocationHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        platformView = (TextView) view.findViewById(R.id.txtPlatform);
        platformLogo = (ImageView) view.findViewById(R.id.imgPlatform);
        showTimeView = (TextView) view.findViewById(R.id.txtTime);
        theaterNameView = (TextView) view.findViewById(R.id.txtTheaterName);
        priceView = (TextView) view.findViewById(R.id.txtPrice);
    }

    @Override
    protected void updateView() {
        platformView.setText(data.platform);
        // The logo is picked by exact match on the platform display name; any other platform shows
        // none. A new platform needs its own branch and drawable here.
        if ("糯米".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_luomi);
        } else if ("淘宝".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_taobao);
        } else if ("猫眼".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_maoyan);
        } else if ("微信".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_weipiaoer);
        } else if ("大众点评".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_dazhong);
        } else if ("抠电影".equals(data.platform)) {
            platformLogo.setBackgroundResource(R.drawable.icon_platform_koudy);
        } else {
            // A resource id of 0 removes the background, so a row bound earlier to a known
            // platform does not keep that platform's logo.
            platformLogo.setBackgroundResource(0);
        }
        // The text before the first '-' is kept, so "10:30-12:30" becomes "10:30上映"; a value
        // without '-' is kept whole, so "10:30" becomes "10:30上映" too.
        if (data.showTime.contains("-")) {
            showTimeView.setText(data.showTime.substring(0, data.showTime.indexOf("-")) + "上映");
        } else {
            showTimeView.setText(data.showTime + "上映");
        }
        // INVISIBLE rather than GONE keeps the view's layout space, so rows with and without a
        // theater name line up the same way.
        if (TextUtils.isEmpty(data.theaterName)) {
            theaterNameView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set back explicitly because an earlier bind of this view may have
            // hidden it.
            theaterNameView.setVisibility(View.VISIBLE);
            theaterNameView.setText(data.theaterName);
        }

        // The formatted number gets "元" appended, so a price of 12.5 shows as "12.5元".
        priceView.setText(priceFormat.format(data.price) + "元");
    }
}
