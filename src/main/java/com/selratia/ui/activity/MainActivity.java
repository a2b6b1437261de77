package com.selratia.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.app.base.app.BaseActivity;
import com.app.utils.DiskUser;
import com.google.gson.Gson;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.fragment.film.CinemaTabHomeFragment;
import com.selratia.ui.fragment.movie.MovieTabHomeFragment;
import com.selratia.ui.fragment.sales.SalesTabHomeFragment;
import com.selratia.ui.fragment.shop.ShopTabHomeFragment;
import com.selratia.ui.fragment.user.UserTabHomeFragment;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 比价、影院、活动、商城、我的五个标签，底部栏切换。
 * 标签通过 EventBus 请求定位和选择城市；MapActivity 的结果转给比价标签。
 */
public class MainActivity extends BaseActivity implements AMapLocationListener {

    private static final int[] TAB_IDS = {R.id.tab_movie, R.id.tab_cinema, R.id.tab_sales, R.id.tab_shop, R.id.tab_user};

    private RadioGroup bottomBar;
    private int currentTab = -1;
    private LocationManagerProxy locationManager;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        bottomBar = (RadioGroup) findViewById(R.id.bottomBar);
        bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        bottomBar.check(R.id.tab_movie);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MovieTabHomeFragment();
            case 1:
                return new CinemaTabHomeFragment();
            case 2:
                return new SalesTabHomeFragment();
            case 3:
                return new ShopTabHomeFragment();
            default:
                return new UserTabHomeFragment();
        }
    }

    /**
     * 标签第一次显示时才创建
     */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(manager.findFragmentByTag("tab" + currentTab));
        }
        Fragment tab = manager.findFragmentByTag("tab" + index);
        if (tab == null) {
            transaction.add(R.id.main_container, newTab(index), "tab" + index);
        } else {
            transaction.show(tab);
        }
        transaction.commit();
        currentTab = index;
    }

    public void onEvent(String event) {
        if ("com.selratia.event.request_location".equals(event)) {
            if (locationManager == null) {
                locationManager = LocationManagerProxy.getInstance(this);
                locationManager.setGpsEnable(false);
            }
            locationManager.requestLocationData("lbs", -1, 15F, this);
        } else if ("com.selratia.event.request_selecte.city".equals(event)) {
            startActivity(new Intent(this, CityActivity.class));
        }
    }

    /**
     * 比价: 回到比价标签，由它选中该影片
     */
    public void onEvent(CinimeCompaEvent event) {
        bottomBar.check(R.id.tab_movie);
    }

    /**
     * 定位成功时以所在城市为当前城市并记下，再通知各标签
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getAMapException().getErrorCode() == 0 && !TextUtils.isEmpty(location.getCity())) {
            City city = UsxApplication.currentCity;
            city.cityName = location.getCity().replace("市", "");
            city.lat = location.getLatitude();
            city.lng = location.getLongitude();
            DiskUser.putString(this, "lastCity", new Gson().toJson(city));
        }
        EventBus.getDefault().post(location);
    }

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
     * 比价标签用 getActivity().startActivityForResult 打开地图，结果在这里转给它
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment movieTab = getSupportFragmentManager().findFragmentByTag("tab0");
        if (movieTab != null) {
            movieTab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        super.onDestroy();
    }
}
