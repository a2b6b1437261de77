/*
 * Shows a cinema's showings with the cheapest platform price for each, in a list with a header
 * row. loadData requests the cinema's movie list, and MovieListListener passes the parsed films to
 * the adapter as footer data. Each CinemaPlane event from the EventBus stores a day and a movie
 * name and then calls loadPlanData. That cancels any pending request, clears the rows and shows
 * the loading container; ShowListListener or ShowErrorListener then switch among the loading,
 * retry and message containers. The helper listener classes read adapter, cinemaName, movieName
 * and loadViewContainer directly, which is why those fields are package-visible.
 */
package com.selratia.ui.fragment.cinema;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.selratia.R;
import com.selratia.data.entity.CheapestPlatformPrice;
import com.selratia.event.CinemaPlane;
import com.selratia.ui.holder.cinema.CinemaPlanHeaderHolder;
import com.selratia.ui.holder.cinema.CinemaPlanHolder;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.HashMap;

public class CinemaPlanFragment extends BaseNetViewFragment implements View.OnClickListener {
    /**
     * Read from the "Cid" argument and sent to both requests as "cinemaInfoId"; it stays null if
     * the arguments lack that key.
     */
    private String cinemaId;
    String cinemaName;
    String movieName;
    private String day;

    private DragTopLayout dragLayout;
    private RecyclerView recyclerView;
    /**
     * Built in initRecyclerView with a header row at position 0, so list items sit one position
     * after their index in getItems().
     */
    BaseHeadFootAdapter<CheapestPlatformPrice> adapter;
    private RelativeLayout msgViewContainer;
    private RelativeLayout errorViewContainer;
    LinearLayout loadViewContainer;

    /**
     * The "Cid" and "cinemaName" keys must match the ones onCreate reads back.
     */
    public static CinemaPlanFragment newInstance(String cid, String cinemaName) {
        CinemaPlanFragment f = new CinemaPlanFragment();
        Bundle args = new Bundle();
        args.putString("Cid", cid);
        args.putString("cinemaName", cinemaName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive CinemaPlane posts, and onDestroy undoes it; without
        // the unregister, the bus would keep calling a destroyed fragment.
        EventBus.getDefault().register(this);
        Bundle args;
        if ((args = getArguments()) != null && args.containsKey("Cid")) {
            this.cinemaId = args.getString("Cid");
            cinemaName = args.getString("cinemaName");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getRootView climbs to the top of the window's view tree, so the search also finds a
        // DragTopLayout outside this fragment's own layout; dragLayout stays null if none has this
        // id.
        dragLayout = (DragTopLayout) getView().getRootView().findViewById(R.id.drag_layout);
    }

    @Override
    protected void loadData() {
        MovieListListener listener = new MovieListListener(this);
        BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener();
        HashMap<String, String> params = new HashMap();
        params.put("cinemaInfoId", cinemaId);
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this,
                ConstantUrl.CINEMA_MOVIE_LIST_URL,
                params, listener, errorListener);
    }

    public void onEvent(CinemaPlane plane) {
        // movieName is still null on the first event, so the top view opens only on later events,
        // when a movie was already chosen.
        if (movieName != null && dragLayout != null) {
            dragLayout.openTopView(true);
        }
        // Both fields must be set before loadPlanData, which copies them into the request
        // parameters.
        this.day = plane.day;
        this.movieName = plane.movieName;
        loadPlanData();
    }

    private void loadPlanData() {
        // Cancelling by this fragment's tag stops a slower reply for a previous day or movie from
        // filling the list after the new one.
        cancelRequests(this);//取消上次
        if (adapter != null) {
            adapter.clearItems();
        }
        showLoadingView();
        ShowListListener listener = new ShowListListener(this);
        ShowErrorListener errorListener = new ShowErrorListener(this);

        HashMap<String, String> params = new HashMap(4);
        params.put("cinemaInfoId", cinemaId);
        params.put("day", day);
        params.put("movieName", movieName);
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this,
                ConstantUrl.CHEAPEST_PLATFORM_PRICE_URL,
                params, listener, errorListener);
    }


    @Override
    protected View createEmptyView() {
        // With attachToRoot set to true, inflate returns the root layout with the new content
        // attached, and the lookups below search inside that root.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_plan, getRootLayout(), true);
        initRecyclerView(v);
        loadViewContainer = (LinearLayout) v.findViewById(R.id.load_view_container);
        errorViewContainer = (RelativeLayout) v.findViewById(R.id.error_view_container);
        msgViewContainer = (RelativeLayout) v.findViewById(R.id.msg_view_container);
        return v;
    }

    /**
     * Each show method makes at most one of the three containers visible; they all need
     * createEmptyView to have run first, or the container fields are still null.
     */
    private void showLoadingView() {
        loadViewContainer.setVisibility(View.VISIBLE);
        errorViewContainer.setVisibility(View.GONE);
        msgViewContainer.setVisibility(View.GONE);
    }

    final void showRetryView() {
        loadViewContainer.setVisibility(View.GONE);
        errorViewContainer.setVisibility(View.VISIBLE);
        msgViewContainer.setVisibility(View.GONE);
        // Tapping the error container reaches onClick, which retries with the day and movie name
        // from the last event.
        errorViewContainer.setOnClickListener(this);
    }

    final void showMsgView() {
        loadViewContainer.setVisibility(View.GONE);
        errorViewContainer.setVisibility(View.GONE);
        msgViewContainer.setVisibility(View.VISIBLE);
    }
    final void hideAllViews() {
        loadViewContainer.setVisibility(View.GONE);
        errorViewContainer.setVisibility(View.GONE);
        msgViewContainer.setVisibility(View.GONE);
    }

    private void initRecyclerView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The header layout takes adapter position 0, and ItemClickListener subtracts one from a
        // tapped position to get the item index.
        adapter = new BaseHeadFootAdapter(R.layout.item_cinema_plan, CinemaPlanHolder.class);
        adapter.setHeader(R.layout.fragment_cinema_plan_header, CinemaPlanHeaderHolder.class);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemClickListener(this));
        // Each scroll posts the list's attach state to the EventBus.
        recyclerView.addOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void onDestroy() {
        dragLayout = null;
        // dragLayout is cleared first, so no later call can reach a layout that belongs to a view
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the error container registers this fragment as its click listener, so any other id
        // falls through to default.
        switch (v.getId()) {
            case R.id.error_view_container:
                loadPlanData();
                break;
            default:
                break;
        }
    }

}
