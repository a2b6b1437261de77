/*
 * Binds a SpecialActivity to a list row with a thumbnail, a title, a date range, a status badge,
 * and either a price and participant count or a cinema name. initViews sizes the thumbnail from a
 * dimension resource and caches the views. updateView chooses between the two layouts based on the
 * type string.
 */
package com.selratia.ui.holder.sales;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.ui.utils.DecimalFormatHelp;

public class SalesItemSpecHolder extends BaseHolder<SpecialActivity> {
    private ImageView imageView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView statusView;
    private TextView priceView;
    private TextView participantsView;
    private TextView likeView;
    /**
     * Unlike the static params in SalesItemNewHolder, each holder builds its own params object.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public SalesItemSpecHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {

        int imgHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height_type_one);
        // The dimension value becomes the width and three quarters of it becomes the height; a
        // 200px dimension gives 200×150, centered vertically.
        layoutParams = new RelativeLayout.LayoutParams(imgHeight, (int) (imgHeight * 3.0f / 4f));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView = (ImageView) view.findViewById(R.id.imgActivity);
        imageView.setLayoutParams(layoutParams);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        subTitleView = (TextView) view.findViewById(R.id.txtSubTitle);
        statusView = (TextView) view.findViewById(R.id.txtStatus);
        priceView = (TextView) view.findViewById(R.id.txtPrice);
        participantsView = (TextView) view.findViewById(R.id.txtParticipants);
        likeView = (TextView) view.findViewById(R.id.txtlike);
    }

    @Override
    protected void updateView() {
        if (!TextUtils.isEmpty(data.pics)) {
            Picasso.with(view.getContext()).load(data.pics).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
        titleView.setText(data.title);
        subTitleView.setText(data.dateRange);
        // Any type other than "0" or "1", including null, takes the priced branch, because equals
        // on a literal returns false for null.
        if (!"0".equals(data.type) && !"1".equals(data.type)) {
            // The row counts as in progress only if endDate is after beginDate and seats remain.
            // For example, with totalCount 50 and count 50 the difference is 0, so it shows the
            // ended status.
            if (data.endDate - data.beginDate > 0 && data.totalCount - data.count > 0) {
                statusView.setText("进行中");
                statusView.setBackgroundResource(R.drawable.jx_in);
            } else {
                statusView.setText("已结束");
                statusView.setBackgroundResource(R.drawable.jx_end);
            }
            participantsView.setText(data.count + "人参与");
            priceView.setVisibility(View.VISIBLE);
            SpannableString ss1 = new SpannableString(DecimalFormatHelp.format(data.price / 100f) + "元");
            // Only the text from the first "元" to the end is drawn at 70% size, so the unit looks
            // smaller than the number.
            ss1.setSpan(new RelativeSizeSpan(0.7f), ss1.toString().indexOf("元"), ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceView.setText(ss1);
        } else {
            priceView.setVisibility(View.GONE);
            participantsView.setText(data.cinemaName);
            // Passing null for all four sides removes every compound drawable from the participant
            // text in this branch.
            participantsView.setCompoundDrawables(null, null, null, null);
            // This branch checks only the date span, with no count limit.
            if (data.endDate - data.beginDate > 0) {
                statusView.setText("进行中");
                statusView.setBackgroundResource(R.drawable.jx_in);
            } else {
                statusView.setText("已结束");
                statusView.setBackgroundResource(R.drawable.jx_end);
            }
        }
    }
}
