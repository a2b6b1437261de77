/*
 * Adapter that shows a list of Area names as TextView rows and draws one selected row on a
 * different background. A tap reads the row position from the view tag that getView set.
 * selectItem stores that position and the row's name, and notifyDataSetChanged makes getView
 * redraw every row, comparing each name with the stored name to pick the background. The external
 * OnItemClickListener is called only after the highlight has been updated.
 */
package com.selratia.ui.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selratia.R;
import com.selratia.db.Area;

import java.util.ArrayList;
import java.util.List;

public class CityMenuItemAdapter extends BaseAdapter {

    private Context context;
    private int normalBackgroundId;
    private Drawable selectedDrawable;
    private List<Area> areas;
    private View.OnClickListener itemClickListener;
    private float textSize;
    OnItemClickListener onItemClickListener;
    /**
     * -1 means nothing is selected; getSelectedPosition also reports -1 when this index is past
     * the end of the current list.
     */
    int selectedPosition = -1;
    /**
     * Highlighting matches rows by this name rather than by index, so every row with the same name
     * is highlighted.
     */
    private String selectedText = "";

    public CityMenuItemAdapter(Context context, List<Area> areas, int drawableId, int normalBackgroundId) {
        this.context = context;
        this.areas = areas;
        selectedDrawable = this.context.getResources().getDrawable(drawableId);
        this.normalBackgroundId = normalBackgroundId;
        initClickListener();
    }

    private void initClickListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // getView rewrites this tag on every bind, so a recycled TextView always reports
                // the row it currently shows.
                selectedPosition = (Integer) view.getTag();
                selectItem(selectedPosition);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, selectedPosition);
                }
            }
        };
    }

    public void selectItem(int position) {
        if (areas == null) return;
        // A position past the end is ignored, which keeps the previous selection and highlight.
        if (position >= areas.size()) return;
        this.selectedPosition = position;
        selectedText = areas.get(position).getName();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and selection without calling notifyDataSetChanged, so rows redraw only
     * when something else refreshes them; an out-of-range position still stores the index but
     * keeps the old selected name.
     */
    public void setAreas(int position, ArrayList<Area> areas) {
        this.selectedPosition = position;
        this.areas = areas;
        if (areas == null) return;
        if (position >= areas.size()) return;
        selectedText = areas.get(position).getName();
    }

    public int getSelectedPosition() {
        if (areas == null) return -1;
        if (selectedPosition < areas.size()) {
            return selectedPosition;
        } else {
            return -1;
        }
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TextView item;
        if (view == null) {
            item = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
        } else {
            item = (TextView) view;
        }
        item.setTag(position);
        String text = "";
        if (areas != null && position < areas.size()) {
            text = areas.get(position).getName();
        }
        // A name containing the literal 不限 is shown as just that literal, while the highlight
        // check below still compares against the full name.
        if (text.contains("不限")) {
            item.setText("不限");
        } else {
            item.setText(text);
        }
        // Applied in sp on every bind, so a new size shows on the next redraw.
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if (selectedText != null && selectedText.equals(text)) {
            item.setBackgroundDrawable(selectedDrawable);
        } else {
            item.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundId));
        }

        // Padding is set after the background because setting a background drawable also applies
        // that drawable's own padding.
        item.setPadding(20, 0, 0, 0);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
