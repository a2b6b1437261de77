/*
 * Lists the special activities of the current city, held in the shared UsxApplication.currentCity,
 * beneath a header row, three filter tabs and a top bar. When a city name is known, loadData sends
 * the list request for that city. When none is known yet, it posts
 * "com.selratia.event.request_location" on the EventBus instead. AMapLocation and City events
 * received from the bus pick or restore a city and then call loadData. Pull-to-refresh also goes
 * through loadData, and each request first cancels the fragment's earlier ones. Scrolling the list
 * moves the tab strip and the recommend label with it, and a city change undoes that shift before
 * clearing and reloading.
 */
package com.selratia.ui.fragment.sales;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.activity.sales.SalesSpecialActivity;
import com.selratia.ui.activity.user.UserSponsorActivity;
import com.selratia.ui.holder.HeadHolder;
import com.selratia.ui.holder.sales.SalesItemNewHolder;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Tab首页
 *
 */
public class SalesTabHomeFragment extends BaseNetViewFragment implements View.OnClickListener{

    PtrClassicFrameLayout pullRefreshLayout;
    
    private TextView cityTextView, publishTextView;
    
    TextView recommendTextView;
    
    /**
     * 筛选Tab容器
     */
    LinearLayout tabContainer;
    
    private LinearLayout tab01, tab02, tab03;
    
    /**
     * Y of the recommend label after its first layout, captured in initTabs. onEvent(City)
     * restores it to undo the shift that the scroll listener applies.
     */
    float recommendOffsetY;
    
    RelativeLayout recyclerContainer;
    RecyclerView recyclerView;
    /**
     * The header takes adapter position 0, so each item's position is one more than its index in
     * getItems().
     */
    BaseHeadFootAdapter<SpecialActivity> salesAdapter;
    
