/*
 * Three-column province, city and district picker built from one inflated layout. Provinces come
 * from the caller or from DBhelper. Cities and districts are always queried from DBhelper by the
 * parent area's code. Clicking a province reloads cities and resets districts to those of its
 * first city. Clicking a city reloads districts. Clicking a district reports all three choices,
 * taking province and city from each adapter's selected position.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selratia.R;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;
import com.selratia.ui.adpter.CityMenuItemAdapter;

import java.util.ArrayList;

/**
 * 多级选择器
 */

public class CascadingMenuView extends LinearLayout {
    private static final String TAG = CascadingMenuView.class.getSimpleName();
    private Context context;
    private DBhelper dbHelper;

    private ListView provinceList;
    private ListView cityList;
    private ListView districtList;

    CityMenuItemAdapter provinceAdapter;
    CityMenuItemAdapter cityAdapter;
    CityMenuItemAdapter districtAdapter;

    ArrayList<Area> provinces;
    ArrayList<Area> districts = new ArrayList<Area>();
    ArrayList<Area> cities = new ArrayList<Area>();

    CascadingMenuViewOnSelectListener selectListener;

    /**
     * Starting selections used to load the first city and district lists and to scroll each column
     * in restoreSelection.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int districtIndex = 0;

    /**
     * Inflation constructor; it loads every province from the database itself instead of taking a
     * list.
     */
    public CascadingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dbHelper = new DBhelper(context);
        this.provinces = dbHelper.getProvinces();
        initViews(context);
    }

    public CascadingMenuView(Context context, ArrayList<Area> data) {
        super(context);
        this.provinces = data;
        this.context = context;
        dbHelper = new DBhelper(context);
        initViews(context);
    }

    private void initViews(final Context context) {

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);
        provinceList = (ListView) findViewById(R.id.listView);
        cityList = (ListView) findViewById(R.id.listView2);
        districtList = (ListView) findViewById(R.id.listView3);
        provinceAdapter = new CityMenuItemAdapter(context, provinces, R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
        provinceAdapter.setTextSize(17);
        provinceAdapter.setAreas(provinceIndex, provinces);
        provinceList.setAdapter(provinceAdapter);
        // A province click clears the district column by resetting to the first city's districts,
        // so the chosen province must have at least one city or cities.get(0) fails.
        provinceAdapter.setOnItemClickListener(new CityMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                cities.clear();
                cities = queryCities(provinces.get(position).getCode());
                if (cities != null)
                    Log.i("wer", cities.size() + "");
                cityAdapter.notifyDataSetChanged();
                // The fresh list is handed to the adapter with index 0, because the cities field
                // has just been replaced by a new list.
                cityAdapter.setAreas(0, cities);
                districts.clear();
                districts = queryDistricts(cities.get(0).getCode());
                districtAdapter.notifyDataSetChanged();
                districtAdapter.setAreas(0, districts);
            }
        });
        // Initial load needs a non-empty province list and at least one city at cityIndex, or get
        // throws.
        cities = queryCities(provinces.get(provinceIndex).getCode());
        districts = queryDistricts(cities.get(cityIndex).getCode());

        cityAdapter = new CityMenuItemAdapter(context, cities, R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
        cityAdapter.setTextSize(15);
        cityAdapter.setAreas(cityIndex, cities);
        cityList.setAdapter(cityAdapter);
        cityAdapter.setOnItemClickListener(new CityMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                districts.clear();
                districts = queryDistricts(cities.get(position).getCode());
                districtAdapter.notifyDataSetChanged();
                districtAdapter.setAreas(0, districts);
            }
        });
        districts = queryDistricts(cities.get(cityIndex).getCode());
        districtAdapter = new CityMenuItemAdapter(context, districts, R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
        districtAdapter.setTextSize(13);
        districtAdapter.setAreas(districtIndex, districts);
        districtList.setAdapter(districtAdapter);
        districtAdapter.setOnItemClickListener(new CityMenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Province and city come from the adapters' selected positions, not from
                // provinceIndex or cityIndex, which stay at their starting values.
                Area district = districts.get(position);
                if (selectListener != null) {
                    Area province = provinces.get(provinceAdapter.getSelectedPosition());
                    Area city = cities.get(cityAdapter.getSelectedPosition());
                    selectListener.onSelect(province, city, district);
                }
            }
        });

        // Scrolls each column to its saved index once all adapters are attached.
        restoreSelection();
    }

    /**
     * Cities are looked up by the province's code; districts below use the city's code the same
     * way.
     */
    public ArrayList<Area> queryCities(String provinceCode) {
        return dbHelper.getCities(provinceCode);
    }

    public ArrayList<Area> queryDistricts(String cityCode) {
        return dbHelper.getDistricts(cityCode);
    }

    public void restoreSelection() {
        provinceList.setSelection(provinceIndex);
        cityList.setSelection(cityIndex);
        districtList.setSelection(districtIndex);
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
        this.selectListener = listener;
    }
}
