/*
 * Lets the user pick a city from a sticky-header list with a letter index, then posts the chosen
 * City on the EventBus and closes. The full list is the application-wide cities list taken in the
 * constructor. Recent cities are read from and written back to DiskUser under "HistoryCity" as
 * JSON, and hot cities are read from an asset. onCreate also starts an AMap location request; its
 * callback fills the adapter's location row through cityAdapter, which onContentSet creates. The
 * list's first three positions are the location, recent and hot rows, so every index into cities
 * is shifted by three.
 */
package com.selratia.ui.activity.common;

import android.content.res.AssetManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.view.MyLetterListView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.ui.adpter.CityAdapter;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @ClassName: CityActivity
 * @Description: 城市列表界面
 */
public class CityActivity extends BaseTopBarDelayActivity implements AMapLocationListener, CityAdapter.OnCitySelectedListener {
    /**
     * Shares the reference to UsxApplication.cities assigned in the constructor;
     * loadCitiesFromAssets fills it only when that reference is null.
     */
    public List<City> cities;
    /**
     * Stays null when the stored JSON fails to parse; addHistoryCity creates a list on demand.
     */
    private List<City> historyCities;// 历史打开过的城市
    private List<City> hotCities;// 热门城市（从asset中加载）
    private LocationManagerProxy locationManager;

    StickyListHeadersListView cityListView;
    private TextView chooseLetterText;// 显示选中的字母
    private MyLetterListView letterListView;// 字母列表
    CityAdapter cityAdapter;

    /**
     * Runs before onCreate, so cities is in place before onContentSet builds the adapter.
     */
    public CityActivity(){
        cities = UsxApplication.cities;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        setCenterTitle(R.string.city_choose);
        requestLocation();
    }

