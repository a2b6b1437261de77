/*
 * Shows a vertical list of cinemas for the current city and lets the user filter it by district
 * through a drop-down popup. loadData only runs the list request once UsxApplication.currentCity
 * has a name. Until then it asks for a location, and the location callback fills the city (or
 * restores the one last saved on disk) and calls loadData again. Collect changes go through
 * toggleCollect, which posts to the server and then broadcasts a string event over EventBus. City,
 * login and detail-screen events update the list in place. The full list stays in cinemas, while
 * the adapter may hold a filtered subset that selectedRegion ties to the popup's checked row.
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

import com.alibaba.fastjson.JSONException;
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
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.data.entity.RegionList;
import com.selratia.data.entity.SignCinema;
import com.selratia.event.AttentionCinema;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.adpter.SimpleArrayAdapter;
import com.selratia.ui.holder.cinema.CinemaHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its own clicks for the city and region bars, and location fixes through
 * AMapLocationListener.
 */
public class CinemaListFragment extends BaseNetViewFragment implements View.OnClickListener, AMapLocationListener {

    private RecyclerView recyclerView;

    private LinearLayout choiceLayout;
    private TextView cityView, regionView;

    PopupWindow popupWindow;
    ListView regionList;
    SimpleArrayAdapter<RegionList> regionAdapter;
    List<RegionList> regions;
    /**
     * Index into regions of the active district filter; -1 means the adapter shows the whole
     * cinemas list.
     */
    int selectedRegion = -1;

    CircularProgress progressView;
    TextView emptyMsgView;

