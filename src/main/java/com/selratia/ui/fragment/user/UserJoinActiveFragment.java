/*
 * Shows the user's joined activities in a pull-to-refresh list, loaded from the join-activity
 * record endpoint with the stored token sent as a header. createEmptyView inflates the list layout
 * into the root layout and wires the list and the refresh container. No request is sent until
 * setUserVisibleHint first sees the fragment become visible and clears isFirstShow; after that,
 * pulls and login events call loadData again. isRefreshing is set by the pull handler and cleared
 * by both response listeners, and it decides whether the full-screen loading view appears. Tapping
 * a row opens the issue manager screen for that item's id with a user-join flag.
 */
package com.selratia.ui.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.activity.user.UserAdminIssueManagerActivity;
import com.selratia.ui.holder.user.JoinActivityHolder;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户参与的活动
 */
public class UserJoinActiveFragment extends BaseNetViewFragment {
    /**
     * Assigned in initPtrLayout, so it stays null until createEmptyView has run; the error
     * listener checks for that.
     */
    PtrClassicFrameLayout ptrLayout;
    RecyclerView recyclerView;
    BaseHeadFootAdapter<UserPublishActivity> adapter;
    /**
     * While true, loadData returns at once, so events that arrive before the tab is first shown
     * send no request.
     */
    private boolean isFirstShow = true;
    /**
     * True only while a pull-to-refresh load is in flight; it keeps the full-screen loading view
     * hidden during that load.
     */
    boolean isRefreshing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and kept until onDestroy, so login events can reach
        // onEvent across the whole fragment lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * EventBus calls this for every String posted on the default bus; only the login tag reloads,
     * and even that does nothing before the first visible load.
     */
    public void onEvent(String tag) {
        if ("com.selratia.event.Login".equals(tag)) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        if (isFirstShow) {
            return;
        }
        // A pull refresh already shows its own header progress, so the overlay is shown only for
        // loads that did not start from a pull.
        if (null != loadingView && !isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared first so the next load that does not come from a pull shows
                // the overlay again.
                isRefreshing = false;
                switchToContent(false);
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
                dismissDialog();
                // This ends the pull animation whether or not a pull started the load.
                ptrLayout.refreshComplete();

                // items stays null if parsing throws, so a parse failure shows the parse error and
                // then also takes the null branch below.
                List<UserPublishActivity> items = null;
                try {
                    items = JSONParse.parseList(response.optString(""), UserPublishActivity.class);
                } catch (JSONException e) {
                    showMessageView(getRootLayout(), getResources().getString(R.string.error_parser_json));
                }
                // A null or empty result only shows a message; the adapter keeps whatever rows it
                // held before.
                if (null == items) {
                    showMessageView(getRootLayout(), "");
                } else if (items.size() == 0) {
                    showMessageView(getRootLayout(), "");
                } else {
                    adapter.setItems(items);
                }
            }
        };
        // Clears the same state as the success path, then lets the base listener handle the error
        // display.
        BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isRefreshing = false;
                dismissDialog();
                if (null != ptrLayout) {
                    ptrLayout.refreshComplete();
                }
                super.onErrorResponse(error);
            }
        };

        // No query parameters are sent; the token header identifies the user.
        HashMap<String, String> params = new HashMap<>();

        HashMap<String, String> headers = new HashMap<>(2);
        headers.put("token", DiskUser.getString(getActivity(), "token"));
        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this,
                ConstantUrl.JOIN_ACTIVITY_RECORD_URL
                , headers, params, listener, errorListener);

    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the root layout itself, so the lookups below
        // search the whole root layout.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.common_ptr_recyclerview,
                getRootLayout(), true);
        initRecyclerView(contentView);
        // Both setups must finish before any load, because the listeners touch ptrLayout and
        // adapter.
        initPtrLayout(contentView);

        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible transition triggers a load; later tab switches keep the current
        // rows until a pull or login event.
        if (isVisibleToUser && isFirstShow) {
            isFirstShow = false;
            loadData();
        }
    }

    private void initPtrLayout(View rooView) {
        ptrLayout = (PtrClassicFrameLayout) rooView.findViewById(R.id.ptr_classic_frameLayout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The flag is set before loadData so that loadData skips the overlay.
                isRefreshing = true;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, recyclerView, header);
            }
        });
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        // make animator when delete item
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row is inflated from the publish-activity item layout and bound by
        // JoinActivityHolder.
        adapter = new BaseHeadFootAdapter<>(
                R.layout.item_user_publish_active, JoinActivityHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes the adapter's current item list directly.
                UserPublishActivity item = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), UserAdminIssueManagerActivity.class);
                intent.putExtra("ACTIVITY_ID", item.id);
                intent.putExtra("isUserJoin", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
