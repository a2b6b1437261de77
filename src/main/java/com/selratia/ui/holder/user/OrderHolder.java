/*
 * Binds an ItemOrder row. updateView writes the title and createDate, then calls bindPriceInfo.
 * bindPriceInfo builds the quantity, the unit-price line and a total enclosed in braces that
 * ColorPhrase turns into two-color text. updateView then maps the status string constants to
 * labels in red.
 */
package com.selratia.ui.holder.user;

import android.view.View;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.app.utils.ColorPhrase;
import com.selratia.R;
import com.selratia.data.entity.ItemOrder;

import java.text.DecimalFormat;

public class OrderHolder extends BaseHolder<ItemOrder> {

    private TextView titleView;
    private TextView statusView;
    private TextView costView;
    private TextView timeView;

    private TextView numView;
    private TextView payCostView;

    /**
     * Both colors are resolved once per holder from the resources of the holder's view, and every
     * bind reuses them.
     */
    private int redColor = view.getContext().getResources().getColor(R.color.textColorRed);
    private int grayColor = view.getContext().getResources().getColor(R.color.gray9);

    /**
     * The pattern groups thousands and keeps at most two decimals with no trailing zeros, so
     * 1234.5 formats as "1,234.5". The instance is static and shared by all holders.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("###,###.##");

    public OrderHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) view.findViewById(R.id.txtTitle);
        statusView = (TextView) view.findViewById(R.id.txtStatus);
        payCostView = (TextView) view.findViewById(R.id.txtPayCost);
        numView = (TextView) view.findViewById(R.id.txtNum);
        timeView = (TextView) view.findViewById(R.id.txt_order_time);
        costView = (TextView) view.findViewById(R.id.txtCost);
    }

    /**
     * Builds both price texts by appending to them. The money part is added only when unitMoney is
     * non-zero, and the points part only when point is non-zero.
     */
    private void bindPriceInfo( ) {
        numView.setText("数量 "+data.num);
        String payCostStr = "合计 { ";
        costView.setText("单价 ");
        if(data.unitMoney!=0){
            // unitMoney is divided by 100.0. For unitMoney 1250 and num 3, the unit line gets
            // "12.5元" and the total gets "37.5元".
            costView.setText(costView.getText().toString()+priceFormat.format(data.unitMoney/100.0) + "元 ");
            payCostStr += priceFormat.format((data.unitMoney/100.0)*data.num) +"元 ";
        }

        if(data.point!=0){
            // The total uses the order's point value, while the unit line uses productPoint.
            payCostStr += priceFormat.format(data.point)+"积分";
            costView.setText(costView.getText().toString()+" "+priceFormat.format(data.productPoint) + "积分");
        }

        // Closing the brace completes the segment that ColorPhrase treats as inner text. When
        // money and points are both zero, the total is just the prefix and an empty brace pair.
        payCostStr += "}";
        // The braces are given as the separator, with redColor for the inner text and grayColor
        // for the outer text.
        CharSequence cs = ColorPhrase.from((CharSequence) payCostStr)
                .withSeparator("{}")
                .innerColor(redColor)
                .outerColor(grayColor)
                .format();
    payCostView.setText(cs);
    }

    @Override
    protected void updateView() {
        titleView.setText(data.title);
        timeView.setText(data.createDate);

        bindPriceInfo(  );
        // The status color is reset to red on every bind. A status that matches none of the cases
        // keeps the previous label text.
        statusView.setTextColor(redColor);
        if ("POINT_PAY_SUCCESS".equals(data.status)) {
            statusView.setText("积分支付成功");
        }else if ("TIMEOUT".equals(data.status)) {
            statusView.setText("订单过期");
        }else if ("WAIT".equals(data.status)) {
            statusView.setText("等待支付");
        }else if ("MONEY_PAY_SUCCESS".equals(data.status)) {  
            statusView.setText("已付款");
        }else if ("FINISHED".equals(data.status)) {
            statusView.setText("订单已完成");
        }else if ("FAILD".equals(data.status)) {
            statusView.setText("订单失败");
        }else if ("ERROR".equals(data.status)) {
            statusView.setText("订单错误");
        }else if ("CANCEL".equals(data.status)) {
            statusView.setText("订单已取消");
        }
    }
}
