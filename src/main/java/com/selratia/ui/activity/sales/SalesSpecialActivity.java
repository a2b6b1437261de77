/*
 * Shows a pull-to-refresh list of special-price activities for the current city and for the
 * activity type passed in as "TYPE". initView reads the type, and createEmptyView inflates the
 * list layout and builds the RecyclerView, adapter and refresh header. onViewsReady fetches the
 * list and fills the adapter. A pull-down calls onViewsReady again, so the first load and every
 * refresh share one request path, and tapping a row opens SalesDetailActivity for that item.
 */
package com.selratia.ui.activity.sales;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.ui.holder.sales.SalesItemSpecHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 特价活动列表
 */
public class SalesSpecialActivity extends BaseTopBarNetActivity {
    PtrClassicFrameLayout refreshLayout;
    RecyclerView recyclerView;
    BaseHeadFootAdapter<SpecialActivity> adapter;
    /**
     * Sent as the "type" request parameter and also used to pick the screen title; the values
     * compared are "2", "3" and "0,1".
     */
    public String type;//活动类型

    @Override
    protected void initView() {
        type = getIntent().getExtras().getString("TYPE");
    }

    @Override
    protected void onViewsReady() {
        HashMap<String, String> maps = new HashMap<>(2);
        // The city comes from the application-wide current city, so the list follows whichever
        // city is selected when the request is sent.
        maps.put("city", UsxApplication.currentCity.cityName);
        maps.put("type", type);
        RequestHttp.getJson(
                getApplicationContext(), this,
                ConstantUrl.SPECIAL_ACTIVITY_LIST_URL,
                maps,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleListResponse(jsonObject);
                    }

                    public void handleListResponse(JSONObject response) {
                        // The content view and refresh header are reset before parsing, so a
                        // pull-to-refresh always ends, even when parsing fails or the list is
                        // empty.
                        showContent();
                        refreshLayout.refreshComplete();
                        List<SpecialActivity> data;
                        try {
                            // A parse error shows the parser error message and returns, leaving
                            // the adapter's previous items untouched.
                            data = JSONParse.parseList(response.optString(""), SpecialActivity.class);
                        } catch (JSONException e) {
                            showMessage(getContentContainer(),getResources().getString(R.string.error_parser_json));
                            return;
                        }
                        // A null result and an empty list are treated alike: a message is shown
                        // and the adapter's items are not replaced.
                        if (data == null) {
                            showMessage(getContentContainer(),"");
                        } else if (data.size() == 0) {
                            showMessage(getContentContainer(),"");
                        } else {
                            adapter.setItems(data);/**设置数据到列表里面*/
                        }
                    }
                },
                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // refreshLayout is null until initRefresh runs from createEmptyView, and
                        // the check keeps a failing request from touching it before then.
                        if (refreshLayout != null)//关闭下拉刷新
                        {
                            refreshLayout.refreshComplete();
                        }
                        super.onErrorResponse(error);
                    }
                });
    }

    @Override
    protected View createEmptyView() {
        getContentContainer().setBackgroundColor(getResources().getColor(R.color.white));
        // With attachToRoot true, inflate returns the container itself rather than the inflated
        // layout, so the lookups below search the whole container.
        View contentView = getLayoutInflater().inflate(R.layout.common_ptr_recyclerview, getContentContainer(), true);
        initRecyclerView(contentView);/**初始化列表控件*/
        initRefresh(contentView);/**初始化下拉刷新*/

        // The title is chosen from the type string, and a type matching none of these leaves the
        // title unchanged.
        if ("2".equals(type)) {
            setCenterTitle("");
        } else if ("3".equals(type)) {
            setCenterTitle("");
        } else if ("0,1".equals(type)) {
            setCenterTitle("");
        }
        return  contentView;
    }

    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
        // Ties the header's last-update time to this activity.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //去加载网络数据
                onViewsReady();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the RecyclerView cannot scroll further up, so pulling
                // in the middle of the list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(refreshLayout, recyclerView, header);
            }
        });
    }
    /**
     * 初始化列表控件
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);//固定大小
        DividerGridItemDecoration dividerItemDecoration = new DividerGridItemDecoration(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Rows inflate item_activity and are bound through SalesItemSpecHolder.
        adapter = new BaseHeadFootAdapter<SpecialActivity>(R.layout.item_activity, SalesItemSpecHolder.class);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SalesSpecialActivity.this, SalesDetailActivity.class);
                // Passes the tapped item's id as the "activityId" extra for SalesDetailActivity.
                intent.putExtra("activityId", adapter.getItems().get(position).id);
                startActivity(intent);
            }
        });
    }

}