    /**
     * Built on first use by showSponsorDialog and reused afterwards.
     */
    Dialog sponsorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unregistered in onDestroy. onEvent(City) dereferences cityTextView, recyclerView and the
        // adapter without checks, so it assumes createEmptyView has already run.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createEmptyView() {
        View rootLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_activitys_3_0, getRootLayout(),
                true);
        // 初始化Views
        initTabs(rootLayout);
        initPullRefresh(rootLayout);
        initRecyclerView(rootLayout);
        initTopBar(rootLayout);
        
        // Runs after initTopBar, so its text replaces the placeholder set there. currentCity
        // itself must be non-null; only its name may be empty.
        City temp = UsxApplication.currentCity;
        if(!TextUtils.isEmpty(temp.cityName))
            cityTextView.setText(temp.cityName);
        else 
            cityTextView.setText(R.string.sales_chosse_city);
        return rootLayout;
    }
    
    private void initPullRefresh(View rootLayout) {
        pullRefreshLayout = (PtrClassicFrameLayout) rootLayout.findViewById(R.id.ptr_classic_frameLayout);
        pullRefreshLayout.setLastUpdateTimeRelateObject(this);
        pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull goes through loadData, so with no city it posts a location request
                // instead. refreshComplete is called only from the callbacks in
                // requestSpecialActivities.
                loadData();
            }
            
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // The recyclerView field is read when a pull is attempted, so its assignment later
                // in initRecyclerView does not matter here. A pull is allowed only once the list
                // can no longer scroll up.
                return PtrDefaultHandler.checkContentCanBePulledDown(pullRefreshLayout, recyclerView, header);
            }
        });
    }
    
    public void onEvent(City cc) {
        // 城市信息改变了
        if(!cc.cityName.equals(cityTextView.getText().toString())) {
            City city = UsxApplication.currentCity;
            city.setCity(cc);
            cityTextView.setText(city.cityName);
            
            // The list jumps to its top, so the tab strip's offset goes back to 0 and the label
            // back to recommendOffsetY to match.
            recyclerView.scrollToPosition(0);
            tabContainer.scrollTo(0, 0);
            recommendTextView.setY(recommendOffsetY);
            
            // The old city's items are cleared before the request so they do not stay visible
            // while the new city loads.
            salesAdapter.clearItems();
            loadData();
        }
    }
    
    @Override
    protected void loadData() {
        // An empty city name means no city is known yet. Posting the request_location string asks
        // another bus subscriber for a location instead of sending a list request without a city.
        if (TextUtils.isEmpty(UsxApplication.currentCity.cityName)) {
            EventBus.getDefault().post("com.selratia.event.request_location");
        } else {
            requestSpecialActivities();
        }
    }
    
    public void onEvent(final AMapLocation location) {
        City city = UsxApplication.currentCity;
        // A null location or a nonzero AMap error code counts as failure; the cached "lastCity"
        // JSON from DiskUser or the current city is then used instead.
        if (location == null || (location.getAMapException().getErrorCode() != 0)) {
            String cacheCity = DiskUser.getString(getActivity(), "lastCity");
            // With neither a cached city nor a current one, the error is shown and city selection
            // is requested through the request_selecte.city event.
            if (TextUtils.isEmpty(cacheCity) && TextUtils.isEmpty(city.cityName)) {
                showErrorMessageRes(R.string.sales_empty_location);
                EventBus.getDefault().post("com.selratia.event.request_selecte.city");
            } else {
                // The cache is parsed only when the current city name is empty; a city already set
                // is kept and simply reloaded.
                if (TextUtils.isEmpty(city.cityName)) {
                    City c = null;
                    try {
                        // A cached string that fastjson cannot parse is treated like no record at
                        // all.
                        c = JSONParse.parseObject(cacheCity, City.class);
                    } catch (JSONException e) {
                        // 无记录？打开城市选择页
                        showErrorMessageRes(R.string.sales_empty_location);
                        EventBus.getDefault().post("com.selratia.event.request_selecte.city");
                        return;
                    }

                    city.setCity(c);
                }
                loadData();
            }
        } else {
            // On success only the label is refreshed from currentCity. cityTextView can be null if
            // the event arrives before createEmptyView.
            if (cityTextView != null)
                cityTextView.setText(!TextUtils.isEmpty(city.cityName)? city.cityName: getString(R.string.sales_chosse_city));
            loadData();
        }
    }

    private void requestSpecialActivities() {
        // Called before every send with the same object that is passed to getJsonWithDefaults below, so
        // that a refresh or city change does not leave an earlier request of this fragment
        // pending.
        cancelRequests(this);
        // Sized for its single city parameter.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("city", UsxApplication.currentCity.cityName);
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this, ConstantUrl.SPECIAL_ACTIVITY_LIST_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // The pull spinner is stopped on every response, including a null one, and
                        // in the error listener below, so a pull does not stay spinning after an
                        // answer.
                        if(pullRefreshLayout != null)
                            pullRefreshLayout.refreshComplete();
                        if(result != null) {
                            resetToContent();
                            List<SpecialActivity> items = null;
                            try {
                                // A fastjson parse failure leaves items null. Null and empty both
                                // show the empty-data message over recyclerContainer.
                                items = JSONParse.parseList(result.optString("activity"), SpecialActivity.class);
                            } catch (JSONException e) {}
                            if(items == null) {
                                showMessageView(recyclerContainer, getString(R.string.view_empty_data));
                            } else {
                                if(items.size()  == 0) {
                                    showMessageView(recyclerContainer, getString(R.string.view_empty_data));
                                } else {
                                    salesAdapter.setItems(items);
                                }
                            }
                            
                        }
                    }
                }, new BaseErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pullRefreshLayout != null)
                            pullRefreshLayout.refreshComplete();
                        // The base listener's own error handling runs after the spinner has
                        // stopped.
                        super.onErrorResponse(error);
                    }
                });
    }
    
    private void initTabs(View rootLayout) {
        recommendTextView = (TextView) rootLayout.findViewById(R.id.txtRecommend);
        // post defers the read until after layout. Reading getY directly here would happen before
        // the view is positioned.
        recommendTextView.post(new Runnable() {
            
            @Override
            public void run() {
                recommendOffsetY = recommendTextView.getY();
            }
        });
        
        tab01 = (LinearLayout) rootLayout.findViewById(R.id.tab_01);
        tab02 = (LinearLayout) rootLayout.findViewById(R.id.tab_02);
        tab03 = (LinearLayout) rootLayout.findViewById(R.id.tab_03);
        
        // The tabs' parent must be a LinearLayout, or this cast fails; it is the view that scrolls
        // in step with the list.
        tabContainer = (LinearLayout) tab01.getParent();
        
        tab01.setOnClickListener(this);
        tab02.setOnClickListener(this);
        tab03.setOnClickListener(this);
    }
    
    /**
     * Initialize top bar.
     * @param rootLayout the fragment root view.
     */
    private void initTopBar(View rootLayout) {
        cityTextView = (TextView) rootLayout.findViewById(R.id.txtTopLeft);
        publishTextView = (TextView) rootLayout.findViewById(R.id.txtTopRight);
        cityTextView.setText("选择城市");
        publishTextView.setText("+发起活动");
        cityTextView.setOnClickListener(this);
        publishTextView.setOnClickListener(this);
    }
    
    /**
     * Initialize recycler view.
     * @param rootLayout the fragment root view.
     */
    private void initRecyclerView(View rootLayout) {
        recyclerContainer = (RelativeLayout) rootLayout.findViewById(R.id.container_recyclerView);
        
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        
        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(getActivity());
        itemDecoration.setDividerSize(10);
        recyclerView.addItemDecoration(itemDecoration);
        
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        salesAdapter = new BaseHeadFootAdapter<SpecialActivity>(R.layout.item_activity_new_v3_0, SalesItemNewHolder.class);
        // The header is what shifts item positions by one; the click handler below relies on that.
        salesAdapter.setHeader(R.layout.header_fragment_sales, HeadHolder.class);
        recyclerView.setAdapter(salesAdapter);
        
        salesAdapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener () {
            
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header and is ignored, as are clicks during a refresh.
                // Example: position 3 opens the activity at getItems() index 2.
                if(position == 0 || pullRefreshLayout.isRefreshing()) return;
                
                Intent intent = new Intent(getActivity(), SalesDetailActivity.class);
                intent.putExtra("activityId", salesAdapter.getItems().get(position - 1).id);
                startActivity(intent);
            }
        });
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(tabContainer != null)
                    tabContainer.scrollBy(0, dy);
                if(recommendTextView != null) {
                    recommendTextView.setY(recommendTextView.getY() - dy);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the city and tab cases build an intent. The sponsor case shows a dialog and leaves
        // intent null, so nothing is started for it or for any other id.
        switch (v.getId()) {
        case R.id.txtTopLeft:// 选择城市
            intent = new Intent(getActivity(), CityActivity.class);
            break;
        case R.id.txtTopRight:// 发起活动
            showSponsorDialog();
            break;
        case R.id.tab_01:// 筛选
            intent = new Intent(getActivity(), SalesSpecialActivity.class);
            intent.putExtra("TYPE", "2");
            break;
        case R.id.tab_02:// 筛选
            intent = new Intent(getActivity(), SalesSpecialActivity.class);
            intent.putExtra("TYPE", "3");
            break;
        case R.id.tab_03:// 筛选
            intent = new Intent(getActivity(), SalesSpecialActivity.class);
            // TYPE is passed as a string, and this tab sends two values joined by a comma.
            intent.putExtra("TYPE", "0,1");
            break;
        }
        
        if(intent != null)
            getActivity().startActivity(intent);
    }
    
    /**
     * 弹出发起活动选择框
     */
    private void showSponsorDialog() {
        // The dialog and its listeners are created once and reused. Its buttons are wired directly
        // on the dialog views, so although they share the tab_01 and tab_02 ids with the
        // fragment's tabs, their clicks never reach onClick.
        if(sponsorDialog == null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_sales_sponsor, null);
            sponsorDialog = new Dialog(getActivity(), R.style.Dialog);
            sponsorDialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            v.findViewById(R.id.tab_01).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the activity starts, so it is closed when the
                    // user returns.
                    sponsorDialog.dismiss();
                    Intent intent = new Intent(getActivity(), UserSponsorActivity.class);
                    intent.putExtra("TYPE", "2");
                    startActivity(intent);
                }
            });
            v.findViewById(R.id.tab_02).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sponsorDialog.dismiss();
                    Intent intent = new Intent(getActivity(), UserSponsorActivity.class);
                    intent.putExtra("TYPE", "3");
                    startActivity(intent);
                }
            });
        }
        sponsorDialog.show();
    }
}
