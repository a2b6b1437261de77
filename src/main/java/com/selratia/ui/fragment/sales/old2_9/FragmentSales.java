/*
 * Shows the activities of the current city, with a header of index activities and a list of
 * activities near the current coordinates. When no city name is known, loadData starts AMap
 * location; otherwise it requests the city index. The index response is kept as the adapter's
 * footer data, and a successful index response always leads to the nearby request. The nearby
 * handler checks whether banners, index activities and nearby activities are all empty. The shared
 * UsxApplication.currentCity supplies the city name and coordinates for both requests, and
 * EventBus events for a picked city or a distance filter trigger reloads.
 */
package com.selratia.ui.fragment.sales.old2_9;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.google.gson.Gson;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.CinemaActivityList;
import com.selratia.data.entity.CinemaActivityTop;
import com.selratia.data.entity.City;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.holder.sales.old2_9.SalesHeaderHolder;
import com.selratia.ui.holder.sales.old2_9.SalesItemHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the activities of the current city and the nearby ones.
 */
public class FragmentSales extends BaseNetViewFragment implements AMapLocationListener {

    private RecyclerView recyclerView;
    BaseHeadFootAdapter<CinemaActivityList> adapter;
    private RelativeLayout activityLayout;

    /**
     * Created only by startLocation, so it stays null when a city name was already known;
     * onDestroyView checks for that.
     */
    private LocationManagerProxy locationManager;
    private TextView cityText, titleText, moreCinemaText;

