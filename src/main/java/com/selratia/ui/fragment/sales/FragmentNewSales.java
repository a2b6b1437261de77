/*
 * Shows a pull-to-refresh list of promotional activities for the current city, with a header row,
 * three tabs that open SalesSpecialActivity with a TYPE filter, and a city label that opens
 * CityActivity. loadData either posts a location request over EventBus, when
 * UsxApplication.currentCity has no name, or calls loadSales. The EventBus handlers for City and
 * AMapLocation update that shared city and then call loadData again. The fragment is registered
 * with EventBus from onCreate until onDestroy, so these handlers only run in that span. While the
 * list scrolls, the tab container and the recommend label move by the same delta, and a city
 * change puts both back where they started.
 */
package com.selratia.ui.fragment.sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 促销页Fragment
 */
public class FragmentNewSales extends BaseNetViewFragment implements View.OnClickListener {

    //数据列表
    RecyclerView recyclerView;
    //数据列表包装容器
    RelativeLayout recyclerContainer;
    //下拉刷新容器
    PtrClassicFrameLayout refreshLayout;
    //适配器
    BaseHeadFootAdapter<SpecialActivity> adapter;


    private TextView cityText;
    TextView recommendText;
    LinearLayout scrollContainer;
    private LinearLayout tab01, tab02, tab03;

    /**
     * Starting Y of recommendText, read after its first layout in initTabs; onEvent(City) uses it
     * to put the label back after scroll offsets have moved it.
     */
    float recommendY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createEmptyView() {

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_activitys_3_0, getRootLayout(), true);

        initTabs(view);
        //下拉刷新
        initRefresh(view);
        //数据列表
        initRecyclerView(view);
        //左上角的城市选择
        initTopLeft(view);

        // cityText is assigned by initTopLeft above, so this must come after it; TextUtils.isEmpty
        // also treats a null name as empty and leaves the label blank.
        City city = UsxApplication.currentCity;
        if (!TextUtils.isEmpty(city.cityName)) {
            cityText.setText(city.cityName);
        } else {
            cityText.setText("");
        }

