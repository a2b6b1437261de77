/*
 * Renders one JoinRecord as a row with a rounded avatar, a nickname and a record date. The views
 * are cached in initViews and then filled from the bound data in updateView.
 */
package com.selratia.ui.holder.sales;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.JoinRecord;

public class JoinHolder extends BaseHolder<JoinRecord> {
    private RoundedImageView headImage;
    private TextView nameView;
    private TextView timeView;

    public JoinHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        headImage = (RoundedImageView) view.findViewById(R.id.userHead);
        nameView = (TextView) view.findViewById(R.id.joinName);
        timeView = (TextView) view.findViewById(R.id.joinTime);
    }

    @Override
    protected void updateView() {
        // An empty or null URL sets the default drawable directly and makes no request. Otherwise
        // Picasso shows default_image while loading and after a failure, and decodes to RGB_565,
        // which uses two bytes per pixel and no alpha.
        if (!TextUtils.isEmpty(data.headImg)) {
            Picasso.with(view.getContext()).load(data.headImg).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(headImage);
        } else {
            headImage.setImageResource(R.drawable.default_image);
        }
        nameView.setText(data.nickName);
        // The date string is shown exactly as stored, with no parsing or formatting.
        timeView.setText(data.recordDate);
    }
}
