/*
 * On every scroll change of the product scroll view, posts to the default EventBus the result of
 * AttachUtil.isNestedScrollViewAttach for the view captured at construction. The view and offsets
 * passed to the callback are not used.
 */
package com.selratia.ui.fragment.cinema;

import android.support.v4.widget.NestedScrollView;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;

class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    final CinemaProdStreetFragment fragment;
    final NestedScrollView view;

    ScrollChangeListener(CinemaProdStreetFragment fragment, NestedScrollView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        EventBus.getDefault().post(AttachUtil.isNestedScrollViewAttach(view));
    }
}
