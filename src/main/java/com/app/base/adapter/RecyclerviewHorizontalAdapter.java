/*
 * Shows an array of image URLs as a horizontal list of FilterImageView rows. Each image loads
 * through Picasso with a default image as placeholder and error image, and image taps are reported
 * with their position to an optional listener.
 */
package com.app.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.view.FilterImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;

/**
 * 横向列表的适配器
 */
public class RecyclerviewHorizontalAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * 从网络上加载的图片地址
     */
    private String[] items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    OnItemClickLitener itemClickListener;

    public void setOnItemClickListener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    public RecyclerviewHorizontalAdapter(Context context) {
        this.context = context;
    }


    public void setItems(String[] items) {
        // Replaces the array and redraws all rows; a null array shows nothing.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout root's layout parameters are not applied.
        View view = View.inflate(parent.getContext(), R.layout.item_horizontal_image, null);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        // Null or empty URLs skip Picasso and show the default image directly. Other URLs decode
        // as RGB_565, which uses two bytes per pixel instead of four.
        if(!TextUtils.isEmpty(items[position])) {
            Picasso.with(context).load(items[position]).placeholder(R.drawable.default_image).error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565).into(holder.image);
        }else {
            holder.image.setImageResource(R.drawable.default_image);
        }
        // The listener is read at bind time, so one set after binding only reaches rows bound
        // afterwards.
        if (itemClickListener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.image, position);
                }
            });

        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public FilterImageView image;


        public ViewHolder(View view) {
            super(view);
            // The item layout must contain a FilterImageView with id _img.
            image = (FilterImageView) view.findViewById(R.id._img);

        }
    }


}
