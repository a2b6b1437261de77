/*
 * Fills one sales list row from a CinemaActivityList: the title, the tag, and a subtitle made of
 * the cinema name followed by the formatted distance.
 */
package com.selratia.ui.holder.sales.old2_9;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.CinemaActivityList;

import java.text.DecimalFormat;

public class SalesItemHolder extends BaseHolder<CinemaActivityList> {
    /**
     * The pattern keeps at most one fraction digit and appends "km". It has no required integer
     * digit, so 3.46 becomes "3.5km", 12.0 becomes "12km" and 0.5 becomes ".5km".
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("##.#km");
    private TextView tagView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView imageView;

    public SalesItemHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) view.findViewById(R.id.imgActivity);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        subTitleView = (TextView) view.findViewById(R.id.txtSubTitle);
        tagView = (TextView) view.findViewById(R.id.txtTag);
    }

    @Override
    protected void updateView() {
        titleView.setText(data.title);
        // A single space joins the name and the distance, giving for example "name 3.5km".
        subTitleView.setText(data.cinemaName + " " + distanceFormat.format(data.distance));
        tagView.setText(data.tag);
    }
}
