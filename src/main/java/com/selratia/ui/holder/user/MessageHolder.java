/*
 * Binds a MessageItem to a row. The title color reflects the message status, the content and
 * sendTimeStr are written as text, and the arrow appears only when the message carries a url.
 */
package com.selratia.ui.holder.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.MessageItem;

public class MessageHolder extends BaseHolder<MessageItem> {

    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private View arrowView;

    public MessageHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        contentView = (TextView) view.findViewById(R.id.txtContent);
        timeView = (TextView) view.findViewById(R.id.txtTime);
        arrowView = view.findViewById(R.id.arrow);
    }

    @Override
    protected void updateView() {
        // Only status "0" gets the black title; any other value, including null, gets gray6.
        if ("0".equals(data.status)) {
            titleView.setTextColor(view.getContext().getResources().getColor(R.color.black));
        } else {
            titleView.setTextColor(view.getContext().getResources().getColor(R.color.gray6));
        }
        titleView.setText(data.title);
        contentView.setText(data.content);
        timeView.setText(data.sendTimeStr);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the text does not
        // shift between rows with and without a url.
        if (TextUtils.isEmpty(data.url)) {
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }
    }
}
