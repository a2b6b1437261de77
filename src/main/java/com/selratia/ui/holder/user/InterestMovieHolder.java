/*
 * Binds an InterestMovie row. initViews resolves the image and the two text views once. updateView
 * loads titlePic through Picasso when it is non-empty, falls back to the default drawable
 * otherwise, and then writes the name and showTime.
 */
package com.selratia.ui.holder.user;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.InterestMovie;

public class InterestMovieHolder extends BaseHolder<InterestMovie> {
    private ImageView picView;
    private TextView nameView;
    private TextView showTimeView;

    public InterestMovieHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        picView = (ImageView) view.findViewById(R.id.imgInterest);
        nameView = (TextView) view.findViewById(R.id.txtName);
        showTimeView = (TextView) view.findViewById(R.id.txtShowTime);
    }

    @Override
    protected void updateView() {
        // Setting the default drawable directly when titlePic is empty clears any picture from an
        // earlier bind, since no Picasso request replaces it.
        if (!TextUtils.isEmpty(data.titlePic)) {
            Picasso.with(view.getContext())
                    .load(data.titlePic)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(picView);
        } else {
            picView.setImageResource(R.drawable.default_image);
        }
        nameView.setText(data.name);

        showTimeView.setText(data.showTime);
    }
}