    /**
     * Unfiltered result of the last successful load; region filtering builds new lists from it and
     * never modifies it.
     */
    List<SignCinema> cinemas;
    BaseHeadFootAdapter<SignCinema> cinemaAdapter;
    RelativeLayout activityLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration lasts until onDestroy, so events can arrive while the view is gone or the
        // fragment is paused, which is why the handlers null-check view fields and use the paused
        // flag.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Created lazily by requestLocation and released in onDestroyView.
     */
    private LocationManagerProxy locationManager;

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(UsxApplication.currentCity.cityName)) {
            // Called with this, the same object every request in this class passes to RequestHttp,
            // before a new list request is issued.
            cancelRequests(this);
            BaseErrorListener errorListener = new BaseErrorListener();
            HashMap<String, String> params = new HashMap<String, String>(3);
            params.put("city", UsxApplication.currentCity.cityName);
            // x carries the longitude and y the latitude of the current city.
            params.put("x", UsxApplication.currentCity.lng + "");
            params.put("y", UsxApplication.currentCity.lat + "");


            HashMap<String, String> header = new HashMap<String, String>(1);
            header.put("token", DiskUser.getString(getActivity(), "token"));

            String url = ConstantUrl.SIGN_CINEMA_LIST_URL;
            RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, url, header, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // On a parse failure cinemas keeps its previous value and the error view
                        // is shown instead.
                        cinemas = JSONParse.parseList(jsonObject.optString("cinemaList"), SignCinema.class);
                    } catch (JSONException ignored) {
                        showErrorMessage(getResources().getString(R.string.error_parser_json));
                        return;
                    }
                    // A missing cinemaList key or a null parse becomes an empty list, so the
                    // region filter and the size checks never see null.
                    if (cinemas == null)
                        cinemas = new ArrayList<>();
                    resetToContent();
                    if (cinemas.size() == 0) {
                        showMessageView(activityLayout, getString(R.string.view_empty_data));
                    } else {
                        cinemaAdapter.setItems(cinemas, false);
                    }
                }
            }, errorListener);
        } else {
            // No city yet: the location callback fills currentCity and calls loadData again.
            requestLocation();
        }
    }

    @Override
    protected View createEmptyView() {
        // Inflated with attachToRoot true, so the returned view is the root layout and the lookups
        // below search the whole root.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_list, getRootLayout(), true);
        initRecyclerView(view);
        initViews(view);
        return view;
    }

    private void initRecyclerView(View view) {
        activityLayout = (RelativeLayout) view.findViewById(R.id.rl_activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cinemaAdapter = new BaseHeadFootAdapter<>(R.layout.item_fragment_cinema, CinemaHolder.class);
        recyclerView.setAdapter(cinemaAdapter);
        cinemaAdapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // the last row is the footer; ignore clicks on it while it shows a load error
                if (position == cinemaAdapter.getItemCount() - 1 && cinemaAdapter.loadState == BaseHeadFootAdapter.LoadState.ERROR)
                    return;
                Intent intent = new Intent(getActivity(), CinemaDetailActivity.class);
                // position indexes the adapter's current items, which may be a region-filtered
                // subset rather than cinemas.
                intent.putExtra("CID", cinemaAdapter.getItems().get(position).id);
                intent.putExtra("cinemaName", cinemaAdapter.getItems().get(position).name);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initViews(View view) {
        choiceLayout = (LinearLayout) view.findViewById(R.id.layoutChoice);
        cityView = (TextView) view.findViewById(R.id.txtCity);
        regionView = (TextView) view.findViewById(R.id.txtRegion);

        view.findViewById(R.id.layoutCity).setOnClickListener(this);
        view.findViewById(R.id.layoutRegion).setOnClickListener(this);

        // A fixed label is shown until a city is known; onEvent(City) and the location callback
        // replace it later.
        cityView.setText(TextUtils.isEmpty(UsxApplication.currentCity.cityName) ? "城市" : UsxApplication.currentCity.cityName);
    }

    public void onEvent(AttentionCinema attentionCinema) {
        // while paused, remember the cinema and flip its state once the change is broadcast
        if (paused) {
            pendingCid = attentionCinema.id;
        } else {
            // The event's position indexes the adapter's current items, as toggleCollect expects.
            toggleCollect(attentionCinema.position);
        }
    }

    /**
     * Set only while paused; consumed and cleared by the next cinema broadcast in onEvent(String).
     */
    private String pendingCid;

    public void onEvent(String eventCode) {
        // The cinema broadcast is posted by toggleCollect after a successful request. With a
        // pending id, the first row whose id matches is flipped and redrawn, then the method
        // returns, so the login check below is skipped.
        if (pendingCid != null && "com.selratia.event.cinema".equals(eventCode)) {
            int size = cinemaAdapter.getItems().size();
            for (int i = 0; i < size; i++) {
                if (pendingCid.equals(cinemaAdapter.getItems().get(i).id)) {
                    cinemaAdapter.getItems().get(i).collect = !cinemaAdapter.getItems().get(i).collect;
                    cinemaAdapter.notifyItemChanged(i);
                    break;
                }
            }
            pendingCid = null;
            return;
        }
        // The list request carries the stored token, so a login reloads it.
        if ("com.selratia.event.Login".equals(eventCode)) {
            loadData();
        }
    }

    public void onEvent(City city) {
        // The shared city object is updated in place, so loadData and loadRegions read the new
        // name.
        UsxApplication.currentCity.setCity(city);
        if (cityView != null)
            cityView.setText(city.cityName);
        loadData();
        if (regionList != null)
            setupRegionList();
        // Clearing regions makes the next popup opening reload districts for the new city, because
        // checkRegions treats an empty list as missing.
        selectedRegion = -1;
        if (regions != null)
            regions.clear();
        if (regionView != null)
            regionView.setText(R.string.cinema_txt_region);
    }

    /**
     * Sets collect to the event's value rather than toggling it, and checks every row, so every
     * item with a matching id is updated.
     */
    public void onEvent(AttentionDetailCinema attentionDetailCinema) {
        int size = cinemaAdapter.getItems().size();
        for (int i = 0; i < size; i++) {
            if (cinemaAdapter.getItems().get(i).id.equals(attentionDetailCinema.id)) {
                cinemaAdapter.getItems().get(i).collect = attentionDetailCinema.isCollect;
                cinemaAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Sends status 0 when the cinema is already collected and 1 otherwise. The local flag flips
     * only in the success callback, so a failed request leaves the row unchanged. Example: collect
     * is true, status 0 is sent, and on success collect becomes false and the row is redrawn.
     */
    private void toggleCollect(final int position) {
        // The callback flips this captured object, while notifyItemChanged uses the position
        // passed in.
        final SignCinema cinema = cinemaAdapter.getItems().get(position);
        if (cinema.collect) {
            showDialog(getString(R.string.cinema_un_intrerst));
        } else {
            showDialog(getString(R.string.cinema_intrerst));
        }
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("cid", cinema.id);
        params.put("status", cinema.collect ? "0" : "1");
        HashMap<String, String> header = new HashMap<String, String>(1);
        header.put("token", DiskUser.getString(getActivity(), "token"));
        String url = ConstantUrl.MOVIE_COLLECT_SET_URL;
        RequestHttp.postJson(getActivity().getApplicationContext(), this, url, header, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        dismissDialog();
                        cinema.collect = !cinema.collect;
                        cinemaAdapter.notifyItemChanged(position);
                        // Consumed by onEvent(String), which flips a remembered cinema if one is
                        // pending.
                        EventBus.getDefault().post("com.selratia.event.cinema");
                    }
                },
                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                    }
                });
    }


    private void initPopup() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.pop_list_cinema, null);
        // The popup takes the full width and half the screen height (the shift right by one halves
        // it), e.g. 1920 px gives 960.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDisplayMetrics().heightPixels >> 1);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window alpha that onClick lowers to 0.4 while the popup is open.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        initPopupViews(view);
    }

    private void initPopupViews(View view) {
        regionList = (ListView) view.findViewById(R.id.listLeftArea);
        // Only the left list is used, so it is stretched to full width and the right-hand list is
        // hidden.
        regionList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ListView) view.findViewById(R.id.listRightArea)).setVisibility(View.GONE);
        progressView = (CircularProgress) view.findViewById(R.id.circularProgress);
        emptyMsgView = (TextView) view.findViewById(R.id.txtMsg);
        setupRegionList();
    }

    private void setupRegionList() {
        regionList.setOnItemClickListener(null);
        // Built over the current regions reference, which is null before the first load;
        // loadRegions fills the adapter later with setItems.
        regionAdapter = new SimpleArrayAdapter<>(getActivity(), R.layout.simple_list_item_single_choice, android.R.id.text1, regions);
        regionList.setAdapter(regionAdapter);
        regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popupWindow.dismiss();
                // Tapping the selected district again clears the filter, unchecks the row and
                // restores the full list.
                if (selectedRegion == position) {
                    regionList.setItemChecked(position, false);
                    cinemaAdapter.setItems(cinemas, false);
                    selectedRegion = -1;
                    regionView.setText(R.string.cinema_txt_region);
                } else {
                    List<SignCinema> result = new ArrayList<>();
                    // A cinema matches when its district equals the region name exactly; e.g. a
                    // region matching 3 of 20 cinemas shows those 3.
                    final String region = regions.get(position).region;
                    for (SignCinema s : cinemas) {
                        if (region.equals(s.district)) {
                            result.add(s);
                        }
                    }
                    // No match: a dialog names the region, the tapped row is unchecked and the
                    // previous selection is checked again. selectedRegion stays as it was, so the
                    // checked row still matches the adapter.
                    if (result.size() == 0) {
                        MaterialDialogsHelp.showMessage(getActivity(), getString(R.string.cinema_empty_sign_cinema, regions.get(position).region), R.string.dialog_positive_text, 0);
                        regionList.setItemChecked(position, false);
                        if (selectedRegion != -1)
                            regionList.setItemChecked(selectedRegion, true);
                    } else {
                        selectedRegion = position;
                        regionView.setText(region);
                        cinemaAdapter.setItems(result, false);
                    }
                }
            }
        });
    }

    private void requestLocation() {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(getActivity());
            // GPS is switched off once, when the manager is created, so later requests reuse this
            // setting.
            locationManager.setGpsEnable(false);
        }
        locationManager.requestLocationData("lbs", -1, 15, this);
    }

    /**
     * Districts load only when missing or empty; a non-empty list is reused across popup openings
     * until the city changes.
     */
    private void checkRegions() {
        if (regions == null) {
            loadRegions();
        } else {
            if (regions.size() == 0) {
                loadRegions();
            }
        }
    }

    private void loadRegions() {
        progressView.setVisibility(View.VISIBLE);
        emptyMsgView.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", UsxApplication.currentCity.cityName);
        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.CITY_CINEMA_LIST_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressView.setVisibility(View.GONE);
                try {
                    // A parse failure is ignored and leaves regions at its previous value, which
                    // the checks below then handle.
                    regions = JSONParse.parseList(jsonObject.optString("regionList"), RegionList.class);
                } catch (JSONException ignored) {
                }
                if (regions == null) {
                    emptyMsgView.setVisibility(View.VISIBLE);
                    emptyMsgView.setText(R.string.view_empty_data);
                } else {
                    if (regions.size() == 0) {
                        emptyMsgView.setVisibility(View.VISIBLE);
                        emptyMsgView.setText(R.string.view_empty_data);
                    } else {
                        // regionAdapter already exists here, because onClick builds the popup
                        // before calling checkRegions.
                        regionAdapter.setItems(regions);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                emptyMsgView.setVisibility(View.VISIBLE);
                emptyMsgView.setText(R.string.error_network);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutCity) {
            startActivity(new Intent(getActivity(), CityActivity.class));
        } else if (v.getId() == R.id.layoutRegion) {
            // The popup is built once. checkRegions must run after initPopup, since loadRegions
            // uses progressView, emptyMsgView and regionAdapter set up there.
            if (popupWindow == null) {
                initPopup();
            }
            checkRegions();
            popupWindow.showAsDropDown(choiceLayout, 0, 0);
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Dims the window behind the popup; the dismiss listener sets alpha back to 1.
            lp.alpha = 0.4f;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * These LocationListener callbacks are empty; only the AMapLocation callback below acts on a
     * fix.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        City addressBean = UsxApplication.currentCity;
        // An error code of zero counts as a good fix. The fix fills the city only when none is
        // set, so a city already chosen is kept.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            if (TextUtils.isEmpty(addressBean.cityName)) {
                addressBean.lat = aMapLocation.getLatitude();
                addressBean.lng = aMapLocation.getLongitude();
                String curCity = aMapLocation.getCity();
                // A null city name from the fix stays null; otherwise the given character is
                // removed from it.
                addressBean.cityName = curCity != null ? curCity.replace("市", "") : curCity;
            }
            Gson gson = new Gson();
            // The current city is saved as JSON under lastCity on every good fix, for the fallback
            // below.
            DiskUser.putString(getActivity(), "lastCity", gson.toJson(addressBean));
            if (cityView != null) {
                cityView.setText(!TextUtils.isEmpty(addressBean.cityName) ? addressBean.cityName : "选择城市");
            }
            loadData();
        } else {
            String lastCity = DiskUser.getString(getActivity(), "lastCity");
            // With neither a saved nor a current city, an error is shown and a request to pick a
            // city is broadcast.
            if (TextUtils.isEmpty(lastCity) && TextUtils.isEmpty(addressBean.cityName)) {
                showErrorMessage(getString(R.string.cinema_empty_location));
                EventBus.getDefault().post("com.selratia.event.request_selecte.city");
            } else {
                // The saved city is restored only when currentCity has no name; a parse failure
                // takes the same path as having no city.
                if (TextUtils.isEmpty(addressBean.cityName)) {
                    City bean;
                    try {
                        bean = JSONParse.parseObject(lastCity, City.class);
                    } catch (JSONException ignored) {
                        showErrorMessage(getString(R.string.cinema_empty_location));
                        EventBus.getDefault().post("com.selratia.event.request_selecte.city");
                        return;
                    }
                    addressBean.setCity(bean);
                }
                loadData();
            }
        }
    }

    @Override
    public void onResume() {
        // The paused flag decides whether onEvent(AttentionCinema) toggles now or defers to the
        // broadcast.
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Starts true, so collect events that arrive before the first onResume are deferred.
     */
    private boolean paused = true;

    @Override
    public void onDestroyView() {
        // Stops updates to this listener and releases the manager together with the view.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
