/*
 * Hides or shows a view as a list scrolls: subclasses supply onHide and onShow, and this listener
 * calls each one only when the visible flag changes, after enough scrolling has built up in one
 * direction.
 */
package com.selratia.ui.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Pixels of scrolling that must pile up past this value before the view toggles.
     */
    private static final int scrollThreshold = 20;
    private int scrolledDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // When findFirstVisibleItemPosition() returns 0 the view is always shown, whatever distance has built up.
        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
            if (!visible) {
                onShow();
                visible = true;
            }
        } else if (scrolledDistance > scrollThreshold && visible) {
            onHide();
            visible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -scrollThreshold && !visible) {
            onShow();
            visible = true;
            scrolledDistance = 0;
        }

        // Only motion that would toggle the view counts, and the check above runs before this add:
        // when shown, deltas of 8, 8 and 8 reach 24, so the fourth callback hides the view.
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

}
