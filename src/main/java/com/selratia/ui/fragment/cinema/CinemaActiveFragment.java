/*
 * Fragment that lists a cinema's special activities in a vertical RecyclerView and opens
 * SalesDetailActivity for a tapped entry. The list comes from setActivities, not from a request:
 * loadData only calls resetToContent, and the list is read once when createEmptyView builds the
 * views, so it must be set before that. A null or empty list shows a no-data view inflated from a
 * ViewStub on first use. Every scroll posts the list's attach state to the default EventBus.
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

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.List;

/**
 * <p> 影院活动
 * 
 */
public class CinemaActiveFragment extends BaseNetViewFragment {

    private RecyclerView recyclerView;
    BaseHeadFootAdapter<SpecialActivity> adapter;
    /**
     * Supplied by the host before the views are built; later calls to setActivities do not reach
     * the adapter.
     */
    private List<SpecialActivity> activities;
    private View noDataView;       //没有数据的视图
    
    public void setActivities( List<SpecialActivity> activities ){
        this.activities = activities;
    }
    @Override
    protected void loadData() {
        resetToContent();
    }
    
    @Override
    protected View createEmptyView() {

        // With attachToRoot true, inflate adds the layout to the root layout and returns that
        // root, so the lookups below search the whole root.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_activity,getRootLayout(), true);
        initRecyclerView(view);
        return view;
    }
    
    private void initRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration divider = new DividerGridItemDecoration(getActivity());

        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row is bound by SalesItemSpecHolder using the item_activity layout.
        adapter = new BaseHeadFootAdapter<SpecialActivity>(R.layout.item_activity, SalesItemSpecHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), SalesDetailActivity.class);
                // The clicked position is used directly as an index into the adapter's items.
                intent.putExtra("activityId", adapter.getItems().get(position).id);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted on every scroll callback, so subscribers receive the result of
                // AttachUtil.isRecyclerViewAttach each time the list moves.
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }
        });
        
        
        // Null and empty lists both fall back to the no-data view; otherwise the adapter gets the
        // list and any no-data view is hidden.
        if(activities == null){
            showNoDataView();
        }else if(activities.size()==0){
            showNoDataView();
        }else{
            adapter.setItems(activities);
            hideNoDataView();
        }
    }
    
    /**
     * 显示没有数据的时候的情况
     */
    private void showNoDataView(){
        if(noDataView == null){
            // The stub is replaced by its layout on the first call, so later calls use the kept
            // view and only change visibility; looking the stub up again would find nothing.
            noDataView = ((ViewStub)getRootLayout().findViewById(R.id.stub_no_data_view)).inflate();
        }else{
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoDataView(){
        // Does nothing if the no-data view was never inflated.
        if(noDataView != null)   noDataView.setVisibility(View.GONE);
    }
}
