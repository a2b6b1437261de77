/*
 * Shows the list of users who joined one activity, fetched from the server by activity id. The id
 * comes from the arguments built by newInstance. Loading waits until the page is first shown, and
 * a join event posted on EventBus reloads it. createEmptyView builds the list and its adapter. The
 * response handler fills the adapter, or shows a one-line empty view when the server gives no
 * records.
 */
package com.selratia.ui.fragment.sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.JoinRecord;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;
import com.selratia.ui.holder.sales.JoinHolder;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the users who joined a special activity.
 */
public class SalesUserJoinedFragment extends BaseNetViewFragment {

    private String activityId;
    /**
     * loadPending is true until the page is first shown. At that point visible turns true and is
     * never set back, so from then on it lets loadData through, including reloads started by
     * events.
     */
    private boolean loadPending = true, visible = false;
    private RecyclerView recyclerView;
    BaseHeadFootAdapter<JoinRecord> adapter;
    /**
     * Created from the stub by showEmptyView on the first empty result, and reused after that.
     */
    View emptyView;

    public static SalesUserJoinedFragment newInstance(String id) {
        SalesUserJoinedFragment f = new SalesUserJoinedFragment();
        Bundle args = new Bundle();
        args.putString("activityId", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so join events reach this fragment for
        // its whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("activityId")) {
            activityId = bundle.getString("activityId");
        }
    }


    @Override
    protected void loadData() {
        // Before the first showing nothing is requested, so a join event received earlier is
        // dropped; the first load fetches current data anyway.
        if (visible) {
            Response.Listener listener = new Response.Listener() {
                @Override
                public void onResponse(Object obj) {
                    handleRecords((JSONObject) obj);
                }

                public void handleRecords(JSONObject jsonObject) {
                    List<JoinRecord> items = null;
                    try {
                        // A parse failure leaves items null, which is handled the same way as an
                        // empty result below.
                        items = JSONParse.parseList(jsonObject.optString("recordList"), JoinRecord.class);
                    } catch (JSONException e) {
                        // unparsable data is treated as no records
                    }
                    resetToContent();
                    // For an empty list the items are still set and the empty view hidden, and
                    // then the check below shows it again. For example, a recordList of "[]" ends
                    // with the message visible.
                    if (items != null) {
                        adapter.setItems(items);
                        if (emptyView != null)
                            emptyView.setVisibility(View.GONE);
                    }
                    if (items == null) {
                        showEmptyView("暂无人参与");
                    } else if (items.size() == 0) {
                        showEmptyView("暂无人参与");
                    }
                }
            };
            BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener();

            HashMap<String, String> mapParams = new HashMap<>();
            // activityId is null when the fragment was built without the newInstance arguments.
            mapParams.put("activityId", activityId);

            RequestHttp.getJson(getActivity().getApplicationContext(), this,
                    ConstantUrl.SPECIAL_ACTIVITY_JOIN_RECORD_URL, mapParams, listener, errorListener);
        }
    }

    // loads once, the first time the page becomes visible; before the view exists (the pager may
    // mark a page visible before attaching it), onViewCreated's loadData makes that load
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loadPending) {
            loadPending = false;
            visible = isVisibleToUser;
            if (getView() != null) loadData();
        }
    }

    public void onEvent(String msg) {
        // Every String posted on the bus reaches this method, and only this exact value triggers a
        // reload.
        if ("com.selratia.event.join".equals(msg)) {
            loadData();
        }
    }


    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate adds the layout to the root layout and returns that
        // root, so the RecyclerView is searched for within the whole root.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.view_recycle_stub, getRootLayout(), true);
        initRecyclerView(layout);
        return layout;
    }

    final void showEmptyView(String text) {
        if (emptyView == null) {
            // Inflating a ViewStub replaces it in the hierarchy, so this branch can run only once.
            // Later calls only make the view visible again and keep the text from the first call.
            emptyView = ((ViewStub) getRootLayout().findViewById(R.id.stubBtn)).inflate();
            TextView btn = (TextView) emptyView.findViewById(R.id.btn_simpl);
            btn.setText(text);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView(View layout) {
        recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseHeadFootAdapter<JoinRecord>(R.layout.item_join, JoinHolder.class);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posts the result of AttachUtil.isRecyclerViewAttach for this list on every scroll, so subscribers
                // can follow its position.
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }
        });

        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                // This adapter has no header, so the click position indexes the item list
                // directly.
                intent.putExtra("USER_ID", adapter.getItems().get(position).userId);
                getActivity().startActivity(intent);
            }
        });
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
