/*
 * Binds a SpecialActivity to a card row with a cover image, the publisher's avatar, nickname and
 * certification badge, a title, a start date and a price, and turns taps into navigation.
 * initViews caches the views, sizes the cover and registers the holder itself as the click
 * listener for the cover and the avatar. updateView fills the views from the bound data. onClick
 * reads whatever data is bound at tap time to open either the detail screen or the user-center
 * screen.
 */
package com.selratia.ui.holder.sales;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.utils.SystemHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;
import com.selratia.ui.utils.DecimalFormatHelp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SalesItemNewHolder extends BaseHolder<SpecialActivity> implements View.OnClickListener {
    private ImageView imageView;
    private ImageView authorImage;
    private RoundedImageView headView;
    private TextView titleView;
    private TextView nickNameView;
    private TextView timeView;
    private TextView priceView;
    /**
     * Static and created only by the first holder's initViews. Every later instance reuses that
     * same LayoutParams object, built from the screen width measured at that moment.
     */
    private static LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Gives the month and day without leading zeros, so March 5 formats as "3月5日"; it uses the
     * default time zone and is shared by all instances.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");

    public SalesItemNewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setClickable(true);
        authorImage = (ImageView) view.findViewById(R.id.imagAuthor);
        headView = (RoundedImageView) view.findViewById(R.id.userHead);
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        nickNameView = (TextView) view.findViewById(R.id.txtNickName);
        timeView = (TextView) view.findViewById(R.id.txtTime);
        priceView = (TextView) view.findViewById(R.id.txtprice);
        if (imageLayoutParams == null) {
            int width = SystemHelper.getScreenWidth(view.getContext());
            // The height is half the width, giving a 2:1 cover; for example, a 1080px-wide screen
            // yields 1080×540.
            imageLayoutParams = new LinearLayout.LayoutParams(
                    width, (int) (width * 1.0f / 2));
        }
        imageView.setLayoutParams(imageLayoutParams);
        headView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    protected void updateView() {
        // The cover and the avatar each fall back to default_image, either directly when the URL
        // is empty or through Picasso's placeholder and error images.
        if (!TextUtils.isEmpty(data.pics)) {
            Picasso.with(view.getContext()).load(data.pics).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
        if (!TextUtils.isEmpty(data.headImg)) {
            Picasso.with(view.getContext()).load(data.headImg).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(headView);
        } else {
            headView.setImageResource(R.drawable.default_image);
        }
        titleView.setText(data.title);
        // beginDate is passed to Date(long), so it is read as milliseconds since the epoch.
        Date date = new Date(data.beginDate);
        timeView.setText("活动时间 " + dateFormat.format(date));
        // A zero or negative price shows the fixed free label. Otherwise the value is divided by
        // 100 first, so 1250 passes 12.5 to DecimalFormatHelp.format before "元" is appended.
        if (data.price <= 0) {
            priceView.setText("免费");
        } else {
            priceView.setText(DecimalFormatHelp.format(data.price / 100f) + "元");
        }
        nickNameView.setText(data.nickName);
        // Only 0 hides the badge and only 1 shows it; any other value leaves the visibility set by
        // an earlier bind.
        if (data.certificate == 0) {
            authorImage.setVisibility(View.GONE);
        } else if (data.certificate == 1) {
            authorImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                Intent intent = new Intent(view.getContext(), SalesDetailActivity.class);
                // The detail screen receives the activity id under the "activityId" extra.
                intent.putExtra("activityId", data.id);
                this.view.getContext().startActivity(intent);
                break;
            case R.id.userHead:
                // Avatar taps do nothing when userId is null or empty, so no user-center screen
                // opens without an id.
                if (!TextUtils.isEmpty(data.userId)) {
                    Intent in = new Intent(this.view.getContext(), UserCenterActivity.class);
                    in.putExtra("USER_ID", data.userId);
                    this.view.getContext().startActivity(in);
                }
                break;
        }
    }
}
