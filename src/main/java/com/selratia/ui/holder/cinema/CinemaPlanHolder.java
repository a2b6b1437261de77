/*
 * Binds a CheapestPlatformPrice to a row: platform name and icon, show time, theater name and
 * price. Every value is read from data on each updateView, and no state is kept between calls.
 */
package com.selratia.ui.holder.cinema;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.CheapestPlatformPrice;

public class CinemaPlanHolder extends BaseHolder<CheapestPlatformPrice> {

    private TextView platformView;
    private ImageView platformImage;
    private TextView timeView;
    private TextView theaterNameView;
    private TextView priceView;
    public CinemaPlanHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        platformView = (TextView) view.findViewById(R.id.txtPlatform);
        platformImage = (ImageView) view.findViewById(R.id.imgPlatform);
        timeView = (TextView) view.findViewById(R.id.txtTime);
        theaterNameView = (TextView) view.findViewById(R.id.txtTheaterName);
        priceView = (TextView) view.findViewById(R.id.txtPrice);
    }

    @Override
    protected void updateView() {
        platformView.setText(data.platform);
        // Each recognised platform name selects its icon as the image background. Any other name
        // leaves the background as it was, which may be an icon set by an earlier updateView.
        if ("糯米".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_luomi);
        } else if ("淘宝".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_taobao);
        } else if ("猫眼".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_maoyan);
        } else if ("微信".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_weipiaoer);
        } else if ("大众点评".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_dazhong);
        } else if ("抠电影".equals(data.platform)) {
            platformImage.setBackgroundResource(R.drawable.icon_platform_koudy);
        }
        // Only the part before the first dash is shown, followed by a release suffix: 10:30-12:30
        // becomes 10:30 plus the suffix. Without a dash the time text is not touched.
        if (data.showTime.contains("-")) {
            timeView.setText(data.showTime.substring(0, data.showTime.indexOf("-")) + "上映");
        }
        if (TextUtils.isEmpty(data.theaterName)) {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a theater
            // name exists.
            theaterNameView.setVisibility(View.INVISIBLE);
        } else {
            theaterNameView.setVisibility(View.VISIBLE);
            theaterNameView.setText(data.theaterName);
        }
        // The price is concatenated as it is, with a yuan suffix: 35 gives 35元.
        priceView.setText(data.price + "元");
    }
}
