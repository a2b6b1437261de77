/*
 * ArrayAdapter that binds each item's toString() into one TextView of an inflated row layout,
 * keeping its own items reference that setItems can swap. getCount, getItem and getView all read
 * this field, so a replaced list takes effect on the next refresh.
 */
package com.selratia.ui.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * new SimpleArrayAdapter<String>(this, R.layout.activity_main, R.id.tvTitle, items)
 *
 * @param <T> 可以是任何类型，但是必须 该类型必须实现toString函数，toString用于展示。
 *            1、在布局文件中必须有个TextView，函数会为这个TextView设置值，值为T的
 */

public class SimpleArrayAdapter<T> extends ArrayAdapter<T> {
	private Context context;
	/**
	 * Held apart from the list given to ArrayAdapter's constructor; setItems changes only this
	 * field.
	 */
	private List<T> items;
	private int resourceId;
	private int textViewId;

	/**
	 * @param textViewId 用于数据绑定的TextView的id
	 */
	public SimpleArrayAdapter(Context context, int resource, int textViewId, List<T> objects) {
		super(context,resource,textViewId,objects);
		this.context = context;
		this.items = objects;
		this.textViewId = textViewId;
		this.resourceId = resource;
	}

	public void setItems(List<T> items){
		this.items = items;
		notifyDataSetChanged();
	}
	public List<T> getItems(){
		return items;
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions.
		return position;
	}

  	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, resourceId, null);
			TextView textView = (TextView) convertView.findViewById(textViewId);
            // textViewId must exist in the row layout, and the cast in ViewHolder requires it to
            // be a TextView.
            holder = new ViewHolder(textView);
		} else {
            // The holder is the tag of the bound text view, which may be the root or a child of it.
            holder = (ViewHolder) convertView.findViewById(textViewId).getTag();
        }

        // Each element must be non-null, since toString() is called on it directly.
        holder.textView.setText(items.get(position).toString());
		return convertView;
	}

	class ViewHolder{
        TextView textView;
		public ViewHolder(View view){
			textView = (TextView)view;
			view.setTag(this);
		}
	}
}
