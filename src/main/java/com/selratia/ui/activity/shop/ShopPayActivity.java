/*
 * Runs the order confirmation screen for one product, either as a points exchange (type "0") or as
 * a cash purchase paid through Alipay. initView reads the product data, and onContentSet inflates
 * the matching layout and binds its views. loadAddress fills the default shipping address and
 * loadPoints the balance, and both run again when EventBus delivers a login or address event.
 * createOrder posts the order. For a cash order the server reply is turned into a signed Alipay
 * request, which runs on a worker thread and reports back through handler.
 */
package com.selratia.ui.activity.shop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.ColorPhrase;
import com.app.utils.DiskUser;
import com.app.utils.PayResult;
import com.app.utils.SignUtils;
import com.app.view.ShapeTextView;
import com.selratia.R;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.view.ShapeSimlpView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPayActivity extends BaseTopBarDelayActivity implements
		OnClickListener {
	/**
	 * what value for the Alipay result message posted by the pay thread and read in handler.
	 */
	private final static int MSG_PAY_RESULT = 1;
	private final static int MSG_CHECK_RESULT = 2;
	/**
	 * Shared by all instances and used to format totals with at most two decimals and thousands
	 * grouping, e.g. 2469.0 becomes "2,469".
	 */
	private static DecimalFormat priceFormat = new DecimalFormat("###,###.##");
	private String productId;
	private String title;
	private String point;
	private String price;
	private String address;
	private String addressId;
	/**
	 * "0" selects the points-exchange layout and flow; any other value selects the cash-price
	 * flow.
	 */
	private String type;

	private RelativeLayout userInfoLayout;
	private TextView userNameText;
	private TextView userAddressText;

	private TextView pointTitleText;
	private TextView pointText;
	private TextView costPointText;
	TextView pointSurplusText;
	private TextView exchangeButton;

	private TextView priceTitleText;
	private TextView priceText;
	private TextView totalCostText;
	private ShapeSimlpView addButton;
	EditText numberEdit;
	private ShapeSimlpView minusButton;

	private RelativeLayout alipayLayout;

	private ShapeTextView buyButton;

	@Override
	protected void initView() {
		// The extra must carry an "EXTRA_DATA" bundle with ID, TYPE and TITLE, plus a nested POINT
		// or PRICE bundle. With only POINT, price stays null, so the price layout, whose
		// updatePrice parses both strings, needs the PRICE bundle with numeric PRICE and POINT
		// values.
		Bundle param = this.getIntent().getBundleExtra("EXTRA_DATA");
		productId = param.getString("ID");
		type = param.getString("TYPE");
		title = param.getString("TITLE");

		if (param.containsKey("POINT")) {
			point = param.getBundle("POINT").getString("POINT");
		} else if (param.containsKey("PRICE")) {
			price = param.getBundle("PRICE").getString("PRICE");
			point = param.getBundle("PRICE").getString("POINT");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the onEvent methods receive login and
		// address events only while this activity exists.
		EventBus.getDefault().register(this);
		this.setContentView(R.layout.activity_shop_pay);
		this.setCenterTitle("确认订单");
		this.userInfoLayout.setOnClickListener(this);
		this.loadAddress();
	}

	/**
	 * Runs on a login event. Both branches reload the address so the new user's default is shown,
	 * and the points flow also refreshes the balance.
	 */
	public void onEvent(String evtName) {
		if ("com.selratia.event.Login".equals(evtName)) {
			if ("0".equals(type)) {
				loadPoints();
				this.loadAddress();
			} else {
				this.loadAddress();
			}

		}
	}

	/**
	 * Inflates one of two layouts into pay_container according to type. Both layouts bind the same
	 * shared address fields (userInfoLayout, userNameText, userAddressText), so the code after
	 * this works with either layout.
	 */
	@Override
	protected void onContentSet() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.pay_container);
		LayoutInflater inflater = this.getLayoutInflater();

		if ("0".equals(this.type)) {
			View pointView = inflater.inflate(R.layout.activity_shop_pay_point,
					container, true);
			this.initPointView(pointView);
			this.loadPoints();
		} else {
			View priceView = inflater.inflate(
					R.layout.activity_shop_pay_price, container, true);
			this.initPriceView(priceView);
		}
	}

	private void initPriceView(View view) {
		priceTitleText = (TextView) view.findViewById(R.id.txt_pay_title);
		priceText = (TextView) view.findViewById(R.id.txt_cost);
		totalCostText = (TextView) view.findViewById(R.id.all_cost);
		addButton = (ShapeSimlpView) view.findViewById(R.id.btnAdd);
		numberEdit = (EditText) view.findViewById(R.id.editTextNum);
		minusButton = (ShapeSimlpView) view.findViewById(R.id.btnMinus);

		userInfoLayout = (RelativeLayout) view.findViewById(R.id.pay_user_info);
		userNameText = (TextView) view.findViewById(R.id.pay_user_name);
		userAddressText = (TextView) view.findViewById(R.id.pay_user_addres);

		alipayLayout = (RelativeLayout) view.findViewById(R.id.pay_alipay);
		buyButton = (ShapeTextView) view.findViewById(R.id.btnBuy);

		addButton.setSapeType(0);
		minusButton.setSapeType(1);
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		this.priceTitleText.setText(title);

		// A point value of "0" means cash only, so the points part is left out of the unit price
		// text.
		if (!"0".equals(point)) {
			this.priceText.setText(price + "元" + " + " + point + "积分");
		} else {
			this.priceText.setText(price + "元");
		}

		// Starts the quantity at 1, which also fills numberEdit and the total.
		this.updatePrice(1);
	}

	/**
	 * Shows the address carried by the event straight away, but only once a layout has bound the
	 * text views.
	 */
	public void onEvent(DefultAddresAction addr) {
		if (this.userNameText != null && this.userAddressText != null) {
			this.userNameText.setText("收货人:" + addr.name + " " + addr.phone);
			this.address = addr.addre;
			this.userAddressText.setText("收获地址:" + addr.addre);
			// the chosen address is now the default: read it again for its id
			this.loadAddress();
		}
	}

	/**
	 * optString returns "" for absent keys, so a missing part leaves an empty slot between the
	 * spaces. This is the only place addressId is set, and createOrder sends that value.
	 */
	private void fillAddress(JSONObject json) {
		String name = json.optString("name");
		String phone = json.optString("phone");
		String province = json.optString("province");
		String city = json.optString("city");
		String region = json.optString("region");
		String addr = json.optString("address");
		this.addressId = json.optString("id");
		this.userNameText.setText("收货人:" + name + " " + phone);
		this.address = province + " " + city + " " + region + " " + addr;
		this.userAddressText.setText("收获地址:" + this.address);
	}

	/**
	 * Requests the user's default address with the stored token. A reply without an "address"
	 * object leaves the views and address unchanged, so the buy check still blocks a cash order.
	 */
	private void loadAddress() {
		this.showDialog("获取地址");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", DiskUser.getString(this, "token"));
		String url = ConstantUrl.ADDRESS_DETAIL_URL + "?default=1";
		RequestHttp.getJsonWithHeaders(this.getApplicationContext(), this, url, headers,
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						dismissDialog();
						try {
							JSONObject addr = jsonObject.optJSONObject("address");
							if (null != addr) {
								fillAddress(addr);
							}
						} catch (Exception e) {
							showToast("数据解析异常");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						// A 401 response opens sign-in. Other HTTP errors show the server's "msg"
						// field. Having no response at all counts as a network failure.
						if ((arg0.networkResponse != null)) {
							if (arg0.networkResponse.statusCode == 401) {
								Intent intent = new Intent(ShopPayActivity.this,
										UserSignInActivity.class);
								ShopPayActivity.this.startActivity(intent);
							} else {
								String errMsg = new String(
										arg0.networkResponse.data);
								try {
									JSONObject jsonObject = new JSONObject(errMsg);

									String msg = jsonObject.getString("msg");
									showToast(msg, 2000);
								} catch (JSONException e) {
									showToast("数据解析异常");
									e.printStackTrace();
								}
							}
						} else {
							showToast("网络异常,无法获取地址");
							// only the points layout has this text view
							if (pointSurplusText != null) {
								pointSurplusText.setText("获取地址失败,点击重新获取");
								pointSurplusText.setOnClickListener(new OnClickListener(){
									public void onClick(View v) {
										loadAddress();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Shows the item cost as the product's point value, both as the price and as a deduction. The
	 * remaining balance comes later from loadPoints.
	 */
	private void initPointView(View view) {
		pointTitleText = (TextView) view.findViewById(R.id.txt_pay_title);
		pointText = (TextView) view.findViewById(R.id.txt_pay_point);
		costPointText = (TextView) view.findViewById(R.id.txt_cost_point);
		pointSurplusText = (TextView) view.findViewById(R.id.txt_point_surplus);

		userInfoLayout = (RelativeLayout) view.findViewById(R.id.pay_user_info);
		userNameText = (TextView) view.findViewById(R.id.pay_user_name);
		userAddressText = (TextView) view.findViewById(R.id.pay_user_addres);
		exchangeButton = (TextView) view.findViewById(R.id.btnExchange);

		pointTitleText.setText(title);
		pointText.setText(point + "积分");
		costPointText.setText("-" + point + "积分");
		exchangeButton.setOnClickListener(this);
	}

	/**
	 * Fetches the user's point balance into pointSurplusText. Only the points layout binds that
	 * view, so this must run after initPointView.
	 */
	final void loadPoints() {
		this.showDialog("获取积分");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", DiskUser.getString(this, "token"));
		RequestHttp.getJsonWithHeaders(this.getApplicationContext(), this, ConstantUrl.POINT_URL,
				headers, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						dismissDialog();
						try {
							int point = jsonObject.optInt("point");
							pointSurplusText.setText("剩余积分" + point);
							// Clears any retry click handler left by an earlier failed request.
							pointSurplusText.setOnClickListener(null);
						} catch (Exception e) {
							showToast("数据解析异常");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						if ((arg0.networkResponse != null)) {
							if (arg0.networkResponse.statusCode == 401) {
								Intent intent = new Intent(ShopPayActivity.this,
										UserSignInActivity.class);
								ShopPayActivity.this.startActivity(intent);
							} else {
								String errMsg = new String(
										arg0.networkResponse.data);
								try {
									JSONObject jsonObject = new JSONObject(errMsg);

									String msg = jsonObject.getString("msg");
									showToast(msg, 2000);
								} catch (JSONException e) {
									showToast("数据解析异常");
									e.printStackTrace();
								}
							}
						} else {
							showToast("网络异常,无法获取积分");
							// Turns the balance text into a retry button that calls loadPoints
							// again.
							pointSurplusText.setText("获取积分失败,点击重新获取");
							pointSurplusText.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									loadPoints();
								}
							});
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExchange:
			// An empty payType marks a points exchange in createOrder.
			this.createOrder("");
			break;
		case R.id.pay_user_info:
			Intent intent = new Intent(this, UserAddressListActivity.class);
			// Opens the address list. A chosen address comes back through the DefultAddresAction
			// event, not through a result handled here.
			this.startActivityForResult(intent, 100);
			break;
		case R.id.btnAdd:
			// an emptied quantity field counts as 0
			String aText = this.numberEdit.getText().toString();
			int aNumber = TextUtils.isEmpty(aText) ? 0 : Integer.parseInt(aText);
			this.updatePrice(aNumber + 1);
			break;
		case R.id.btnMinus:
			String text = this.numberEdit.getText().toString();
			int number = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
			// The quantity never drops below 1: with "1" in the field, 1 - 1 = 0 fails the check
			// and 1 is kept.
			this.updatePrice(number - 1 >= 1 ? number - 1 : 1);
			break;
		case R.id.btnBuy:
			// address is filled only by fillAddress or an address event, so the order is not sent
			// until an address has been shown.
			if (TextUtils.isEmpty(this.address)) {
				this.showToast("请完成收货求地址");
				return;
			}
			this.createOrder("alipay");
			break;
		}
	}

	/**
	 * Recomputes the total for aNumber items and writes aNumber back into the field. For price
	 * "12.5", point "10" and 3 items, str is "共计 {37.5 元+ 30积分}". The braces mark the part given
	 * the red color resource, while the rest gets gray9.
	 */
	private void updatePrice(int aNumber) {
		float aPrice = Float.parseFloat(this.price);
		int aPoint = Integer.parseInt(this.point);
		String str = "";
		if (aPoint > 0) {
			str += "共计 {" + priceFormat.format(aPrice * aNumber) + " 元"
					+ "+ " + priceFormat.format(aPoint * aNumber) + "积分}";
		} else {
			str += "共计 {" + priceFormat.format(aPrice * aNumber) + "元}";
		}
		int cRed = getResources().getColor(R.color.textColorRed);
		int cGray = getResources().getColor(R.color.gray9);
		CharSequence phrase = ColorPhrase.from(str).withSeparator("{}").innerColor(cRed).outerColor(cGray).format();
		this.totalCostText.setText(phrase);
		this.numberEdit.setText("" + aNumber);
	}

	/**
	 * Posts the order with the token header. A points exchange always sends num "1", while a cash
	 * order sends the current quantity text. Both send addressId, which is null until fillAddress
	 * has run.
	 */
	private void createOrder(final String payType) {
		showDialog("正在生成订单...");
		HashMap<String, String> headers = new HashMap<String, String>(1);

		headers.put("token", DiskUser.getString(this, "token"));
		HashMap<String, String> params = new HashMap<String, String>();
		if ("".equals(payType)) {
			params.put("num", "1");
			params.put("addressId", this.addressId);
		} else {
			params.put("num", this.numberEdit.getText().toString());
			params.put("addressId", this.addressId);
		}

		params.put("productId", this.productId);
		params.put("payType", payType);

		RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.PLACE_ORDER_URL, headers,
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						dismissDialog();
						try {
							// In the points flow the order is complete at this point: the server
							// message is shown, the order list opens and this screen closes.
							if ("".equals(payType)) {
								JSONObject json = jsonObject
										.optJSONObject("result");
								String msg = json.optString("msg");
								showToast(msg, 2000);
								Intent intent = new Intent(
										ShopPayActivity.this,
										UserOrderListActivity.class);
								ShopPayActivity.this.startActivity(intent);
								finish();
							} else {
								// The quantity is read again from the field here, so this is its
								// value when the reply arrives.
								onPayResponse(ShopPayActivity.this.productId,
										numberEdit.getText().toString(),
										payType, jsonObject);
							}
						} catch (Exception e) {
							showToast("数据解析异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
						if ((arg0.networkResponse == null)) {
							showToast("网络异常");
						} else if (arg0.networkResponse.statusCode == 401) {
							Intent intent = new Intent(ShopPayActivity.this,
									UserSignInActivity.class);
							ShopPayActivity.this.startActivity(intent);
						} else {
							String errMsg = new String(
									arg0.networkResponse.data);
							try {
								JSONObject jsonObject = new JSONObject(errMsg);

								String msg = jsonObject.getString("msg");
								showToast(msg, 2000);
							} catch (JSONException e) {
								showToast("数据解析异常");
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * paymoney is in cents, e.g. "1250" gives 12.5. Payment starts only for a positive amount, so
	 * a zero-cost order leaves the screen open with no further step.
	 */
	final void onPayResponse(final String productId, final String num,
			final String payType, final JSONObject jsonObject) {

		if ("alipay".equals(payType)) {
			double money = Double.parseDouble(jsonObject
					.optString("paymoney")) / 100;
			if (money > 0) {
				this.startAlipay(jsonObject);
			}
		} else if ("wxpay".equals(payType)) {

		}

	}

	public void startAlipay(JSONObject data) {
		// The partner, signing key and seller all come from the order reply. If any is empty, a
		// dialog is shown and closes the activity when confirmed.
		if (TextUtils.isEmpty(data.optString("partnerId"))
				|| TextUtils.isEmpty(data.optString("partnerIdKey"))
				|| TextUtils.isEmpty(data.optString("seller"))) {
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
								    finish();
								}
							}).show();
			return;
		}
		
		// The title is used for both subject and body. The amount is cents divided by 100 as a
		// Java double string, so "1250" gives "12.5" and "100" gives "1.0".
		String orderInfo = buildPayInfo(data.optString("title"),
				data.optString("title"),
				Double.parseDouble(data.optString("paymoney")) / 100 + "", data);
		String sign = this.signPayInfo(orderInfo, data);
		try {
			// The signature is URL-encoded before being quoted into the request. If the encoding
			// fails, the unencoded signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
				+ getSignType();

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
		// result string is sent back to handler, which runs on the thread that created the
		// activity.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopPayActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:
				// Only the result status is checked. "9000" opens the order list without closing
				// this screen, "8000" shows a pending notice, and any other status is reported as
				// failed.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ShopPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShopPayActivity.this,
							UserOrderListActivity.class);
					ShopPayActivity.this.startActivity(intent);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ShopPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(ShopPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MSG_CHECK_RESULT: {
				Toast.makeText(ShopPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	public void showPayVersion() {
		PayTask payVersion = new PayTask(this);
		Toast.makeText(this, payVersion.getVersion(), Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * Builds the request as key="value" pairs joined by "&". The partner, seller and order id come
	 * from the server reply, and the rest are fixed values. Signing covers this exact string, so
	 * the sign pair must be added after it, not placed inside it.
	 */
	public String buildPayInfo(String title, String body, String price,
			JSONObject data) {
		String orderInfo = "partner=" + "\"" + data.optString("partnerId")
				+ "\"";

		orderInfo += "&seller_id=" + "\"" + data.optString("seller") + "\"";

		orderInfo += "&out_trade_no=" + "\"" + data.optString("orderId") + "\"";

		orderInfo += "&subject=" + "\"" + title + "\"";

		orderInfo += "&body=" + "\"" + body + "\"";

		orderInfo += "&total_fee=" + "\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + "http://shop.example/alipay/notify_url"
				+ "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	public String signPayInfo(String orderInfo, JSONObject data) {
		// Signs with the partnerIdKey value from the order reply. startAlipay checks that this
		// value is present.
		String sign = SignUtils.sign(orderInfo, data.optString("partnerIdKey"));
		return sign;
	}

	public String getSignType() {
		// Appended after the sign pair. It must name the algorithm that SignUtils.sign used.
		return "sign_type=\"RSA\"";
	}
}
