/*
 * Adds or edits an address. Optional intent extras preload an existing entry, and a cascading
 * popup picks province, city and region from the local area database. The save menu item validates
 * the form and sends it with the stored token over HTTP. On success it toasts the server message,
 * posts a refresh string event and a DefultAddresAction carrying the joined address, then
 * finishes. Back handling closes the popup before leaving the screen.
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

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AddresAddActivity extends BaseTopBarDelayActivity {
	
	private EditText nameEdit, phoneEdit, addressEdit;
	/**
	 * Null until chosen in the popup or supplied by extras; saveAddress refuses to send while any
	 * of the three is null.
	 */
	String province;
	/**
	 * 市
	 */
	String city;
	/**
	 * 区
	 */
	String region;

	/**
	 * Province list loaded once in onCreate and handed to the popup when it is first built.
	 */
	private ArrayList<Area> areas;
	private DBhelper dbHelper;
	private CascadingMenuPopWindow cascadingMenu = null;
	private TextView provinceText;
	//编辑时候使用的参数
	private String name,phone,address;
	/**
	 * Non-empty only when editing; it switches the form to prefilled mode and adds the id
	 * parameter on save.
	 */
	private String addressId;

	@Override
	protected void initView() {
		// Keys absent from the extras leave the matching field null.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			addressId = extras.getString("ID");
			name = extras.getString("NAME");
			phone = extras.getString("PHONE");
			province = extras.getString("PROVINCE");
			city = extras.getString("CITY");
			region = extras.getString("REGION");
			address = extras.getString("ADDRES");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_addres);
		setCenterTitle("添加地址");
		dbHelper=new DBhelper(this);
		areas=dbHelper.getProvinces();
	}

	@Override
	protected void onContentSet() {
		nameEdit=(EditText) this.findViewById(R.id.editName);
		phoneEdit=(EditText) this.findViewById(R.id.editPhone);
		provinceText=(TextView) this.findViewById(R.id.txtProvince);
		addressEdit=(EditText) this.findViewById(R.id.eidtAddres);
		// Relies on initView having already read the extras; a null or empty ID leaves the form
		// blank for a new address.
		if(!TextUtils.isEmpty(addressId)){
			//如果是编辑需要填充参数
			nameEdit.setText(name);
			phoneEdit.setText(phone);
			provinceText.setText(province+city+region);
			addressEdit.setText(address);
		}
		
		provinceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCascadingMenu();
			}
		});
	}

	final void showCascadingMenu() {
		// The popup is built once and reused, so later taps toggle it: dismiss when showing,
		// otherwise reopen below the top bar with a 5 pixel offset each way.
		if (cascadingMenu == null) {
			cascadingMenu = new CascadingMenuPopWindow(getApplicationContext(),
					areas);
			cascadingMenu.setSelectListener(new NMCascadingMenuViewOnSelectListener());
			cascadingMenu.showAsDropDown(findViewById(R.id.topbar), 5,
					5);
		} else {
			// dismiss it if showing, otherwise show it again
			if (cascadingMenu != null && cascadingMenu.isShowing()) {
				cascadingMenu.dismiss();
			} else {
				cascadingMenu
						.showAsDropDown(findViewById(R.id.topbar), 5,
								5);
			}
		}
	}
	
	class NMCascadingMenuViewOnSelectListener implements
	CascadingMenuViewOnSelectListener {

		@Override
		public void onSelect(Area mProvinceItem,
				Area mCityItem, Area mRegionItem) {
			// All three names are replaced together, and the label joins them with no separator,
			// so A, B and C show as ABC.
			province=mProvinceItem.getName();
			city=mCityItem.getName();
			region=mRegionItem.getName();
			provinceText.setText(province+city+region);
		}
	
	}
	
	MenuItem saveMenuItem;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_right_txt, menu);
		saveMenuItem = menu.findItem(R.id.txtMenu);
		saveMenuItem.setTitle(R.string.action_save);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		// The item id is not checked, so any selected item closes the popup and triggers
		// saveAddress.
		if (cascadingMenu != null && cascadingMenu.isShowing()) {
			cascadingMenu.dismiss();
		}
		
		saveAddress();
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * 保存地址
	 */
	private void saveAddress(){
		// Checks run in the order name, phone, area, detail; only the first missing one is
		// toasted, and nothing is sent.
		final String nameText=nameEdit.getText().toString().trim();
		final String phoneText=phoneEdit.getText().toString().trim();
		final String addressText=addressEdit.getText().toString().trim();
		if(TextUtils.isEmpty(nameText)){
			showToast("填写姓名");
		}else if(TextUtils.isEmpty(phoneText)){
			showToast("填写号码");
		}else if(province==null||city==null||region==null){
			showToast("选择省市区");
		}else if(TextUtils.isEmpty(addressText)){
			showToast("填写详细地址");
		}else{
			// Disabled to block repeat submits while the request is pending; both callbacks enable
			// it again.
			saveMenuItem.setEnabled(false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("address", addressText);
			params.put("city", city);
			params.put("name", nameText);
			params.put("phone", phoneText);
			params.put("province", province);
			params.put("region", region);
			// Always sends status 1, which the comment marks as the default-address flag.
			params.put("status", "1");//是否为默认地址
			if(!TextUtils.isEmpty(addressId)){
				//编辑的时候传入此参数
				params.put("id", addressId);
			}
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", DiskUser.getString(AddresAddActivity.this, "token"));
			RequestHttp.getJsonWithHeaders(getApplicationContext(),  this,
					ConstantUrl.ADDRESS_ADD_URL, header, params,
					new Response.Listener<JSONObject>() {
						
						@Override
						public void onResponse(JSONObject json) {
							saveMenuItem.setEnabled(true);
							// A null body only re-enables the item, with no toast, and the screen
							// stays open.
							if(json!=null){
								JSONObject result;
								try {
									// If result is missing, optJSONObject gives null and optString
									// throws, which the catch below reports as a parse error
									// without finishing.
									result = json.optJSONObject("result");
									String resultMsg = result.optString("msg");
									showToast(resultMsg);
									//修改成功了，要把刷新地址
									EventBus.getDefault().post(
											"com.selratia.event.addres");
									StringBuilder sb = new StringBuilder();
									// Space-joined copy for listeners, so A, B, C and detail D
									// become A B C D.
									sb.append(province).append(" ").append(city).append(" ")
									.append(region).append(" ").append(addressText);
									EventBus.getDefault().post(new DefultAddresAction(nameText, phoneText, sb.toString()));
									finish();
								} catch (Exception e) {
									showToast("解析异常");
								}
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							saveMenuItem.setEnabled(true);
							// Only failures without any HTTP response are toasted; server error
							// responses are silent apart from re-enabling save.
							if (error.networkResponse == null) {
								showToast("网络异常");
							}
						}
					});
		}
	}
	
	
	@Override
	public void onBackPressed() {

		// Back first closes an open area popup instead of leaving the screen.
		if (cascadingMenu != null && cascadingMenu.isShowing()) {
			cascadingMenu.dismiss();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first back event acts; repeats and every other key are consumed by returning
		// true and never reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (cascadingMenu != null && cascadingMenu.isShowing()) {
				cascadingMenu.dismiss();
			} else {
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return true;
	}
}
