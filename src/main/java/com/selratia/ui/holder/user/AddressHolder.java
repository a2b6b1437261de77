/*
 * Binds an AddressItem to a row. The name and phone go straight into their views, and the content
 * line joins the province, city, region and street address in that order.
 */
package com.selratia.ui.holder.user;

import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.selratia.R;
import com.selratia.data.entity.AddressItem;

public class AddressHolder extends BaseHolder<AddressItem> {
    private TextView nameView;
    private TextView contentView;
    private TextView phoneView;

    public AddressHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        nameView = (TextView) view.findViewById(R.id.txtName);
        contentView = (TextView) view.findViewById(R.id.txtContent);
        phoneView = (TextView) view.findViewById(R.id.txtPhone);
    }

    @Override
    protected void updateView() {
        nameView.setText(data.name);
        StringBuilder builder = new StringBuilder();
        // The four parts are appended with no separator between them, and StringBuilder writes a
        // null field as the text "null".
        builder.append(data.province).append(data.city).append(data.region).append(data.address);
        contentView.setText(builder);
        phoneView.setText(data.phone);
    }
}
