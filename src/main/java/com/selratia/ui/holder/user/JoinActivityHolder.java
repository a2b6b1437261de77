/*
 * Binds a UserPublishActivity to a joined-activity row. It shares ShopHolder's 4:3 image box and
 * Picasso loading, always hides the edit view, and shows the price and participant count. Types
 * "0" and "1" hide the price, put the cinema name in the participants view, and set the status
 * from the end date alone. Every other type shows the price and counts the activity as running
 * only while the end date is ahead and places remain.
 */
package com.selratia.ui.holder.user;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.utils.DecimalFormatHelp;

public class JoinActivityHolder extends BaseHolder<UserPublishActivity> {

    private ImageView picView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView statusView;
    private TextView priceView;
    private TextView participantsView;
    private TextView editView;
    private RelativeLayout.LayoutParams layoutParams;

    public JoinActivityHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height_type_one);
        // The height is three quarters of the width, and the int cast truncates it, so a width of
        // 200px gives 150px.
        int height = (int) (width * 3f / 4f);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        picView = (ImageView) view.findViewById(R.id.imgActivity);
        picView.setLayoutParams(layoutParams);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        subTitleView = (TextView) view.findViewById(R.id.txtSubTitle);
        statusView = (TextView) view.findViewById(R.id.txtStatus);
        priceView = (TextView) view.findViewById(R.id.txtPrice);
        participantsView = (TextView) view.findViewById(R.id.txtParticipants);
        editView = (TextView) view.findViewById(R.id.txtEdit);
    }

    @Override
    protected void updateView() {
        if (!TextUtils.isEmpty(data.pics)) {
            Picasso.with(view.getContext())
                    .load(data.pics)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(picView);
        } else {
            picView.setImageResource(R.drawable.default_image);
        }
        // The edit action is never offered for joined activities, so it is hidden on every bind.
        editView.setVisibility(View.GONE);
        titleView.setText(data.title);
        subTitleView.setText(data.dateRange);
        participantsView.setText(data.count + "人参与");
        // The price is divided by 100.0 before formatting, so a stored 1250 is passed on as 12.5,
        // and "元" is appended.
        SpannableString priceSpan = new SpannableString(DecimalFormatHelp.format(data.price/100.0) + "元");
        // The span runs from the first "元" to the end of the text and draws that suffix at 70% of
        // the number's size.
        priceSpan.setSpan(new RelativeSizeSpan(0.7f), priceSpan.toString().indexOf("元"), priceSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceView.setText(priceSpan);

        // endDate is compared directly with currentTimeMillis, so it must be epoch milliseconds
        // for the running or ended status to be right.
        long nowDate = System.currentTimeMillis();
        if ("0".equals(data.type) || "1".equals(data.type)) {
            priceView.setVisibility(View.GONE);
            participantsView.setText(data.cinemaName);
            // All compound drawables are removed because this view now holds a cinema name rather
            // than a participant count.
            participantsView.setCompoundDrawables(null, null, null, null);
            if (data.endDate - nowDate > 0) {
                statusView.setText("进行中");
                statusView.setBackgroundResource(R.drawable.jx_in);
            } else {
                statusView.setText("已结束");
                statusView.setBackgroundResource(R.drawable.jx_end);
            }
        } else {
            priceView.setVisibility(View.VISIBLE);
            // Both conditions must hold. With totalCount 20 and count 20 the difference is 0, so
            // the status reads ended even before endDate.
            if (data.endDate - nowDate > 0 && data.totalCount - data.count > 0) {
                statusView.setText("进行中");
                statusView.setBackgroundResource(R.drawable.jx_in);
            } else {
                statusView.setText("已结束");
                statusView.setBackgroundResource(R.drawable.jx_end);
            }
            // The count text is written again here because this holder may have shown a cinema
            // name from an earlier type "0" or "1" bind.
            participantsView.setText(data.count + "人参与");
        }
    }
}
