/*
 * Binds the user's own FeedBack entry: its content and dateStr fill the text views. The avatar URL
 * is read from DiskUser under the "headImg" key once, in the constructor, and every bind of this
 * holder reuses it. Picasso loads the avatar when the URL is non-empty, and the default drawable
 * is shown otherwise.
 */
package com.selratia.ui.holder.user;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.utils.DiskUser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.FeedBack;

public class FeedBackRightHolder extends BaseHolder<FeedBack> {
    private TextView timeView;
    private RoundedImageView headView;
    private TextView contentView;
    private String headImgUrl;

    public FeedBackRightHolder(View view) {
        super(view);
        // Because the value is read once per holder, a later change to the stored avatar only
        // appears in holders created after that change.
        headImgUrl = DiskUser.getString(view.getContext(), "headImg");
    }

    @Override
    protected void initViews() {
        timeView = (TextView) view.findViewById(R.id.time);
        headView = (RoundedImageView) view.findViewById(R.id.imageHead);
        contentView = (TextView) view.findViewById(R.id.content);
    }

    @Override
    protected void updateView() {
        // An empty stored URL skips Picasso, and the default drawable is set explicitly so that no
        // earlier image stays in the view.
        if (!TextUtils.isEmpty(headImgUrl)) {
            Picasso.with(view.getContext())
                    .load(headImgUrl)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(headView);
        } else {
            headView.setImageResource(R.drawable.default_image);
        }
        contentView.setText(data.content);
        timeView.setText(data.dateStr);
    }
}
