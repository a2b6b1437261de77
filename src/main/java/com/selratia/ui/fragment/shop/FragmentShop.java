/*
 * Shows one type's shop items as a vertical, pull-to-refresh list that fetches pages from the
 * product list endpoint as JSON and opens a detail screen for a tapped item. Whether and when the
 * first request runs depends on the type and on setUserVisibleHint. Both request paths feed
 * handleShopResponse, which records the server's page position, hands it to the adapter and
 * appends the parsed items. The view setup in createEmptyView must run before any response
 * arrives, because the listeners use adapter and ptrLayout.
 */
package com.selratia.ui.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selratia.R;
import com.selratia.data.entity.ShopItem;
import com.selratia.ui.activity.shop.ShopDetailActivity;
import com.selratia.ui.holder.shop.ShopHolder;
import com.selratia.ui.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paged shop list for one type. The first page and pull-to-refresh go through loadData, which
 * replaces the list with page 1, and further pages go through onLoadMore, which appends them.
 */
public class FragmentShop extends BaseNetViewFragment implements BaseHeadFootAdapter.OnLoadMoreListener<ShopItem> {

    /**
     * Taken from the "TYPE" argument, so it stays 0 when the argument is missing; the request
     * sends "0" for 0 and "1" for any other value.
     */
    private byte type;

    /**
     * Last page number the server reported. It starts at 0; loadData asks for page 1 and
     * requestData for pageNo + 1.
     */
    private int pageNo;

    /**
     * Cleared the first time the fragment becomes visible; until then loadData returns early for
     * type 1.
     */
    private boolean firstLoad = true;

    RecyclerView recyclerView;

    BaseHeadFootAdapter<ShopItem> adapter;

    PtrClassicFrameLayout ptrLayout;

    /**
     * The type goes into the arguments bundle under "TYPE", and onCreate reads it back from there.
     */
    public static FragmentShop newInstance(byte type){
        FragmentShop shopFragment = new FragmentShop();
        Bundle bundle = new Bundle();
        bundle.putByte("TYPE", type);
        shopFragment.setArguments(bundle);
        return shopFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null && arguments.containsKey("TYPE")){
            type = arguments.getByte("TYPE");
        }
    }

    @Override
    protected void loadData() {
        // type 1 loads only once it has become visible
        if(type == 1 && firstLoad)
            return;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This runs only on success, so the refresh indicator stops and the content view
                // returns before the new page is drawn.
                resetToContent();
                ptrLayout.refreshComplete();
                // Clearing before handleShopResponse appends the items is what turns page 1 into a
                // replacement rather than an addition.
                adapter.clearItems();
                handleShopResponse(response);
            }
        };
        Response.ErrorListener errorListener = new BaseNetViewFragment.BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loadData can be called before createEmptyView has set ptrLayout, so the error
                // path checks it before use.
                if(ptrLayout != null)
                    ptrLayout.refreshComplete();
                super.onErrorResponse(error);
            }
        };
        HashMap<String, String> paramMap = new HashMap<>(2);
        // Always page 1, whatever pageNo holds; pageNo is then reset from the response.
        paramMap.put("pageNo", "1");
        paramMap.put("type", type==0 ? "0" : "1");
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this, ConstantUrl.PRODUCT_LIST_URL, paramMap, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the root layout, so the following lookups search
        // the whole root.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.common_ptr_recyclerview, getRootLayout(),true);
        initRecyclerView(contentView);
        initPtrLayout(contentView);
        return contentView;
    }

    private void initPtrLayout(View contentView) {
        ptrLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.ptr_classic_frameLayout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, so pulls in
                // the middle of the list scroll it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, recyclerView, header);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once per fragment instance; type 0 has already loaded through loadData, so only
        // other types load here.
        if(isVisibleToUser && firstLoad){
            firstLoad = false;
            if(type != 0)
                loadData();
        }
    }

    private void initRecyclerView(View contentView){
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        adapter = new BaseHeadFootAdapter<ShopItem>(R.layout.item_shopping, ShopHolder.class);
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last position in the ERROR load state does nothing on a tap; any other
                // position indexes the item list directly.
                if (position==adapter.getItemCount()-1 && adapter.loadState == BaseHeadFootAdapter.LoadState.ERROR) {
                } else {
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("ID", adapter.getItems().get(position).id);
                    intent.putExtra("TYPE", adapter.getItems().get(position).type);
                    getActivity().startActivity(intent);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch still reach the list for scrolling and clicks.
                recyclerView.requestFocus();
                return false;
            }
        });
    }

    @Override
    public void onLoadMore(int lastPosition) {
        //触发加载
        requestData();
    }

    private void requestData(){
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // No clearItems here, so the new page is appended after the items already shown.
                handleShopResponse(response);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The footer is the last adapter position; marking ERROR and notifying it redraws
                // only that row.
                adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        };
        HashMap<String, String> paramMap = new HashMap();
        // The next page after the last one reported, e.g. pageNo 2 gives "3".
        paramMap.put("pageNo", "" + (pageNo + 1));
        paramMap.put("type", type==0 ? "0" : "1");
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this, ConstantUrl.PRODUCT_LIST_URL, paramMap, success, error);
    }

    private void handleShopResponse(JSONObject jsonObject){
        // optInt yields 0 for a missing key, so a response without these fields sets pageNo back
        // to 0.
        int pageCount = jsonObject.optInt("pageCount");
        pageNo = jsonObject.optInt("pageNo");
        adapter.updatePage(pageCount, pageNo);
        List<ShopItem> list = JSONParse.parseList(jsonObject.optString("prodList"), ShopItem.class);
        adapter.addAll(list);
        // The check runs on the adapter's total after appending, so the message appears only when
        // no item is shown at all.
        if(adapter.getItems() == null || adapter.getItems().size() == 0)
            showMessageView(getRootLayout(), "暂无数据");
    }
}
