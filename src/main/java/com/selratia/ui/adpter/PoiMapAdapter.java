/*
 * Backs a list of AMap POI search results, showing each result's title and snippet and marking one
 * selected row with a visible image. The selection is kept as an index into the current items;
 * setItems resets it to 0 and setSelectedIndex refreshes the list only when the index changes. Row
 * views are reused through a ViewHolder stored as each view's tag.
 */
package com.selratia.ui.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.selratia.R;

import java.util.List;

/**
 * 地图搜索结果集合
 * 
 */
public class PoiMapAdapter extends BaseAdapter{

    private List<PoiItem> items;
    /**
     * Starts at 0, so the first result appears selected before any choice. Any int is accepted; an
     * index outside the list simply marks no row.
     */
    private int selectedIndex = 0;
    private Activity activity;

    
    public PoiMapAdapter(Activity activity){
        this.activity = activity;
    }
    
    /**
     * 设置地图搜索数据
     */
    public void setItems(List<PoiItem> items){
        // A new list always starts with its first entry selected.
        selectedIndex = 0;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 获取当前数据
     */
    public List<PoiItem> getItems(){
        return items;
    }
    
    public void clear(){
        if(items != null){
            // Empties the list object in place, the same object the caller passed to setItems and
            // gets from getItems; a null list leaves nothing to clear or refresh.
            items.clear();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 设置被选择的那条
     */
    public void setSelectedIndex(int index){
        // Skips the refresh when the same row is chosen again.
        if (index != selectedIndex){
            this.selectedIndex = index;
            this.notifyDataSetChanged();
        }
    }
    
    /**
     * 当前被选中的那条
     */
    public int getSelectedIndex(){
        return selectedIndex; 
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_poi_search, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // The tag was set by the ViewHolder constructor when this view was first inflated.
            holder = (ViewHolder)convertView.getTag();
        }
      
        PoiItem model = items.get(position);

        holder.subtitle.setText(model.getSnippet());
        holder.title.setText(model.getTitle());
        
        // Only the row at selectedIndex shows the image; every other row hides it with GONE, which
        // matters because a recycled view may still be showing it.
        if(selectedIndex == position){
            holder.image.setVisibility(View.VISIBLE);   // 当前被选中
        }else{
            holder.image.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    static class ViewHolder {

        TextView title, subtitle;
        ImageView image;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.poiTitle);
            subtitle = (TextView) view.findViewById(R.id.poiSubTitle);
            image = (ImageView)view.findViewById(R.id.imgSelect);
            view.setTag(this);
        }

    }
}
