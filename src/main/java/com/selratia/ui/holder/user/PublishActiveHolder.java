/*
 * Binds a UserPublishActivity to a row for an activity the user has published. Image sizing,
 * Picasso loading and the price span follow the same steps as JoinActivityHolder. The status badge
 * and the edit view come only from the auditing code, and there is no date check. Auditing "1" is
 * the only state that shows the edit view.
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

public class PublishActiveHolder extends BaseHolder<UserPublishActivity> {

    private ImageView picView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView statusView;
    private TextView priceView;
    private TextView participantsView;
    private TextView editView;
    private RelativeLayout.LayoutParams layoutParams;

    public PublishActiveHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height_type_one);
        // The height is three quarters of the width, and the int cast truncates it, so a width of
        // 150px gives 112px.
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
            // With an empty pics value, the default drawable is set directly so that no image from
            // an earlier bind remains.
            picView.setImageResource(R.drawable.default_image);
        }
        titleView.setText(data.title);
        subTitleView.setText(data.dateRange);
        participantsView.setText(data.count + "人参与");
        // The price is stored in hundredths and divided by 100.0 first, so 999 becomes 9.99 before
        // DecimalFormatHelp formats it and "元" is added.
        SpannableString priceSpan = new SpannableString(DecimalFormatHelp.format(data.price/100.0) + "元");
        // The span covers the text from the first "元" to the end and shrinks that suffix to 70%
        // size.
        priceSpan.setSpan(new RelativeSizeSpan(0.7f), priceSpan.toString().indexOf("元"), priceSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceView.setText(priceSpan);
        // Auditing "2" and "1" both use the ended badge, and "3" uses the in-progress badge. Any
        // other value, including null, leaves the status text, its background and the edit view as
        // an earlier bind set them.
        if("2".equals(data.auditing)){
            statusView.setText("未通过");
            statusView.setBackgroundResource(R.drawable.jx_end);
            editView.setVisibility(View.GONE);
        }else if("1".equals(data.auditing)){
            statusView.setText("未发布");
            editView.setVisibility(View.VISIBLE);
            statusView.setBackgroundResource(R.drawable.jx_end);
        }else if("3".equals(data.auditing)){
            statusView.setText("已发布");
            editView.setVisibility(View.GONE);
            statusView.setBackgroundResource(R.drawable.jx_in);
        }

    }
}
