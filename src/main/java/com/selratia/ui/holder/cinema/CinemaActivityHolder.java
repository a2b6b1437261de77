/*
 * Binds one CinemaFragmentActivity to a list row. initViews looks up the image and text views
 * once, and updateView fills them from the current data. The picture is loaded with Picasso, and
 * the title and date range go into the two text views.
 */
package com.selratia.ui.holder.cinema;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.CinemaFragmentActivity;

public class CinemaActivityHolder extends BaseHolder<CinemaFragmentActivity> {
    private TextView titleView;
    private TextView subTitleView;
    private ImageView activityImage;
    private TextView tagView;
    public CinemaActivityHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        activityImage = (ImageView) view.findViewById(R.id.imgActivity);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        subTitleView = (TextView) view.findViewById(R.id.txtSubTitle);
        tagView = (TextView) view.findViewById(R.id.txtTag);
    }

    @Override
    protected void updateView() {
        // A null or empty pics URL skips Picasso and sets the default image directly. Otherwise
        // the same default image is the placeholder while loading and the image shown on a load
        // error. RGB_565 decodes at 2 bytes per pixel instead of 4.
        if (!TextUtils.isEmpty(data.pics)) {
            Picasso.with(view.getContext())
                    .load(data.pics)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(activityImage);
        } else {
            activityImage.setImageResource(R.drawable.default_image);
        }
        titleView.setText(data.title);
        // The subtitle line shows dateRange.
        subTitleView.setText(data.dateRange);
    }
}
