package com.selratia.ui.activity.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.app.base.app.BaseTopBarDelayActivity;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.ui.activity.common.SearchActivity;
import com.selratia.ui.adpter.PoiMapAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 选择位置: 搜索地点(SearchActivity 位置搜索发回 LatLng)，列出该点附近的地点，
 * 选中一个后以 "LOCATIN_NAME" 返回地点名，并以该点为当前位置。
 */
public class MapActivity extends BaseTopBarDelayActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private PoiMapAdapter poiAdapter;
    private GeocodeSearch geocodeSearch;
    /**
     * 列表中地点所在的点
     */
    private LatLonPoint poiPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_map);
        setCenterTitle(R.string.map_title);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        City city = UsxApplication.currentCity;
        // 已有位置时先列出当前位置附近的地点
        if (city.lat != 0 || city.lng != 0) {
            searchAround(city.lat, city.lng);
        }
    }

    @Override
    protected void onContentSet() {
        ListView poiList = (ListView) findViewById(R.id.listPoi);
        poiAdapter = new PoiMapAdapter(this);
        poiList.setAdapter(poiAdapter);
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                poiAdapter.setSelectedIndex(position);
            }
        });
        findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(MapActivity.this, SearchActivity.class);
                search.putExtra("SEARCH_TYPE", SearchActivity.TYPE_LOCATION);
                search.putExtra("CityCode", UsxApplication.currentCity.cityName);
                startActivity(search);
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPlace();
            }
        });
    }

    /**
     * 位置搜索选中的点
     */
    public void onEvent(LatLng point) {
        searchAround(point.latitude, point.longitude);
    }

    private void searchAround(double lat, double lng) {
        showDialog(getString(R.string.map_searching));
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 500, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        dismissDialog();
        List<PoiItem> pois = result.getRegeocodeAddress().getPois();
        if (rCode != 0 || pois.isEmpty()) {
            showToast(R.string.map_no_place);
            return;
        }
        poiPoint = result.getRegeocodeQuery().getPoint();
        poiAdapter.setItems(pois);
    }

    private void confirmPlace() {
        if (poiAdapter.getCount() == 0) {
            showToast(R.string.map_choose_place);
            return;
        }
        PoiItem place = poiAdapter.getItems().get(poiAdapter.getSelectedIndex());
        UsxApplication.currentCity.lat = poiPoint.getLatitude();
        UsxApplication.currentCity.lng = poiPoint.getLongitude();
        Intent data = new Intent();
        data.putExtra("LOCATIN_NAME", place.getTitle());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
