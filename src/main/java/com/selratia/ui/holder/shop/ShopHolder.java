/*
 * Binds a ShopItem to one list row. initViews looks up the child views once and fixes the picture
 * to a 4:3 box. updateView refills the row on each bind: the picture comes from Picasso when the
 * item has a URL, and the default drawable is used otherwise. The cost text, its color and the
 * counter line are chosen by matching the item's type against the three AbsShop type constants.
 */
package com.selratia.ui.holder.shop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.adapter.holder.BaseHolder;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.AbsShop;
import com.selratia.data.entity.ShopItem;
import com.selratia.ui.utils.DecimalFormatHelp;

public class ShopHolder extends BaseHolder<ShopItem> {

    private ImageView picView;
    private TextView titleView;
    private TextView tagView;
    private TextView costView;
    private TextView soldView;
    private TextView sendTypeView;
    private RelativeLayout.LayoutParams layoutParams;

    public ShopHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height_type_one);
        // The height is three quarters of the dimension width, and the int cast truncates it, so a
        // width of 150px gives 112px.
        int height = (int) (width * 3f / 4f);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        picView = (ImageView) view.findViewById(R.id.imgPic);
        titleView = (TextView) view.findViewById(R.id.shopTitle);
        tagView = (TextView) view.findViewById(R.id.shopTag);
        costView = (TextView) view.findViewById(R.id.shopCost);
        soldView = (TextView) view.findViewById(R.id.shopSelled);
        sendTypeView = (TextView) view.findViewById(R.id.sendTypeStr);
        // The row layout is replaced by this fixed size with vertical centering, so every bound
        // image shows in the same box whatever its source size.
        picView.setLayoutParams(layoutParams);
    }

    @Override
    protected void updateView() {
        // With a null or empty pic, Picasso is skipped and the default drawable is set directly,
        // which also replaces any bitmap left from an earlier bind of this holder.
        if (!TextUtils.isEmpty(data.pic)) {
            Picasso.with(view.getContext())
                    .load(data.pic)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .into(picView);
        } else {
            picView.setImageResource(R.drawable.default_image);
        }
        titleView.setText(data.name);
        tagView.setText(data.tag);
        // Point items show the remaining stock as num minus campNum, so num 50 and campNum 12
        // shows 38.
        if (AbsShop.TYPE_SHOP_POINT.equals(data.type)) {
            costView.setTextColor(view.getContext().getResources().getColor(R.color.txtPointColor));
            costView.setText(data.point + "积分");
            soldView.setText("剩余" + (data.num - data.campNum));
        } else if (AbsShop.TYPE_SHOP_PRICE.equals(data.type)) {
            // For priced items the price is passed to DecimalFormatHelp unchanged, with no
            // division by 100.
            costView.setText(DecimalFormatHelp.format(data.price) + "元");
            costView.setTextColor(view.getContext().getResources().getColor(R.color.red));
            soldView.setText("已售  " + data.campNum);
        } else if (AbsShop.TYPE_SHOP_POINT_PRICE.equals(data.type)) {
            costView.setText(DecimalFormatHelp.format(data.price) + "元 +" + data.point + "积分");
            costView.setTextColor(view.getContext().getResources().getColor(R.color.red));
            soldView.setText("已售  " + data.campNum);
        }
        // When the type matches none of the three constants, the cost and sold views keep the text
        // and color from their previous bind.
        sendTypeView.setText(data.sendTypeStr);
    }
}