    @Override
    protected void onContentSet() {
        cityListView = (StickyListHeadersListView) findViewById(R.id.city_list);
        chooseLetterText = (TextView) this.findViewById(R.id.select_letter); // 浮动显示选中字母
        letterListView = (MyLetterListView) findViewById(R.id.letter);
        letterListView.setShowChooseText(chooseLetterText);  // 设置关联文本显示

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前三项为定位、最近、热门
                if (position > 2) {
                    // Example: position 5 maps to cities.get(2). Clicks on positions 0 to 2 are
                    // ignored by this listener.
                    City c = cities.get(position - 3);
                    addHistoryCity(c);
                    // The City object itself is posted, so subscribers registered for City receive
                    // it before the activity finishes.
                    EventBus.getDefault().post(c);
                    finish();
                }
            }
        });

        // The hot and history lists must be loaded before the adapter is created, because both are
        // passed into its constructor.
        loadHotCities("hot_city");
        loadHistoryCities();
        cityAdapter = new CityAdapter(this, cities, historyCities, hotCities);
        cityAdapter.setOnCitySelectedListener(this);
        cityListView.setAdapter(cityAdapter);

        // 字母列表现实
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, int position) {
                // The three header labels jump straight to their fixed rows 0, 1 and 2.
                if (s.equals("定位")) {
                    cityListView.setSelection(0);
                    return;
                }
                if (s.equals("最近")) {
                    cityListView.setSelection(1);
                    return;
                }
                if (s.equals("热门")) {
                    cityListView.setSelection(2);
                    return;
                }
                // Other labels use their first character as the key into the adapter's
                // letter-to-position map. A letter with no entry returns null, and the list does
                // not move.
                if (cityAdapter.getSections() != null) {
                    Integer pos = cityAdapter.getLetterIndex().get(s.charAt(0));
                    if (pos != null) cityListView.setSelection(pos);
                }
            }
        });

    }

    private void requestLocation() {
        // The proxy is created once and reused, with GPS turned off.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
            locationManager.setGpsEnable(false); // 关闭GPS定位
        }
        // This activity is the listener, so the result arrives in onLocationChanged(AMapLocation).
        locationManager.requestLocationData("lbs", -1, 15F, this);
    }

    private void loadHistoryCities() {
        // With no saved history, the empty default string is passed to parseList. On a
        // JSONException, historyCities keeps its previous value.
        String cityStr = DiskUser.getString(this, "HistoryCity", "");
        try {
            historyCities = JSONParse.parseList(cityStr, City.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes lat and lng of each stored history city from a fresh list, matching on sign, then
     * saves the old list back under "HistoryCity". The binary search only works if City's natural
     * order, used by the sort, follows sign's compareTo.
     */
    private void updateHistoryCities(List<City> newCityList, List<City> oldCityList) {
        Collections.sort(newCityList); // 对cityList进行排序
        Logger.d("Collections.sort(newCity) %s", newCityList.toString());
        // 用 newCityList 中的坐标更新 oldCityList 中的城市，使用二分查找。
        for (City city : oldCityList) {
            updateCityFromList(0, newCityList.size() - 1, newCityList, city);
        }

        DiskUser.putString(this, "HistoryCity", (new Gson()).toJson(oldCityList));
    }

    /**
     * Recursive binary search on sign within the range [left, right]. An empty range (left >
     * right) means no match, and cityOld is left unchanged.
     */
    private void updateCityFromList(int left, int right, List<City> cityList, City cityOld) {// 使用二分查找
        if (left > right) return;
        int mid = left + (right - left) / 2;
        if (cityList.get(mid).sign.equals(cityOld.sign)) {
            // 更新lat和lng
            cityOld.lat = cityList.get(mid).lat;
            cityOld.lng = cityList.get(mid).lng;
            Logger.d("历史城市更新%s", cityOld.toString());
        } else {
            // Example: with signs [a, c, e] and target d, mid 1 holds c < d, so the search moves
            // to [2, 2]. There e > d gives [2, 1], which ends the search.
            updateCityFromList(
                    cityList.get(mid).sign.compareTo(cityOld.sign) < 0 ? mid + 1 : left,
                    cityList.get(mid).sign.compareTo(cityOld.sign) > 0 ? mid - 1 : right,
                    cityList, cityOld);
        }
    }

    /**
     * Duplicates are detected by cityName only. Once the list holds more than 20 entries, a new
     * city is inserted at index 19 instead of appended. The whole list is then saved as JSON.
     */
    private void addHistoryCity(City city) {
        if (historyCities == null) historyCities = new ArrayList<City>();
        for (City city_ : historyCities) {
            if (city_.cityName.equals(city.cityName)) return;
        }
        if (historyCities.size() > 20) historyCities.add(19, city);
        else historyCities.add(city);
        DiskUser.putString(this, "HistoryCity", (new Gson()).toJson(historyCities));
    }

    /**
     * Runs only when no shared city list exists. It reads the "citys" asset into one string with
     * the line breaks dropped, then parses it. Read or parse failures are printed and leave cities
     * as it was.
     */
    private void loadCitiesFromAssets() {
        if (cities == null) {
            AssetManager am = getAssets();
            BufferedReader br = null;
            InputStream inputStream = null;
            try {
                inputStream = am.open("citys");
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) sb.append(line);

                try {
                    cities = JSONParse.parseArrayLimited(sb.toString(), City.class, 255);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same read-and-parse steps as loadCitiesFromAssets, for the given asset name. It
     * does anything only while hotCities is null.
     */
    @Deprecated
    private void loadHotCities(String fileName) {
        if (hotCities == null) {
            AssetManager am = getAssets();
            BufferedReader br = null;
            InputStream inputStream = null;
            try {
                inputStream = am.open(fileName);
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) sb.append(line);

                try {
                    hotCities = JSONParse.parseList(sb.toString(), City.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCitySelected(boolean fromBtnClick, City city) {
        // Only selections that come from a button click are recorded in history. Either way, the
        // City is posted and the screen closes.
        if (fromBtnClick) addHistoryCity(city);
        EventBus.getDefault().post(city);
        finish();
    }

    /**
     * The android.location callbacks are left empty; location results are handled by the
     * AMapLocation overload below.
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
        // An error code of 0 is treated as success. Any other code, or a null result, clears the
        // adapter's location row.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            City cty = new City();
            cty.lat = aMapLocation.getLatitude();
            cty.lng = aMapLocation.getLongitude();
            String location = aMapLocation.getCity();
            // Every "市" character is removed from the reported city name; a null name stays null.
            cty.cityName = (location == null ? location :
                    location.replace("市", ""));
            cityAdapter.setLocation(cty);
        } else {
            cityAdapter.setLocation(null);
        }
    }
}
