/*
 * Lets the user pick a province and city from spinners filled from the local DBhelper area tables
 * and enter a street address, then posts all three to the user-info modify endpoint. When the
 * content is set, the saved values are restored: provinces load first, the saved province (or the
 * first) is selected, and the city spinner is built for that province with the saved city
 * selected. Changing the province queries its cities and swaps them into the existing city
 * adapter. A successful save writes province, city and address to DiskUser and closes the screen,
 * which is where the next visit restores them from.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.view.ShapeTextView;
import com.selratia.R;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;
import com.selratia.ui.adpter.SimpleArrayAdapter;
import com.selratia.ui.utils.MaterialDialogsHelp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserModifyAddrActivity extends BaseTopBarDelayActivity {

    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private EditText addressEdit;
    private ShapeTextView saveButton;

    private DBhelper dbHelper;
    /**
     * These lists back the spinners position by position; saveAddress indexes them by the selected
     * position, so each must match its spinner's current items.
     */
    List<Area> provinceList, cityList;
    /**
     * Created once in initCitySpinner; later province changes reuse it through setItems instead of
     * building a new adapter.
     */
    SimpleArrayAdapter<Area> cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_addr);
        setCenterTitle(R.string.user_modify_address);
    }

    @Override
    protected void onContentSet() {
        provinceSpinner = (Spinner)findViewById(R.id.spinProvince);
        citySpinner = (Spinner)findViewById(R.id.spinCity);
        addressEdit = (EditText)findViewById(R.id.editAddres);
        saveButton = (ShapeTextView)findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
        // Restoring runs after the views are bound, because it fills the spinners and the address
        // field.
        loadSavedAddress();
    }

    final void saveAddress() {
        final String strAddress = addressEdit.getText().toString().trim();
        // Names are read before validation, so both spinners need a selection and both lists need
        // items even when the address is empty.
        final String strProvince = provinceList.get(provinceSpinner.getSelectedItemPosition()).getName();
        final String strCity = cityList.get(citySpinner.getSelectedItemPosition()).getName();
        // The text is trimmed, so an address of only spaces counts as empty and shows an error
        // without sending a request.
        if ("".equals(strAddress)) {
            addressEdit.setError(getResources().getString(R.string.user_write_detail_address));
        } else {
            showDialog(getString(R.string.user_saving_data));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleSaveResponse(response);
                }

                // Only a non-null response counts as saved. The server's msg is shown if present,
                // and the values stored are the ones captured when the button was pressed, not the
                // current spinner state.
                public void handleSaveResponse(JSONObject response) {
                    dismissDialog();
                    if (response != null) {
                        JSONObject jsonObject = response.optJSONObject("result");
                        if (jsonObject != null) {
                            MaterialDialogsHelp.showMessage(UserModifyAddrActivity.this, jsonObject.optString("msg"), R.string.dialog_positive_text, 0);
                        }
                        DiskUser.putString(UserModifyAddrActivity.this, "province", strProvince);
                        DiskUser.putString(UserModifyAddrActivity.this, "city", strCity);
                        DiskUser.putString(UserModifyAddrActivity.this, "address", strAddress);
                        finish();
                    }
                }
            };

            BaseErrorListener errorListener = new BaseErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    super.onErrorResponse(error);
                }
            };

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("token", DiskUser.getString(this, "token"));

            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("province", strProvince);
            postParams.put("city", strCity);
            postParams.put("address", strAddress);

            // Province, city and address are sent together in one post with the token header.
            RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.USER_INFO_MODIFY_URL, headers, postParams, listener, errorListener);
        }
    }

    private void loadSavedAddress() {
        final String strAddress = DiskUser.getString(this, "address");
        initProvinceSpinner();
        // The address text is filled in after the spinners so the whole saved location appears at
        // once.
        addressEdit.setText(strAddress);
    }

    public void initProvinceSpinner() {
        dbHelper = new DBhelper(this);
        if (null != dbHelper) {
            provinceList = dbHelper.getProvinces();
            //初始化省份列表
            SimpleArrayAdapter<Area> adapter = new SimpleArrayAdapter<Area>(this, android.R.layout.simple_spinner_item, android.R.id.text1, provinceList);
            adapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
            provinceSpinner.setAdapter(adapter);
            //显示保存的值
            String strProvince = DiskUser.getString(this, "province");
            // The saved province is matched by name; if no province has that name, no selection is
            // made and no city list is built here.
            if(!TextUtils.isEmpty(strProvince)) {
                final int size = provinceList.size();
                for(int i = 0; i < size; i++) {
                    if(strProvince.equals(provinceList.get(i).getName())) {
                        provinceSpinner.setSelection(i);
                        initCitySpinner(provinceList.get(i).getCode());
                        break;
                    }
                }
            } else {
                // With no saved province, the first province and its cities are used, which
                // requires the province table to have at least one row.
                provinceSpinner.setSelection(0);
                initCitySpinner(provinceList.get(0).getCode());
            }
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The old city list is cleared, then replaced by a fresh query for the chosen
                    // province's code. The adapter, if one exists, gets the same list so
                    // saveAddress indexes what the spinner shows.
                    if(cityList != null) {
                        cityList.clear();
                    }
                    cityList = queryCities(provinceList.get(position).getCode());
                    if (cityAdapter != null) {
                        cityAdapter.setItems(cityList);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }

    public void initCitySpinner(String code){
        cityList = queryCities(code);

        // A null result leaves the city spinner without an adapter and cityAdapter unset.
        if(cityList != null){
            cityAdapter = new SimpleArrayAdapter<Area>(this, android.R.layout.simple_spinner_item, android.R.id.text1, cityList);
            cityAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
            citySpinner.setAdapter(cityAdapter);
            String strCity = DiskUser.getString(this, "city");
            if(!TextUtils.isEmpty(strCity)) {
                final int size = cityList.size();
                for(int i = 0; i < size; i++) {
                    if(strCity.equals(cityList.get(i).getName())) {
                        // The saved city is matched by name within the chosen province; the true
                        // argument animates the change of selection.
                        citySpinner.setSelection(i, true);
                        break;
                    }
                }
            } else {
                citySpinner.setSelection(0, true);
            }
        }
    }

    /**
     * Relies on dbHelper, which is assigned only in initProvinceSpinner, so that method must run
     * first.
     */
    private List<Area> queryCities( String code){
        return dbHelper.getCities(code);
    }
}
