/*
 * Binds a Comment to a row with avatar, nickname, text and formatted time, and makes the avatar
 * open the commenter's user center. initViews attaches the click listener once. onClick reads data
 * at tap time, so it uses the comment bound to the row when tapped.
 */
package com.selratia.ui.holder.film;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.utils.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.Comment;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;

public class CommentHolder extends BaseHolder<Comment> implements View.OnClickListener {
    private RoundedImageView headImage;
    private TextView userNameView;
    private TextView contentView;
    private TextView timeView;

    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        headImage = (RoundedImageView) view.findViewById(R.id.commentHead);
        userNameView = (TextView) view.findViewById(R.id.commentUserName);
        contentView = (TextView) view.findViewById(R.id.commentContent);
        timeView = (TextView) view.findViewById(R.id.commentTime);
        headImage.setOnClickListener(this);
    }

    @Override
    protected void updateView() {
        // A null or empty headImg skips Picasso and sets the default image. Otherwise the default
        // image stands in while loading and on failure, and the avatar is decoded as RGB_565 at 2
        // bytes per pixel.
        if (!TextUtils.isEmpty(data.headImg)) {
            Picasso.with(view.getContext())
                    .load(data.headImg)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(headImage);
        } else {
            headImage.setImageResource(R.drawable.default_image);
        }
        userNameView.setText(data.nickName);
        contentView.setText(data.comment);
        timeView.setText(TimeUtil.formatTime(data.date));
    }

    @Override
    public void onClick(View v) {
        // The user id is passed under the USER_ID extra, and the activity is started from the item
        // view's context.
        Intent intent = new Intent(view.getContext(), UserCenterActivity.class);
        intent.putExtra("USER_ID",data.userId);
        view.getContext().startActivity(intent);
    }
}