        return view;
    }

    /**
     * 下拉刷新
     */
    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
        // header
        refreshLayout.setLastUpdateTimeRelateObject(this);

        // onRefreshBegin reloads through loadData; the indicator is stopped by refreshComplete in
        // loadSales's success or error listener.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may only start when the list is scrolled to its top; the check uses the
                // fragment's refreshLayout and recyclerView rather than the frame and content
                // passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(refreshLayout, recyclerView, header);
            }
        });
    }

    /**
     * Acts only when the posted name differs from the label, so reposting the shown city does
     * nothing. The shared UsxApplication.currentCity object is updated in place through setCity
     * rather than replaced, and the label is then read back from it.
     */
    public void onEvent(final City city) {
        if (!city.cityName.equals(cityText.getText().toString())) {
            // 切换城市之后
            final City localCity = UsxApplication.currentCity;
            localCity.setCity(city);

            cityText.setText(localCity.cityName);

            //移动折
            scrollContainer.scrollTo(0, 0);
            recommendText.setY(recommendY);
            loadData();
        }
    }

    @Override
    protected void loadData() {
        City city = UsxApplication.currentCity;
        // With no city name there is nothing to query, so a location request string is posted; the
        // AMapLocation handler below calls loadData again once a location or stored city is
        // available.
        if (TextUtils.isEmpty(city.cityName)) {
            EventBus.getDefault().post("com.selratia.event.request_location");
        } else {
            loadSales();
        }
    }

    /**
     * Success means a non-null location whose error code is 0; the label is then refreshed from
     * currentCity, not from the location itself. On failure, the JSON stored under "lastCity" is
     * the fallback, and only when both it and the current city name are empty is the user sent to
     * CityActivity to choose a city.
     */
    public void onEvent(AMapLocation aMapLocation) {
        City city = UsxApplication.currentCity;
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            // The event can arrive before createEmptyView has created the views, so cityText may
            // still be null here.
            if (cityText != null) {
                cityText.setText(!TextUtils.isEmpty(city.cityName) ? city.cityName : "");
            }
            loadData();
        } else {
            String lastCityStr = DiskUser.getString(getActivity(), "lastCity");
            if (TextUtils.isEmpty(lastCityStr) && TextUtils.isEmpty(city.cityName)) {
                showToast("无法获取位置");
                startActivity(new Intent(getActivity(), CityActivity.class));
                showToastWithDuration("定位失败,请选择一个城市", 4000);
            } else {
                if (TextUtils.isEmpty(city.cityName)) {
                    // The stored city is only applied when currentCity has no name, so a city that
                    // is already set is kept.
                    city.setCity(JSONParse.parseObject(lastCityStr, City.class));
                }
                loadData();
            }
        }
    }

    /**
     * 按当前城市请求促销活动列表
     */
    private void loadSales() {
        // Capacity 1 because the request carries only the city name.
        HashMap<String, String> paramsMap = new HashMap<String, String>(1);
        paramsMap.put("city", UsxApplication.currentCity.cityName);

        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.SPECIAL_ACTIVITY_LIST_URL, paramsMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dialog and refresh indicator are stopped first so they end whatever the
                        // parse yields; a null list shows the error message, an empty list the
                        // no-data message, and otherwise the list goes to adapter.setItems.
                        dismissDialog();
                        refreshLayout.refreshComplete();
                        String data = response.optString("");
                        List<SpecialActivity> list = JSONParse.parseList(data, SpecialActivity.class);
                        if (list == null) {
                            //显示数据错误
                            showMessageView(recyclerContainer, "");
                        } else if (list.size() == 0) {
                            //没有数据
                            showMessageView(recyclerContainer, "");
                        } else {
                            adapter.setItems(list);
                        }
                    }
                }, new BaseNetViewFragment.BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // refreshLayout is checked for null before use; the rest of the error
                        // handling is left to the BaseErrorListener parent.
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                        }
                        super.onErrorResponse(error);
                    }
                });
    }


    private void initTabs(View view) {
        recommendText = (TextView) view.findViewById(R.id.txtRecommend);
        // getY is read in a posted Runnable so it runs after the view has been laid out; before
        // the first layout it would not yet hold the final position.
        recommendText.post(new Runnable() {
            @Override
            public void run() {
                recommendY = recommendText.getY();
            }
        });

        tab01 = (LinearLayout) view.findViewById(R.id.tab_01);
        tab02 = (LinearLayout) view.findViewById(R.id.tab_02);
        tab03 = (LinearLayout) view.findViewById(R.id.tab_03);

        // The tabs' parent is the view that the scroll listener scrolls along with the list.
        scrollContainer = (LinearLayout) tab01.getParent();

        tab01.setOnClickListener(this);
        tab02.setOnClickListener(this);
        tab03.setOnClickListener(this);
    }


    /**
     * 左上角的城市选择
     */
    private void initTopLeft(View view) {
        cityText = (TextView) view.findViewById(R.id.txtTopLeft);
        cityText.setText("");
        cityText.setOnClickListener(this);
    }

    /**
     * 数据列表
     */
    private void initRecyclerView(View view) {
        recyclerContainer = (RelativeLayout) view.findViewById(R.id.container_recyclerView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //创建默认的线性LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        //设置垂直滚动
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        //默认列表间间隔处理
        DividerGridItemDecoration decoration = new com.app.utils.DividerGridItemDecoration(getActivity());
        decoration.setDividerSize(10);
        recyclerView.addItemDecoration(decoration);

        //设置item动画器
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        //设置适配器
        adapter = new BaseHeadFootAdapter(R.layout.item_activity_new_v3_0, SalesItemNewHolder.class);
        // The header takes adapter position 0, so data items sit one position later; the click
        // handler subtracts 1, so tapping position 3 opens getItems().get(2).
        adapter.setHeader(R.layout.header_fragment_sales, HeadHolder.class);
        recyclerView.setAdapter(adapter);

        //设置item点击事件
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on the header, or any tap while a refresh is running, are ignored.
                if (position != 0 && !refreshLayout.isRefreshing()) {
                    Intent intent = new Intent(getActivity(), SalesDetailActivity.class);
                    intent.putExtra("activityId", adapter.getItems().get(position - 1).id);
                    startActivity(intent);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollContainer != null) {
                    // Container and label follow the list by the same dy: with dy = 30 the
                    // container scrolls 30 further and the label's Y drops by 30, so both move up
                    // as the list moves up.
                    scrollContainer.scrollBy(0, dy);
                }
                if (recommendText != null) {
                    recommendText.setY(recommendText.getY() - dy);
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
        // tab_01 sends TYPE "2", tab_02 "3" and tab_03 "0,1"; the city label opens CityActivity
        // with no extras, and any other id leaves intent null so nothing is started.
        switch (v.getId()) {
            case R.id.txtTopLeft:
                intent = new Intent(getActivity(), CityActivity.class);
                break;
            case R.id.tab_02:
                intent = new Intent(getActivity(), SalesSpecialActivity.class);
                intent.putExtra("TYPE", "3");
                break;
            case R.id.tab_01:
                intent = new Intent(getActivity(), SalesSpecialActivity.class);
                intent.putExtra("TYPE", "2");
                break;
            case R.id.tab_03:
                intent = new Intent(getActivity(), SalesSpecialActivity.class);
                intent.putExtra("TYPE", "0,1");
                break;
            default:
                break;
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }
}
