/*
 * Shows a vertical list of special-offer activities that are handed in through setActivities
 * rather than fetched, so loadData only switches to the content state. createEmptyView inflates
 * the layout into the root and builds the list. Tapping an item opens SalesDetailActivity with
 * that item's id, and every scroll posts an attachment flag on the default EventBus. A null or
 * empty list shows a no-data view, inflated lazily from a ViewStub.
 */
package com.selratia.ui.fragment.cinema;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.holder.sales.SalesItemSpecHolder;

import java.util.List;

import de.greenrobot.event.EventBus;
import github.chenupt.dragtoplayout.AttachUtil;

public class FragmentCinemaActivity extends BaseNetViewFragment {

    private RecyclerView recyclerView;
    /**
     * 特惠活动列表
     */
    private List<SpecialActivity> activities;

    /**
     * Must be called before createEmptyView builds the list; later calls replace only this field
     * and do not update the adapter.
     */
    public void setActivities(List<SpecialActivity> activities) {
        this.activities = activities;
    }

    @Override
    protected void loadData() {

        // No request is made here because the data already arrived through setActivities.
        resetToContent();
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot set to true, inflate returns the root layout itself, so the lookups
        // that follow search the whole root.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_activity, getRootLayout(), true);
        initRecyclerView(view);
        return view;
    }

    /**
     * 初始化特惠活动列表
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseHeadFootAdapter<SpecialActivity>(R.layout.item_activity, SalesItemSpecHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), SalesDetailActivity.class);
                intent.putExtra("activityId", adapter.getItems().get(position).id);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posts the Boolean from AttachUtil.isRecyclerViewAttach on every scroll callback,
                // so subscribers on the default bus must accept a Boolean event.
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }
        });

        // Null and empty lists are treated alike and leave the adapter with no items set.
        if (activities == null) {
            showNoData();
        } else if (activities.size() == 0) {
            showNoData();
        } else {
            adapter.setItems(activities);
            hideNoData();
        }
    }

    /**
     * Package-private field that the click listener reads to look up the tapped item by position.
     */
    BaseHeadFootAdapter<SpecialActivity> adapter;

    private void showNoData() {
        // A ViewStub can be inflated only once and is removed from the hierarchy afterwards, so
        // the inflated view is cached and later calls just make it visible again.
        if (noDataView == null) {
            noDataView = ((ViewStub) getRootLayout().findViewById(R.id.stub_no_data_view)).inflate();
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        // If the stub was never inflated, there is nothing to hide.
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
    }

    private View noDataView;

}
