/*
 * After each scroll of the plan list, posts the result of AttachUtil.isRecyclerViewAttach for that
 * list to the default EventBus, the same way ScrollChangeListener does for the product page.
 */
package com.selratia.ui.fragment.cinema;

import android.support.v7.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;

class ScrollListener extends RecyclerView.OnScrollListener {
    final CinemaPlanFragment fragment;

    /*package*/ ScrollListener(CinemaPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(view));
    }
}
