/*
 * Shows a fixed reply text and reads no FeedBack field. The row at position 0 gets the welcome
 * prompt, and every other row gets the acknowledgement text.
 */
package com.selratia.ui.holder.user;

import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.FeedBack;

public class FeedBackLeftHolder extends BaseHolder<FeedBack> {
    private TextView contentView;

    public FeedBackLeftHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        contentView = (TextView) view.findViewById(R.id.content);
    }

    @Override
    protected void updateView() {
        // Only the position decides the text, so the same FeedBack data at another index shows the
        // acknowledgement instead.
        if (position == 0) {
            contentView.setText("欢迎来提意见");
        } else {
            contentView.setText("我们已经收到您的意见建议,会尽快考虑");
        }
    }
}
