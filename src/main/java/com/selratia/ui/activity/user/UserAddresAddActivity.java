/*
 * A form for entering a new address or editing an existing one: name, phone, province-city-region
 * and the detail line. Extras in the launch intent prefill the form, and an ID marks it as an
 * edit. The region comes from a cascading pop-up built from the provinces read through DBhelper.
 * Saving checks the fields, sends them with the stored token to the address endpoint, and on a
 * JSON reply shows its message, posts two EventBus events and closes.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.view.CascadingMenuPopWindow;
import com.app.view.CascadingMenuViewOnSelectListener;
import com.selratia.R;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAddresAddActivity extends BaseTopBarDelayActivity
{
    private DBhelper dbHelper;
    private ArrayList<Area> areas;
    private CascadingMenuPopWindow cascadingMenu = null;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView provinceView;
    private EditText addressEdit;

    /**
     * Filled from the launch extras or from the cascading menu. All three must be non-null before
     * a save request is sent.
     */
    String province;
    String city;
    String region;
    private String userName;
    private String phone;
    private String addressDetail;
    /**
     * Non-empty only when editing. It decides both whether onContentSet prefills the form and
     * whether the request carries an id.
     */
    private String addressId;

    @Override
    protected void initView()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            addressId=bundle.getString("ID");
            userName = bundle.getString("NAME");
            phone = bundle.getString("PHONE");

            province = bundle.getString("PROVINCE");

            city=bundle.getString("CITY");
            region=bundle.getString("REGION");
            addressDetail = bundle.getString("ADDRES");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_addres);
        setCenterTitle(R.string.add_addres);
        dbHelper = new DBhelper(this);
        // The province list is read once here and handed to the menu when it is first built.
        areas = dbHelper.getProvinces();
    }

    @Override
    protected void onContentSet()
    {
        nameEdit = (EditText) findViewById(R.id.editName);
        phoneEdit = (EditText) findViewById(R.id.editPhone);
        provinceView = (TextView) findViewById(R.id.txtProvince);
        addressEdit = (EditText) findViewById(R.id.eidtAddres);
        if (!TextUtils.isEmpty(addressId))
        {
            nameEdit.setText(userName);
            phoneEdit.setText(phone);
            provinceView.setText(province+city+region);
            addressEdit.setText(addressDetail);

        }
        provinceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCascadingMenu();
            }
        });
    }

    /**
     * 显示层叠菜单框
     */
    final void showCascadingMenu()
    {

        // The menu is built on the first call and anchored under the top bar. Each later call
        // toggles it between shown and dismissed.
        if (cascadingMenu == null) {
            cascadingMenu = new CascadingMenuPopWindow(
                    getApplicationContext(), areas);
            cascadingMenu.setSelectListener(new NMCascadingMenuViewOnSelectListener());
            cascadingMenu.showAsDropDown(
                    findViewById(R.id.topbar), 5, 5);
        } else {
            if (cascadingMenu != null && cascadingMenu.isShowing()) {
                cascadingMenu.dismiss();
            } else {
                cascadingMenu.showAsDropDown(
                        findViewById(R.id.topbar), 5, 5);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        MenuItem item = menu.findItem(R.id.txtMenu);
        item.setTitle(R.string.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (cascadingMenu != null && cascadingMenu.isShowing()) {
            cascadingMenu.dismiss();
        }
        // Every option item selected here runs saveAddress. An open menu is closed first.
        saveAddress();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交
     */
    private void saveAddress()
    {

        final String name = nameEdit.getText().toString().trim();
        final String phoneNumber = phoneEdit.getText().toString().trim();
        final String addressDetail = addressEdit.getText().toString().trim();
        // Checks run in form order and stop at the first failure, so one tap marks only one field.
        // For example, if both name and phone are empty, only the name field gets an error.
        if (TextUtils.isEmpty(name))
        {
            nameEdit.setError(getString(R.string.error_not_empty_name));
        } else if (TextUtils.isEmpty(phoneNumber))
        {
            phoneEdit.setError(getString(R.string.error_not_empty_phone));
        } else if (province == null || city == null || region == null)
        {
            provinceView.setError(getString(R.string.error_not_empty_province));
        } else if (TextUtils.isEmpty(addressDetail))
        {
            addressEdit.setError(getString(R.string.error_not_empty_detail_address));
        } else
        {
            // The progress dialog opened here is closed by both the success listener and the error
            // listener.
            showDialog("");
            Response.Listener<JSONObject> reponseListener = new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    dismissDialog();
                    // A null reply only closes the dialog. No message is shown and the screen
                    // stays open.
                    if (jsonObject != null)
                    {
                        String msg = "";
                        try
                        {
                            // If result is missing, optJSONObject returns null and the chained
                            // call throws; the catch turns that into the parse-error message. A
                            // missing msg gives an empty string instead.
                            msg = jsonObject.optJSONObject("result").optString("msg");
                            MaterialDialogsHelp.showMessage(UserAddresAddActivity.this, msg, R.string.dialog_positive_text, 0);
                            // Two events are posted. A plain string marks the address list as
                            // changed. A DefultAddresAction carries the name, the phone and the
                            // four address parts joined by single spaces, as "province city region
                            // detail".
                            EventBus.getDefault().post("com.selratia.event.addres");
                            //发布新的地址
                            StringBuilder address = new StringBuilder();
                            address.append(province).append(" ").append(city).append(" ").append(region).append(" ").append
                                    (addressDetail);
                            //发布消息更新默认地址

                            EventBus.getDefault().post(new DefultAddresAction(name, phoneNumber, address.toString()));
                            finish();

                        } catch (Exception e)
                        {
                            MaterialDialogsHelp.showMessage(UserAddresAddActivity.this, R.string.error_parser_json, R.string
                                    .dialog_positive_text, 0);
                        }

                    }
                }
            };

            BaseErrorListener errorListener = new BaseErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    dismissDialog();

                    super.onErrorResponse(error);
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("address", addressDetail);
            params.put("city", city);
            params.put("name", name);
            params.put("phone", phoneNumber);
            params.put("province", province);
            params.put("region", region);
            // status is always sent as "1", whether adding or editing. id is added only for an
            // edit.
            params.put("status", "1");
            if (!TextUtils.isEmpty(addressId))
            {
                params.put("id", addressId);
            }
            HashMap<String, String> header = new HashMap<>();
            // The token saved by DiskUser goes in a request header, not among the form parameters.
            header.put("token", DiskUser.getString(this, "token"));
            RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.ADDRESS_ADD_URL, header,
                    params, reponseListener, errorListener);
        }
    }

    /**
     * 更新选择的地址
     */
    class NMCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener
    {
        @Override
        public void onSelect(Area provinceItem, Area cityItem, Area regionItem)
        {
            // All three parts are replaced together, so a prefilled value is never mixed with a
            // new choice. The label joins them with no separator.
            province = provinceItem.getName();
            city = cityItem.getName();
            region = regionItem.getName();
            provinceView.setText(province+city+region);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open menu first and leaves the screen only when no menu is showing.
        if (cascadingMenu != null && cascadingMenu.isShowing()) {
            cascadingMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Repeated back events are ignored. A first press closes an open menu; otherwise it goes
        // to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (cascadingMenu != null && cascadingMenu.isShowing()) {
                cascadingMenu.dismiss();
            } else {
                super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }
}