    @Override
    protected void initView() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per view and unregistered in onDestroyView, so events arrive only while the
        // view exists and cityText and the adapter are set.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View createEmptyView() {
        View parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_activitys, getRootLayout(), true);
        initRecyclerView(parentView);
        bindTopBar(parentView);
        // currentCity is read without a null check, so it must already be set up when this view is
        // built.
        City city = UsxApplication.currentCity;
        if (!TextUtils.isEmpty(city.cityName)) {
            cityText.setText(city.cityName);
        } else {
            cityText.setText("选择城市");
        }
        return parentView;
    }


    public void onEvent(City city) {
        // Comparing with the shown text avoids a reload when the same city is picked again. While
        // the label shows the placeholder 选择城市, any real city differs and loads.
        if (!city.cityName.equals(cityText.getText().toString())) {
            City current = UsxApplication.currentCity;
            // The picked city is applied to the shared currentCity, whose cityName is then shown
            // and read by loadData.
            current.setCity(city);
            cityText.setText(current.cityName);
            loadData();
        }
    }

    /**
     * Distance filter sent with the nearby request; it starts at 100.
     */
    private String distance = "100";

    // a changed distance filter reloads the nearby list
    public void onEvent(String dis) {
        // Only 3, 5, 10 and 100 are stored, but any other differing string still reloads with the
        // old value. For example, with distance at "100", posting "5" reloads with 5, while
        // posting "7" reloads with 100.
        if (!distance.equals(dis)) {
            if ("3".equals(dis)) {
                distance = "3";
            } else if ("5".equals(dis)) {
                distance = "5";
            } else if ("10".equals(dis)) {
                distance = "10";
            } else if ("100".equals(dis)) {
                distance = "100";
            }
            loadNearActivities();
        }
    }


    @Override
    protected void loadData() {
        City current = UsxApplication.currentCity;
        // With no city name yet, the location callback fills one in and calls loadData again,
        // which then takes the index branch.
        if (TextUtils.isEmpty(current.cityName)) {
            startLocation();
        } else {
            loadActivityIndex();
        }
    }


    /*
    * 刷新数据
    * */

    private void loadActivityIndex() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleActivityIndex((JSONObject) obj);
            }

            public void handleActivityIndex(JSONObject jsonObject) {
                // The whole index response becomes the footer data, and checkEmpty later reads its
                // bannerList and activityIndexList from there.
                resetToContent();
                adapter.setFooterData(jsonObject);
                adapter.notifyDataSetChanged();
                // The nearby request starts only after the index succeeds, so an index failure
                // leaves the nearby list unloaded.
                loadNearActivities();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error view replaces the screen only when getDataView(true) returns null;
                // otherwise the current content stays.
                if (getDataView(true) == null) {
                    showErrorView();
                }
                // A null networkResponse means no HTTP response arrived at all, as with no
                // connection or a timeout. Responses with a server error status skip the dialog.
                if (error.networkResponse == null) {
                    MaterialDialogsHelp.showMessage(getActivity(),
                            R.string.error_network,
                            R.string.dialog_positive_text,
                            0);
                }
            }
        };

        HashMap<String, String> maps = new HashMap<>();
        maps.put("city", UsxApplication.currentCity.cityName);

        RequestHttp.getJson(getActivity().getApplicationContext(), this,
                ConstantUrl.ACTIVITY_INDEX_URL, maps, listener, errorListener);
    }



    final void loadNearActivities() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleNearList((JSONObject) obj);
            }

            public void handleNearList(JSONObject jsonObject) {
                adapter.clearItems();
                List<CinemaActivityList> activityList = null;
                try {
                    activityList = JSONParse.parseList(jsonObject.optString("activityList"), CinemaActivityList.class);
                } catch (JSONException e) {
                    // unparsable data is treated as no activities
                }

                // activityList is null when parsing fails, and checkEmpty then counts the nearby
                // list as empty.
                adapter.setItems(activityList);
                // A distance event can start this request before any index response has been
                // stored, so the footer data passed here may be null.
                checkEmpty((JSONObject) adapter.getFooterData(), activityList);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the index error, this leaves the screen as it is and only reports a
                // missing connection.
                if (error.networkResponse == null) {
                    MaterialDialogsHelp.showMessage(getActivity(),
                            R.string.error_network,
                            R.string.dialog_positive_text,
                            0);
                }
            }
        };
        HashMap<String, String> maps = new HashMap<>();
        maps.put("distance", distance);
        // x carries the longitude and y the latitude of the shared city.
        maps.put("x", "" + UsxApplication.currentCity.lng);
        maps.put("y", "" + UsxApplication.currentCity.lat);
        RequestHttp.getJson(getActivity().getApplicationContext(), this,
                ConstantUrl.NEAR_ACTIVITY_LIST_URL, maps, listener, errorListener);
    }


    // shows "no data" when banners, index activities and nearby activities are all empty
    private void checkEmpty(JSONObject object, List<CinemaActivityList> list) {
        // With both inputs null there is nothing to parse, and the message is shown directly.
        if (object != null || list != null) {

            List<CinemaActivityTop> tops = null;
            List<CinemaActivityTop> items = null;

            try {
                if (object != null) tops = JSONParse.parseList(object.optString("bannerList"), CinemaActivityTop.class);
            } catch (JSONException e) {
            }
            try {
                if (object != null) items = JSONParse.parseList(object.optString("activityIndexList"), CinemaActivityTop.class);
            } catch (JSONException e) {
            }

            // The first test catches lists that failed to parse or were absent; the second also
            // treats empty parsed lists as no data. For example, bannerList "[]",
            // activityIndexList "[]" and an empty nearby list give non-null lists of size 0, so
            // the first test fails and the second shows the message.
            if (tops == null && items == null && (list == null || list.size() == 0)) {
                showMessageView(activityLayout, "暂无数据");
            } else {
                if ((tops == null || tops.size() == 0) && (items == null || items.size() == 0) && (list == null || list.size() == 0)) {
                    showMessageView(activityLayout, "暂无数据");
                }
            }
        } else {
            showMessageView(activityLayout, "暂无数据");
        }
    }


    private void startLocation() {
        locationManager = LocationManagerProxy.getInstance(getActivity());
        // GPS is turned off, so the fix comes from the "lbs" provider and is delivered to
        // onLocationChanged(AMapLocation).
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData("lbs", -1, 15, this);
    }


    private void bindTopBar(View parentView) {
        cityText = (TextView) parentView.findViewById(R.id.txtTopLeft);
        titleText = (TextView) parentView.findViewById(R.id.txtTopCenter);
        moreCinemaText = (TextView) parentView.findViewById(R.id.txtTopRight);
        titleText.setText("发现");
        cityText.setText("选择城市");
        moreCinemaText.setText("更多影院");

        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityActivity.class);
                startActivity(intent);
            }
        });
        moreCinemaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void initRecyclerView(View parent) {
        activityLayout = (RelativeLayout) parent.findViewById(R.id.rl_activity);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 50 extra pixels beyond the visible area, so rows just off screen are
                // prepared before they scroll in.
                return 50;
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseHeadFootAdapter<CinemaActivityList>(R.layout.item_activity, SalesItemHolder.class);
        adapter.setHeader(R.layout.fragment_activity_header, SalesHeaderHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position 0 is the header
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), SalesDetailActivity.class);
                    // Item i sits at position i + 1, so position 3 opens the activity at index 2.
                    intent.putExtra("CID", adapter.getItems().get(position - 1).cinemaInfoId);
                    intent.putExtra("TITLE", adapter.getItems().get(position - 1).title);
                    startActivity(intent);
                }
            }
        });
    }



    /**
     * The plain Location callback comes from the listener interface and does nothing here; fixes
     * are handled in the AMapLocation overload below.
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
        City current = UsxApplication.currentCity;
        // A fix counts as successful only with error code 0.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            // A city name that is already set is kept, with its coordinates, and the fix then only
            // leads to the save and reload below.
            if (TextUtils.isEmpty(current.cityName)) {
                current.lat = aMapLocation.getLatitude();
                current.lng = aMapLocation.getLongitude();
                String city = aMapLocation.getCity();
                if (city != null) {
                    // Every 市 character is removed from the reported name, not only a trailing
                    // one.
                    city = city.replace("市", "");
                }
                current.cityName = city;
            }
            Gson gson = new Gson();
            // The current city is saved as JSON under lastCity so that a later failed location can
            // restore it.
            DiskUser.putString(getActivity(), "lastCity", gson.toJson(current));
            if (cityText != null)
                cityText.setText(TextUtils.isEmpty(current.cityName) ? "选择城市":current.cityName);
            // If the fix gave no city name, cityName stays empty and loadData starts locating
            // again instead of loading the index.
            loadData();
        } else {
            // location failed: fall back to the last saved city or ask the user to pick one
            String lastCity = DiskUser.getString(getActivity(), "lastCity");
            // The user is asked to choose only when there is neither a saved city nor a current
            // name. resetToContent runs before the dialog, whose positive button opens
            // CityActivity.
            if (TextUtils.isEmpty(lastCity) && TextUtils.isEmpty(current.cityName)) {
                resetToContent();
                MaterialDialogsHelp.showMessageWithCallback(getActivity(), R.string.error_fail_location,
                        R.string.cinema_chosse_city, R.string.dialog_positive_text, 0,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(getActivity(), CityActivity.class);
                                startActivity(intent);
                            }
                        });
            } else {

                // A current name takes precedence over the saved city; the saved JSON is parsed
                // only when no name is set.
                if (TextUtils.isEmpty(current.cityName)) {
                    City city = null;
                    try {
                        city = JSONParse.parseObject(lastCity, City.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    current.setCity(city);

                }
                // If lastCity is empty but a current name exists, this goes straight to the index
                // request.
                loadData();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // locationManager is null when no location was ever requested.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
