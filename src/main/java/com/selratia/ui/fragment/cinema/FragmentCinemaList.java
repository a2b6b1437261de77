/*
 * Shows the signed cinemas of the current city in a scrolling list, with a popup that filters them
 * by region and a follow toggle on each row. The first fetch waits until the fragment is first
 * visible to the user. If no city name is known yet, an AMap location request runs first, and its
 * callback fills UsxApplication.currentCity and calls loadData again. The full server list is kept
 * in cinemas, while the adapter may show a subset filtered by district; selectedRegion records
 * which filter is active. EventBus events keep the city and the follow flags in step with other
 * screens, and a paused flag defers follow changes that arrive while the fragment is not resumed.
 */
package com.selratia.ui.fragment.cinema;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.app.view.CircularProgress;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.data.entity.RegionList;
import com.selratia.data.entity.SignCinema;
import com.selratia.event.AttentionCinema;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.adpter.SimpleArrayAdapter;
import com.selratia.ui.holder.cinema.CinemaHolder;
import com.selratia.ui.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCinemaList
        extends
            BaseNetViewFragment
        implements
            AMapLocationListener,
            View.OnClickListener
{
    /**
     * Created lazily on the first location request and torn down in onDestroyView.
     */
    private LocationManagerProxy locationManager;
    RelativeLayout activityLayout;
    private LinearLayout choiceLayout;
    private TextView regionText;
    private TextView cityText;
    /**
     * Built once, on the first tap on the region selector, and reused after that; leftAreaList,
     * progress and messageText stay null until then.
     */
    PopupWindow regionPopup;
    CircularProgress progress;
    ListView leftAreaList;
    TextView messageText;
    BaseHeadFootAdapter<SignCinema> cinemaAdapter;
    /**
     * Regions of the current city from the server; null before the first load, and cleared on a
     * city change so that the next opening of the popup reloads them.
     */
    List<RegionList> regions;
    SimpleArrayAdapter<RegionList> regionAdapter;
    /**
     * Index of the region row currently used as a filter, or -1 when the full list is shown.
     */
    int selectedRegion = -1;

    /**
     * Full, unfiltered cinema list from the last successful load; region filtering builds new
     * lists from it and never changes it.
     */
    List<SignCinema> cinemas;
    private RecyclerView recyclerView;

    /**
     * Keeps loadData a no-op until setUserVisibleHint first reports the fragment as visible.
     */
    private boolean firstLoad = true;
    /**
     * Id of a cinema whose follow toggle arrived while paused; it is applied when the
     * follow-changed string event comes in.
     */
    private String pendingCinemaId;
    /**
     * Starts true, so events that arrive before the first onResume are treated as paused.
     */
    private boolean paused = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super so that the subscription covers the whole fragment lifetime; it
        // is undone in onDestroy, not with the view, which is why the event handlers null-check
        // views.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }
    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void loadData()
    {
        // Before the first visible moment nothing is fetched, even when a City event calls this.
        if(!firstLoad)
        {
            City city = UsxApplication.currentCity;
            // An empty city name triggers a location lookup; onLocationChanged fills the city and
            // calls back here, so the second pass takes the request branch.
            if(TextUtils.isEmpty(city.cityName))
            {
                requestLocation();
            }
            else
            {
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        String str = jsonObject.optString("cinemaList");
                        cinemas = JSONParse.parseList(str, SignCinema.class);
                        // A null result means the cinemaList field could not be parsed; an empty
                        // list shows the empty message over activityLayout and leaves the adapter
                        // as it is.
                        if (null == cinemas)
                            showErrorMessage("无法解析数据");
                        else
                        {
                            resetToContent();
                            if (cinemas.size() == 0)
                            {
                                showMessageView(activityLayout, "");
                            }
                            else
                                cinemaAdapter.setItems(cinemas, false);
                        }
                    }
                };
                Response.ErrorListener errorListener = new BaseErrorListener();
                HashMap<String,String> params = new HashMap<String,String>(3);
                params.put("city", UsxApplication.currentCity.cityName);
                params.put("",UsxApplication.currentCity.lng+"");
                params.put("",UsxApplication.currentCity.lat+"");
                HashMap<String,String> header = new HashMap<String,String>(1);
                // The auth token is read from local storage on every request; the server uses it
                // to mark which cinemas the user follows.
                header.put("token", DiskUser.getString(getActivity(), "token"));
                RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(),this,ConstantUrl.SIGN_CINEMA_LIST_URL,header,params,successListener,errorListener);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once: the flag is cleared before loading, so later visibility changes do not
        // refetch.
        if(isVisibleToUser&&firstLoad)
        {
            firstLoad = false;
            loadData();
        }
    }

    @Override
    protected View createEmptyView()
    {
        // With attachToRoot set to true, inflate returns the root layout, so the lookups in the
        // two helpers search the inflated tree through that root.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_list, getRootLayout(), true);
        initRecyclerView(view);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        choiceLayout = (LinearLayout) view.findViewById(R.id.layoutChoice);
        cityText = (TextView) view.findViewById(R.id.txtCity);
        regionText = (TextView) view.findViewById(R.id.txtRegion);
        view.findViewById(R.id.layoutCity).setOnClickListener(this);
        view.findViewById(R.id.layoutRegion).setOnClickListener(this);
        cityText.setText(TextUtils.isEmpty(UsxApplication.currentCity.cityName) ? "" : UsxApplication.currentCity.cityName);
    }

    /**
     * Handles a city picked elsewhere: it stores the city, refreshes the label and cinemas, then
     * drops the region filter and the cached regions of the old city.
     */
    public void onEvent(City city) {
        UsxApplication.currentCity.setCity(city);
        if (cityText != null) {
            cityText.setText(city.cityName);
        }
        loadData();
        // the region list only exists once the popup has been built
        if (leftAreaList != null) {
            setupRegionList();
        }
        // Clearing regions (rather than nulling it) makes refreshRegions reload on the next popup
        // opening, because the size is 0.
        selectedRegion = -1;
        if (regions != null) {
            regions.clear();
        }
        if (regionText != null) {
            regionText.setText("");
        }
    }

    /**
     * When resumed, the toggle request is sent at once for the given row; when paused, only the id
     * is kept, since the state is expected to change elsewhere.
     */
    public void onEvent(AttentionCinema cinema) {
        if (paused) {
            pendingCinemaId = cinema.id;
        } else {
            toggleCollect(cinema.position);
        }
    }

    /**
     * Applies a deferred toggle: once the follow-changed broadcast arrives, the first row whose id
     * matches the pending id has its collect flag flipped and is redrawn, and the pending id is
     * cleared even if no row matched.
     */
    public void onEvent(String msg) {
        if (pendingCinemaId != null && "com.selratia.event.cinema".equals(msg)) {
            int len = cinemaAdapter.getItems().size();
            for(int i=0;i<len;i++)
            {
                if(pendingCinemaId.equals(cinemaAdapter.getItems().get(i).id))
                {
                    cinemaAdapter.getItems().get(i).collect = !(cinemaAdapter.getItems().get(i).collect);
                    cinemaAdapter.notifyItemChanged(i);
                    break;
                }
            }
            pendingCinemaId = null;
        }
    }

    /**
     * Sets the collect flag to the value sent from the detail screen, rather than flipping it, on
     * every row with that id; there is no break, so duplicate ids are all updated.
     */
    public void onEvent(AttentionDetailCinema collect) {
        int len = cinemaAdapter.getItems().size();
        for(int i=0;i<len;i++)
        {
            if(cinemaAdapter.getItems().get(i).id.equals(collect.id))
            {
                cinemaAdapter.getItems().get(i).collect = collect.isCollect;
                cinemaAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Sends a follow or unfollow request for the row at position; the local flag flips only when
     * the request succeeds, and then a string event tells other subscribers that the follow state
     * changed.
     */
    private void toggleCollect(final int position)
    {
        final SignCinema cinema = cinemaAdapter.getItems().get(position);
        if (cinema.collect)
            showDialog("");
        else
            showDialog("");
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                // Flipping here, after the request, means a failed request leaves the row
                // unchanged.
                dismissDialog();
                cinema.collect = !cinema.collect;
                cinemaAdapter.notifyItemChanged(position);
                String s = jsonObject.optJSONObject("result").optString("msg");
                showToast(s);
                EventBus.getDefault().post("com.selratia.event.cinema");	// 影院关注状态发生变化
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissDialog();
                // A missing networkResponse means no HTTP reply was received; 401 sends the user
                // to sign in; any other status shows the msg field of the JSON error body when it
                // parses.
                if (error.networkResponse == null)
                    showToast("");
                else if (error.networkResponse.statusCode == 401)
                {
                    Intent intent = new Intent(getActivity(), UserSignInActivity.class);
                    startActivity(intent);
                }
                else
                {
                    try
                    {
                        String resp = new String(error.networkResponse.data);
                        JSONObject obj = new JSONObject(resp);
                        String msg = obj.optString("msg");
                        showToast(msg);
                    }
                    catch (JSONException ex)
                    {
                        showToast("");
                    }
                }
            }
        };
        HashMap<String,String> params = new HashMap<String,String>(2);
        params.put("",cinema.id);
        // The status is computed from the flag before it flips: a followed cinema sends 0
        // (unfollow) and an unfollowed one sends 1.
        params.put("status",cinema.collect ? "0":"1");
        HashMap<String,String> header = new HashMap<String,String>(1);
        header.put("token", DiskUser.getString(getActivity(),"token"));
        RequestHttp.postJson(getActivity().getApplicationContext(),this,ConstantUrl.MOVIE_COLLECT_SET_URL,header,params,successListener,errorListener);		// 执行请求
    }

    private void showRegionPopup() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.pop_list_cinema, null);
        // The popup spans the full width and half the screen height; for example, 1920 >> 1 gives
        // 960 pixels.
        regionPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDisplayMetrics().heightPixels >> 1);
        regionPopup.setOutsideTouchable(true);
        regionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        regionPopup.setFocusable(true);
        regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Undoes the dimming applied in onClick by restoring the window alpha to 1.0
                // however the popup is closed.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0F;
                getActivity().getWindow().setAttributes(params);
            }
        });
        initPopupViews(view);
    }

    private void initPopupViews(View parent)
    {
        leftAreaList = (ListView) parent.findViewById(R.id.listLeftArea);
        // Only the left list is used, at full width; the right list is hidden, so the popup has a
        // single level.
        leftAreaList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView rightAreaList = (ListView) parent.findViewById(R.id.listRightArea);
        rightAreaList.setVisibility(View.GONE);
        progress = (CircularProgress) parent.findViewById(R.id.circularProgress);
        messageText = (TextView) parent.findViewById(R.id.txtMsg);
        setupRegionList();
    }

    /**
     * Rebuilds the adapter around the current regions reference, which may still be null before
     * the first region load. The click handler treats a tap on the selected row as a toggle that
     * clears the filter.
     */
    private void setupRegionList()
    {
        leftAreaList.setOnItemClickListener(null);
        regionAdapter = new SimpleArrayAdapter<RegionList>(getActivity(), R.layout.simple_list_item_single_choice, android.R.id.text1, regions);
        leftAreaList.setAdapter(regionAdapter);
        leftAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                regionPopup.dismiss();
                // A different row filters cinemas by exact match between the region name and each
                // cinema's district; a null cinemas list is treated as empty.
                if (selectedRegion != position) {
                    List<SignCinema> arrayList = new ArrayList<SignCinema>();
                    String region = regions.get(position).region;
                    for (SignCinema cinema : cinemas != null ? cinemas : new ArrayList<SignCinema>()) {
                        if (region.equals(cinema.district)) {
                            arrayList.add(cinema);
                        }
                    }
                    // When no cinema matches, a toast is shown and the check mark goes back to the
                    // previous selection; the filter and selectedRegion are left unchanged.
                    if (arrayList.size() == 0) {
                        showToast(regions.get(position).region + "暂无签约影院");
                        leftAreaList.setItemChecked(position, false);
                        if (selectedRegion != -1) {
                            leftAreaList.setItemChecked(selectedRegion, true);
                        }
                    } else {
                        selectedRegion = position;
                        regionText.setText(region);
                        cinemaAdapter.setItems(arrayList, false);
                    }
                } else {
                    // Tapping the active row again restores the full list and clears both the
                    // check mark and the label.
                    leftAreaList.setItemChecked(position, false);
                    cinemaAdapter.setItems(cinemas, false);
                    selectedRegion = -1;
                    regionText.setText("");
                }
            }
        });
    }

    private void requestLocation()
    {
        if (locationManager == null)
        {
            // GPS is switched off, so the location comes from the proxy's other providers.
            locationManager = LocationManagerProxy.getInstance(getActivity());
            locationManager.setGpsEnable(false);
        }
        locationManager.requestLocationData("", -1, 15, this);
    }

    /**
     * Fetches regions only when none are cached; a city change clears the cache so they are
     * fetched again.
     */
    private void refreshRegions(){
        if (regions == null) {
            loadRegions();
        } else if(regions.size() == 0){
            loadRegions();
        }
    }

    /**
     * Must run after initPopupViews, because it drives progress, messageText and regionAdapter,
     * which are created there.
     */
    private void loadRegions()
    {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                progress.setVisibility(View.GONE);
                String s = jsonObject.optString("regionList");
                regions = JSONParse.parseList(s, RegionList.class);
                // A parse failure (null) and an empty list both show the message text instead of
                // rows.
                if (null == regions)
                {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("");
                }
                else if (regions.size() == 0)
                {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("");
                }
                else
                {
                    regionAdapter.setItems(regions);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progress.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("");
            }
        };
        // Shows the spinner and hides any earlier message before the request starts.
        progress.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        HashMap<String,String> params = new HashMap<>();
        params.put("city",UsxApplication.currentCity.cityName);
        RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(),this,ConstantUrl.CITY_CINEMA_LIST_URL,params,successListener,errorListener);
    }

    private void initRecyclerView(View view)
    {
        activityLayout = (RelativeLayout) view.findViewById(R.id.rl_activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        cinemaAdapter = new BaseHeadFootAdapter<SignCinema>(R.layout.item_fragment_cinema,CinemaHolder.class);
        recyclerView.setAdapter(cinemaAdapter);
        cinemaAdapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int size = cinemaAdapter.getItemCount();
                // A tap on the last row while the adapter's load state is ERROR is ignored, so it
                // does not open a detail screen.
                if(position==size-1 && cinemaAdapter.loadState == BaseHeadFootAdapter.LoadState.ERROR)
                    return;
                Intent intent = new Intent(getActivity(), CinemaDetailActivity.class);
                intent.putExtra("", cinemaAdapter.getItems().get(position).id);
                intent.putExtra("TITLE", cinemaAdapter.getItems().get(position).name);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutCity:
                Intent intent = new Intent(getActivity(), CityActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutRegion:
                // The popup is built lazily here, before refreshRegions, which relies on the
                // popup's views.
                if (regionPopup == null) {
                    showRegionPopup();
                }
                refreshRegions();
                regionPopup.showAsDropDown(choiceLayout, 0, 0);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                // Dims the activity window behind the popup; the dismiss listener resets it to
                // 1.0.
                params.alpha = 0.4F;
                getActivity().getWindow().setAttributes(params);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops updates and releases the proxy when the view goes away, so no callback reaches a
        // fragment without views.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //******** LocationListener Interface Implement Start ********//
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    /**
     * Receives the AMap result. On failure it falls back to the last saved city, or asks the user
     * to pick one when none is known; on success it fills the city only if its name is still
     * empty, persists it and reloads.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        City city = UsxApplication.currentCity;
        // A null location or a non-zero AMap error code counts as a failed lookup.
        if (location == null || location.getAMapException().getErrorCode() != 0) {
            String lastCity = DiskUser.getString(getActivity(), "lastCity");
            // With no saved city and no current city, there is nothing to load, so the city picker
            // is opened.
            if (TextUtils.isEmpty(lastCity) && TextUtils.isEmpty(city.cityName)) {
                showErrorMessage("无法获取位置");
                startActivity(new Intent(getActivity(), CityActivity.class));
                showToastWithDuration("定位失败,请选择一个城市", 4000);
            } else {
                // A city that is already set wins over the saved one; the saved JSON is parsed
                // back into a City only when the current city has no name.
                if (TextUtils.isEmpty(city.cityName))
                    city.setCity(JSONParse.parseObject(lastCity, City.class));
                loadData();
            }
        } else {
            // The coordinates and name are taken from the fix only while no city is set, so a city
            // the user picked is not overwritten.
            if (TextUtils.isEmpty(city.cityName)) {
                city.lat = location.getLatitude();
                city.lng =  location.getLongitude();
                String cityNames = location.getCity();
                city.cityName = cityNames == null ? cityNames : (cityNames.replace("", ""));
            }
            Gson gson = new Gson();
            // The city is saved as JSON under lastCity, for the failure branch above to use on a
            // later run.
            DiskUser.putString(getActivity(), "lastCity", gson.toJson(city));
            if (cityText != null) {
                cityText.setText(TextUtils.isEmpty(city.cityName) ? "":city.cityName);
            }
            loadData();
        }
    }
    //******** LocationListener Interface Implement End ********//
}
