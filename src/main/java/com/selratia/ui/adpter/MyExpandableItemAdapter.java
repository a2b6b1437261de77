/*
 * Shows a RecyclerView list with a fixed header row at position 0 followed by one expandable row
 * per UserPublishActivity, using the ExpandableItemAdapter base to pair a title view with a
 * content image. Row positions are shifted by one against the items list, so every item lookup
 * uses position - 1 and getItemCount adds one for the header. Title views show the date range and
 * title with an arrow turned by expansion state. Content views load the item's picture with
 * Picasso, and a tap on an image opens SalesDetailActivity for that item's id.
 */
package com.selratia.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.SystemHelper;
import com.app.view.FilterImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;

public class MyExpandableItemAdapter extends ExpandableItemAdapter<UserPublishActivity> implements View.OnClickListener{

    /**
     * Full screen width wide and half as tall, for example 1080 by 540 pixels; it is static, so
     * every instance shares it and each constructor call replaces it.
     */
    private static FrameLayout.LayoutParams imageLayoutParams;
    
    
    /**
     * <div>第0个位置是头部，不需要绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position maybe header
        if ( position!=0){
            super.onBindViewHolder(holder, position);
        }
    }
    
    
    public MyExpandableItemAdapter(Context context, RecyclerView recyclerView,
            int layoutId, int titleViewId, int contentViewId) {
        super(context, recyclerView, layoutId, titleViewId, contentViewId);
        int screenWidth = SystemHelper.getScreenWidth(context);
        // The 1.0f factor makes this a float division before the cast truncates, so an odd width
        // such as 1081 gives a height of 540.
        imageLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth*1.0f/2f));
    }
    
    
    @Override
    public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExpandableViewHolder holder = null;
        // View type 1 comes only from getItemViewType for position 0, so this branch builds the
        // header; its root view is also kept in spareView.
        if ( viewType == 1 ){
            View v = LayoutInflater.from(context).inflate(R.layout.activity_dynamiclistview_header, parent, false);
            holder = new ExpandableViewHolder(v);
            holder.spareView = v;
        }else{
            holder = (ExpandableViewHolder) super.onCreateViewHolder(parent,viewType);
        }
        return holder;
    }
    
    
    @Override
    public View createTitleView(int position, View convertView, ViewGroup parent) {
        // position --, skip header item
        TitleViewHolder holder;      
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_dynamiclistview_title, parent, false);
            holder = new TitleViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.arrow = (ImageView) convertView.findViewById(R.id.imagArrow);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        // The position counts the header row, so adapter position 3 reads items index 2.
        holder.time.setText(items.get(position - 1).dateRange);
        holder.title.setText(items.get(position - 1).title);
        
        // expandedPositions holds adapter positions, so the check uses position unshifted. An
        // expanded row points the arrow at -90 degrees; a collapsed one is turned back to 90 only
        // if it still shows a negative rotation, which undoes a recycled view's expanded state
        // while leaving other rotations alone.
        if (expandedPositions.contains(position)) {
            holder.arrow.setRotation(-90);
        } else {
            if (holder.arrow.getRotation() < 0) {
                holder.arrow.setRotation(90);
            }
        }
        return convertView;
    }

    @Override
    public View createContentView(int position, View convertView, ViewGroup parent) {
        
        FilterImageView imageView = (FilterImageView) convertView;
        if (imageView == null) {
            imageView = new FilterImageView(context, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setOnClickListener(this);
        }
        // The adapter position stored here is what onClick reads back, since one listener serves
        // every image.
        imageView.setTag(position);        
        // A null or empty pics value shows the default image directly; otherwise Picasso shows
        // that same image while loading and on error, decoding the picture as RGB_565.
        if (!TextUtils.isEmpty(items.get(position - 1).pics)) {
            Picasso.with(parent.getContext()).load(items.get(position - 1).pics)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
        
        return imageView;
    }

    // 以position作为id
    @Override
    public long getItemId(int position) {
        // Ids follow the row, not the item, so they change whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : super.getItemViewType(position);
    }
    
    @Override
    public int getItemCount() {
        // Four items give five rows, the header plus one per item; a null list gives zero rows,
        // with no header either.
        return  items == null ? 0 :  items.size() + 1;
    }
 
    
    
    @Override
    public void onClick(View v) {

        // The tag holds the adapter position, so the header offset is removed again before
        // indexing items.
        int pos = (Integer) v.getTag();
        Intent intent = new Intent(context, SalesDetailActivity.class);
        intent.putExtra("activityId", items.get(pos - 1).id);
        context.startActivity(intent);
    }
    
    /**
     * Cached child views of a title row, stored as that row's tag so recycled rows skip
     * findViewById.
     */
    class TitleViewHolder {
        TextView title, time;
        ImageView arrow;
    }
}
