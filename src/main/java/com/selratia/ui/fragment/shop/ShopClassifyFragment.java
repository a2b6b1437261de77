/*
 * Shows one shop type as a vertical list of items, with a pull-to-refresh header and a footer that
 * loads more pages. loadData fetches page 1 and replaces the list. onLoadMore calls requestPage,
 * which fetches the page after the last one applied. Both replies go through applyPage, which
 * records the server's page numbers and appends the parsed items. The first load is held back
 * until setUserVisibleHint first reports the fragment as visible. Clicking an item opens
 * ShopDetailActivity with that item's id and type.
 */
package com.selratia.ui.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.AbsShop;
import com.selratia.data.entity.ShopItem;
import com.selratia.ui.activity.shop.ShopDetailActivity;
import com.selratia.ui.holder.shop.ShopHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopClassifyFragment extends BaseNetViewFragment implements BaseHeadFootAdapter.OnLoadMoreListener<ShopItem> {

    /**
     * Argument key under which newInstance stores the shop type that onCreate reads back.
     */
    public static final String TYPE_ARG = "TYPE";
    RecyclerView recyclerView;
    BaseHeadFootAdapter<ShopItem> adapter;
    PtrClassicFrameLayout ptrFrameLayout;
    /**
     * Page number the server last reported, as stored by applyPage; requestPage asks for pageNo +
     * 1, so after a reply with pageNo 2 the next request sends 3.
     */
    private int pageNo;
    private String type;
    /**
     * Stays true until the fragment is first shown to the user; setUserVisibleHint clears it, and
     * loadData checks it for the price type.
     */
    private boolean pendingFirstLoad = true;

    /**
     * Passing the type through the argument bundle lets it be restored when the system recreates
     * the fragment; onCreate leaves type null if the key is missing.
     */
    public static ShopClassifyFragment newInstance(String type) {
        ShopClassifyFragment instance = new ShopClassifyFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_ARG, type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(TYPE_ARG)) {
            type = args.getString(TYPE_ARG);
        }
    }

    /**
     * Requests the first page and hands the reply to applyPage in place of the list shown.
     */
    @Override
    protected void loadData() {
        // The price tab does not load until it has been shown once
        if (AbsShop.TYPE_SHOP_PRICE.equals(type) && pendingFirstLoad) return;
        // On success the whole list is replaced: the refresh header is closed and the old items
        // are cleared before the first page is added.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onFirstPage(response);
            }

            private void onFirstPage(JSONObject jsonObject) {
                resetToContent();
                ptrFrameLayout.refreshComplete();
                adapter.clearItems();
                applyPage(jsonObject);
            }
        };
        // Closes the refresh header if the layout exists, then passes the error on to the base
        // listener's handling.
        BaseErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
                super.onErrorResponse(error);
            }
        };
        HashMap<String, String> params = new HashMap<>(2);
        // The first load and a pull to refresh both start again at page 1; requestPage asks for the
        // page after the last one applied.
        params.put("pageNo", "1");
        params.put("type", type);
        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.PRODUCT_LIST_URL, params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the root layout itself, so the lookups in
        // initRecyclerView and initPtrLayout search the root for the inflated children.
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_ptr_recyclerview, getRootLayout(), true);
        initRecyclerView(view);
        initPtrLayout(view);
        return view;
    }

    private void initPtrLayout(View view) {
        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        // A pull reloads page 1 through loadData; a pull is allowed only while the list cannot
        // scroll further up, that is, while it sits at its top.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once, the first time the page is shown; the flag is cleared before loadData so that
        // the price guard there lets the request through, while the point type is not loaded from
        // here.
        if (isVisibleToUser && pendingFirstLoad) {
            pendingFirstLoad = false;
            if (!AbsShop.TYPE_SHOP_POINT.equalsIgnoreCase(type)) {
                loadData();
            }
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter puts a footer row after the items and calls onLoadMore on this fragment to
        // fetch further pages.
        adapter = new BaseHeadFootAdapter<>(R.layout.item_shopping, ShopHolder.class);
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the footer after a failed load opens nothing
                if (position == adapter.getItemCount() - 1 && adapter.loadState == BaseHeadFootAdapter.LoadState.ERROR)
                    return;
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("ID", adapter.getItems().get(position).id);
                intent.putExtra("TYPE", adapter.getItems().get(position).type);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadMore(int currentPage) {
        requestPage();
    }

    private void requestPage() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onPageLoaded(response);
            }

            public void onPageLoaded(JSONObject jsonObject) {
                applyPage(jsonObject);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed next page marks the footer row, the last adapter position, as ERROR and
                // redraws it; pageNo is unchanged, so the next attempt asks for the same page.
                adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "" + (pageNo + 1));
        params.put("type", type);
        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.PRODUCT_LIST_URL, params, listener, errorListener);
    }

    private void applyPage(JSONObject jsonObject) {
        // pageNo is taken from the reply rather than counted locally, and both numbers go to the
        // adapter's paging state.
        int pageCount = jsonObject.optInt("pageCount");
        pageNo = jsonObject.optInt("pageNo");
        adapter.updatePage(pageCount, pageNo);
        List<ShopItem> items = null;
        try {
            // If prodList cannot be parsed, an error message is shown and items is still null when
            // it reaches addAll.
            items = JSONParse.parseList(jsonObject.optString("prodList"), ShopItem.class);
        } catch (JSONException e) {
            showMessageView(getRootLayout(), getResources().getString(R.string.error_parser_json));
        }
        adapter.addAll(items);
        // The check covers the whole list, not just this page, so the empty message appears only
        // when no items are loaded at all.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            showMessageView(getRootLayout(), getResources().getString(R.string.view_empty_data));
        }
    }

}
