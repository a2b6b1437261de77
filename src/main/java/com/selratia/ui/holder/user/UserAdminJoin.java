/*
 * Binds a JoinRecord row: the avatar through Picasso or the default drawable, the nickName,
 * recordDate and phone, and a status label. The holder also listens for clicks on the call button.
 * Each status string maps to one label, and any unmatched value falls back to the unknown label.
 */
package com.selratia.ui.holder.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.base.adapter.holder.BaseHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.JoinRecord;

public class UserAdminJoin extends BaseHolder<JoinRecord>  implements View.OnClickListener {

    private RoundedImageView headView;
    private TextView nameView;
    private TextView timeView;
    private TextView phoneView;
    private TextView statusView;
    private ImageView callButton;

    public UserAdminJoin(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        headView = (RoundedImageView) view.findViewById(R.id.userHead);
        nameView = (TextView) view.findViewById(R.id.joinName);
        timeView = (TextView) view.findViewById(R.id.joinTime);
        phoneView = (TextView) view.findViewById(R.id.joinPhone);
        statusView = (TextView) view.findViewById(R.id.joinStutas);
        callButton = (ImageView) view.findViewById(R.id.btn_call_phone);
        // The holder registers itself once here, so onClick reads whichever record the holder is
        // bound to at the moment of the click.
        callButton.setOnClickListener(this);
    }

    @Override
    protected void updateView() {
        if (!TextUtils.isEmpty(data.headImg)) {
            Picasso.with(view.getContext())
                    .load(data.headImg)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(headView);
        } else {
            headView.setImageResource(R.drawable.default_image);
        }
        nameView.setText(data.nickName);
        timeView.setText(data.recordDate);
        phoneView.setText(data.phone);

        // Null and unlisted statuses reach the final else branch, so every bind writes a label and
        // none is left over from a recycled row.
        if ("FAILD".equals(data.status)) {
            statusView.setText("失败");
        }else if ("CANCEL".equals(data.status)) {
            statusView.setText("取消");
        }else if ("ERROR".equals(data.status)) {
            statusView.setText("错误 ");
        }else if ("FINISHED".equals(data.status)) {
            statusView.setText("未使用");
        }else if ("EXCHANGE".equals(data.status)) {
            statusView.setText("已使用");
        }else if ("TIMEOUT".equals(data.status)) {
            statusView.setText("过期");
        }else{
            statusView.setText("未知");
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. An empty or
     * null phone shows a toast instead of starting an activity.
     */
    @Override
    public void onClick(View v) {
        if(!TextUtils.isEmpty(data.phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone));
            view.getContext().startActivity(intent);
        }else{
            Toast.makeText( view.getContext(), "号码不存在", Toast.LENGTH_SHORT).show();
        }
    }
}
