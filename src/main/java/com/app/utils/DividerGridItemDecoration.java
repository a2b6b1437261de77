/*
 * Adds fixed pixel gaps between RecyclerView items: every item gets a bottom gap, and every item
 * outside the last grid column also gets a right gap.
 */
package com.app.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表和网格的条目间距(像素)
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontal;
    private int vertical;

    /**
     * The context is not used; both gaps stay zero until setDividerSize is called.
     */
    public DividerGridItemDecoration(Context context) {
    }

    public void setDividerSize(int size) {
        setDividerSize(size, size);
    }

    public void setDividerSize(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // Example: with three spans, positions 2 and 5 end a row and get no right gap; a layout
        // that is not a grid counts as one column, so no item gets one.
        boolean lastColumn = spanCount == 1 || (position + 1) % spanCount == 0;
        outRect.set(0, 0, lastColumn ? 0 : horizontal, vertical);
    }
}
