/*
 * Shows the logged-in user's addresses in a swipe list backed by AddresAdapter, loaded with the
 * stored token as a header. Row taps call setDefaultAddress, the swipe delete button calls
 * deleteAddress for non-default rows, and the adapter's edit callback opens the add screen with
 * the row's fields. After a set-default or delete succeeds, the adapter's list is changed in place
 * and redrawn rather than reloaded. String events on EventBus trigger a full reload, and a
 * successful default change posts a DefultAddresAction carrying the new default.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DipPxUtil;
import com.app.utils.DiskUser;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratia.R;
import com.selratia.data.entity.AddressItem;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.adpter.AddresAdapter;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's addresses. Tapping a row makes it the default, swiping shows delete, and the
 * menu opens the add screen.
 */
public class UserAddressListActivity extends BaseTopBarNetActivity implements AddresAdapter.EditAddresOnClickListener{
	/**
	 * Built in code and returned as the whole content view, with no layout file.
	 */
	private SwipeMenuListView swipeListView;
	/**
	 * Its getAddresses list is indexed directly by the row positions that the click and swipe
	 * callbacks report.
	 */
	AddresAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matched by the EventBus call in onDestroy; keep the two calls together.
		EventBus.getDefault().register(this);
		setCenterTitle("地址管理");
	}
	
	/**
	 * Reloads the list after an address is saved or after a login; any other string is ignored.
	 */
	public void onEvent(String action) {
		if ("com.selratia.event.addres".equals(action)
				|| "com.selratia.event.Login".equals(action)) {
			// Repeats the whole list request, and the response replaces the adapter's contents.
			onViewsReady();
		}
	}
	
	@Override
	protected void onViewsReady() {
		BaseNetViewActivity.BaseErrorListener errorListener = new BaseNetViewActivity.BaseErrorListener();
		// Only the token header is sent; the list request has no parameters.
		HashMap<String, String> headers = new HashMap<String, String>(2);
		// The token stored under "token" is sent the same way by all three requests in this class.
		headers.put("token", DiskUser.getString(UserAddressListActivity.this, "token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
				ConstantUrl.ADDRESS_LIST_URL, headers, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Fills the adapter from the "list" field, parsed as AddressItem objects.
						List<AddressItem> arList = JSONParse.parseList(json
								.optString("list"), AddressItem.class);
						// Shows the content before the adapter is filled; setAddresses then
						// supplies the rows.
						showContent();
						adapter.setAddresses(arList);
					}
				}, errorListener);
	}
	
	@Override
	protected View createEmptyView() {
		// A new list and adapter are made on each call, and initListView must follow to attach
		// them.
		swipeListView=new SwipeMenuListView(this);
		initListView();
		return swipeListView;
	}

	private void initListView(){
		adapter=new AddresAdapter();
		// Routes the adapter's edit-button taps to onEditonClick.
		adapter.setOnEditClickListener(this);
		swipeListView.setAdapter(adapter);
		
		
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the current default does nothing; any other row sends a request.
				if(position!=adapter.getDefaultPosition()){
					// The list has no header rows, so the click position is the adapter index.
					setDefaultAddress(position,adapter.getAddresses().get(position).id);
				}
				
			}
		});
		
		// Each row's swipe menu gets one 90 dp delete item with the ic_delete icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DipPxUtil.dip2px(UserAddressListActivity.this, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		swipeListView.setMenuCreator(creator);
		
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				
				// Index 0 is the only menu item, the delete button built in the creator above.
				switch (index) {

				case 0:
					// Status "1" marks the default address, which may not be deleted.
					if("1".equals(adapter.getAddresses().get(position).status)){
						showToast("无法删除默认地址");
					}else{
						// Passes the position, so the row can be removed locally once the server
						// confirms.
						deleteAddress(position,adapter.getAddresses().get(position).id);
					}
					break;
				}
				return false;
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the one-item text menu and retitles that item as the add action.
		getMenuInflater().inflate(R.menu.menu_right_txt, menu);
		MenuItem saveMenuItem = menu.findItem(R.id.txtMenu);
		saveMenuItem.setTitle(R.string.stirng_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Every menu item opens the add screen without extras, so it starts in add mode.
			startActivity(new Intent(UserAddressListActivity.this, UserAddresAddActivity.class));
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}	
	
	@Override
	public void onEditonClick(View view) {
		// The row position is read from the view's tag, so the adapter must store it as an
		// Integer.
		int position = (Integer)view.getTag();
		// The row's data travels as extras because the add screen receives only the intent.
		AddressItem mAddressItem = adapter.getAddresses().get(position);
			//编辑现有的地址，需要传递参数
		Intent intent = new Intent(UserAddressListActivity.this, UserAddresAddActivity.class);
		// The ID extra is what distinguishes editing an existing address from adding one.
		intent.putExtra("ID", mAddressItem.id);
		intent.putExtra("NAME", mAddressItem.name);
		intent.putExtra("PHONE", mAddressItem.phone);
		intent.putExtra("PROVINCE", mAddressItem.province);
		intent.putExtra("CITY", mAddressItem.city);
		intent.putExtra("REGION", mAddressItem.region);
		intent.putExtra("ADDRES", mAddressItem.address);
		startActivity(intent);
	}
	

	/**
	 * The position is captured when the row is tapped and used again when the response arrives.
	 */
	private void setDefaultAddress(final int position,String addressId){
		// Both listeners below dismiss this dialog, so it never stays open after an answer.
		showDialog("设置默认地址");
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("addressId", addressId);
		HashMap<String, String> header = new HashMap<String, String>(1);
		header.put("token", DiskUser.getString(UserAddressListActivity.this,
				"token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
				ConstantUrl.ADDRESS_SET_DEFAULT_URL, header, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						dismissDialog();
						// Uses the position captured at tap time to find the new default.
						AddressItem addresItem = adapter.getAddresses().get(position);
						//修改为非默认
						AddressItem oldItem = adapter.getAddresses().get(adapter.getDefaultPosition());
						// Flips the status flags locally instead of reloading; "1" is the same
						// value the delete check tests.
						oldItem.status = "0";
						//设置默认
						addresItem.status = "1";
						// Redraws the rows so the marker moves to the new default.
						adapter.notifyDataSetChanged();
						//设置完上面默认后发消息更新界面中的默认
						StringBuilder sb = new StringBuilder();
						// Same space-joined form as the add screen, e.g. "P C R detail".
						sb.append(addresItem.province).append(" ").append(addresItem.city).append(" ")
						.append(addresItem.region).append(" ").append(addresItem.address);
						// Receivers of this event get the new default's name, phone and joined
						// address without asking the server.
						EventBus.getDefault().post(new DefultAddresAction(addresItem.name, addresItem.phone, sb.toString()));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						// Only errors with no network response show a toast.
						if (error.networkResponse == null) {
							showToast("网络异常");
						}
					}
				});
	
	}
	 /**
	  * Reached only for rows whose status is not "1".
	  */
	 final void deleteAddress(final int position,String addressId){
		showDialog("删除地址");
			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put("addressId", addressId);
			HashMap<String, String> header = new HashMap<String, String>(1);
			header.put("token", DiskUser.getString(UserAddressListActivity.this,
					"token"));
			RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
					ConstantUrl.ADDRESS_REMOVE_URL, header, params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							dismissDialog();
							// Removes the row at the index captured at swipe time, once the server
							// responds.
							adapter.getAddresses().remove(position);
							// Redraws without the removed row; no reload follows.
							adapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
							// Server-side errors close the dialog without a message.
							if (error.networkResponse == null) {
								showToast("网络异常");
							}
						}
					});
		
	}
	 
}
