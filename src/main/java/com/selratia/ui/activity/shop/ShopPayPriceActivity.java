/*
 * Confirms and pays for one shop item. Product id, title, unit price and points come from the
 * launching intent, and the user's default delivery address is fetched from the server. Plus and
 * minus buttons change the quantity and refresh a coloured total. Buying posts the order, and for
 * Alipay the response is signed and paid on a worker thread whose result returns through the
 * handler. EventBus is registered from onCreate to onDestroy, and login or address-change events
 * reload the address, which keeps the address text and addressId that the order uses current.
 */
package com.selratia.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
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
import com.selratia.data.entity.AbsShop;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.utils.MaterialDialogsHelp;
import com.selratia.ui.view.ShapeSimlpView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

import android.support.annotation.NonNull;

public class ShopPayPriceActivity extends BaseTopBarDelayActivity implements
		View.OnClickListener {
	/**
	 * The two message codes the handler switches on: a raw payment result string, or a text to
	 * show as a toast.
	 */
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;
	/**
	 * Groups thousands and keeps up to two decimals, e.g. 1234.5 formats as "1,234.5" and 2.0 as
	 * "2".
	 */
	private static DecimalFormat priceFormat = new DecimalFormat("###,###.##");

	private TextView titleText;
	private TextView costText;
	private TextView totalCostText;
	private ShapeSimlpView addButton;
	EditText quantityEdit;
	private ShapeSimlpView minusButton;

	private RelativeLayout userInfoLayout;
	private TextView userNameText;
	private TextView userAddressText;

	private RelativeLayout alipayLayout;

	private ShapeTextView buyButton;
	private String title;
	private String price;
	private String point;
	private String type;
	String productId;
	private String address;
	/**
	 * Sent as the order's addressId until fillAddress replaces it with the server's id.
	 */
	private String addressId = "0";

	/**
	 * Created on the thread that builds the activity, so messages sent from the payment thread are
	 * handled there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ShopPayPriceActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Success only opens the order list; this screen stays in the back stack.
					Intent intent = new Intent(ShopPayPriceActivity.this,
							UserOrderListActivity.class);
					startActivity(intent);
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ShopPayPriceActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值按支付失败处理
						Toast.makeText(ShopPayPriceActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case MSG_CHECK_RESULT: {
				Toast.makeText(ShopPayPriceActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void initView() {
		// The launcher must pass a bundle under "EXTRA_DATA", and PRICE and POINT must parse as a
		// float and an int because refreshPrice parses them.
		Bundle bundle = getIntent().getBundleExtra("EXTRA_DATA");
		productId = bundle.getString("ID");
		type = bundle.getString("TYPE");
		title = bundle.getString("TITLE");
		price = bundle.getString("PRICE");
		point = bundle.getString("POINT");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_shop_pay);
		setCenterTitle("确认订单");
	}

	@Override
	protected void onContentSet() {
		RelativeLayout payContainer = (RelativeLayout) findViewById(R.id.pay_container);
		// With attach set to true the returned view is the container itself, so bindViews finds
		// the inflated children through it.
		View viewContent = getLayoutInflater().inflate(
				R.layout.activity_shop_pay_price, payContainer, true);
		bindViews(viewContent);
		requestAddress();
	}

	/**
	 * EventBus picks this overload for String events; a login means a new token, so the default
	 * address is read again.
	 */
	public void onEvent(String event) {
		if ("com.selratia.event.Login".equals(event)) {
			if (AbsShop.TYPE_SHOP_POINT.equals(type)) {
				requestAddress();
			} else {
				requestAddress();
			}
		}
	}

	/**
	 * 绑定布局文件
	 * 
	 * @param view
	 */
	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(R.id.txt_pay_title);
		costText = (TextView) view.findViewById(R.id.txt_cost);
		totalCostText = (TextView) view.findViewById(R.id.all_cost);
		addButton = (ShapeSimlpView) view.findViewById(R.id.btnAdd);
		quantityEdit = (EditText) view.findViewById(R.id.editTextNum);
		minusButton = (ShapeSimlpView) view.findViewById(R.id.btnMinus);

		userInfoLayout = (RelativeLayout) view.findViewById(R.id.pay_user_info);
		userNameText = (TextView) view.findViewById(R.id.pay_user_name);
		userAddressText = (TextView) view.findViewById(R.id.pay_user_addres);
		alipayLayout = (RelativeLayout) view.findViewById(R.id.pay_alipay);

		buyButton = (ShapeTextView) view.findViewById(R.id.btnBuy);

		userInfoLayout.setOnClickListener(this);

		addButton.setSapeType(0);
		minusButton.setSapeType(1);
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		titleText.setText(title);
		costText.setText(price + "元 + " + point + "积分");
		// Starts at one item; refreshPrice also writes the quantity into the edit box.
		refreshPrice(1);
	}

	/**
	 * Shows the picked address at once; the null check ignores events that arrive before bindViews
	 * has run.
	 */
	public void onEvent(DefultAddresAction event) {
		if (userNameText != null && userAddressText != null) {
			userNameText.setText("收货人:" + event.name + " " + event.phone);
			address = event.addre;
			userAddressText.setText("收获地址:" + event.addre);
			// 选中的地址已设为默认，重新读取以取得它的 id
			requestAddress();
		}
	}

	/**
	 * Missing keys give empty strings through optString, so a partial address still fills the
	 * views.
	 */
	private void fillAddress(JSONObject address) {
		String name = address.optString("name");
		String phone = address.optString("phone");
		String province = address.optString("province");
		String city = address.optString("city");
		String region = address.optString("region");
		String sub = address.optString("address");
		addressId = address.optString("id");

		userNameText.setText("收货人:" + name + " " + phone);
		// Parts are joined with single spaces, e.g. "P C R 5 Main St". This field being non-empty
		// is what lets the buy button submit.
		this.address = province + " " + city + " " + region + " " + sub;
		userAddressText.setText("收获地址:" + this.address);

	}

	/**
	 * Asks the server for the default address with the stored token as a header; an absent
	 * "address" object means the user has none.
	 */
	private void requestAddress() {
		showDialog("获取地址");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", DiskUser.getString(this, "token"));
		String url = ConstantUrl.ADDRESS_DETAIL_URL + "?default=1";
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, url, headers,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						try {
							JSONObject dataJson = response
									.optJSONObject("address");
							if (dataJson != null) {
								fillAddress(dataJson);
							} else {
								// The confirm button opens the address list with request code 100
								// so the user can add one.
								MaterialDialogsHelp
										.showMessageWithCallback(ShopPayPriceActivity.this,
												"您还没有收获地址\n请添加收获地址!",
												R.string.dialog_positive_text,
												0,
												new MaterialDialog.SingleButtonCallback() {

													@Override
													public void onClick(
															@NonNull MaterialDialog dialog,
															@NonNull DialogAction which) {
														Intent intent = new Intent(
																ShopPayPriceActivity.this,
																UserAddressListActivity.class);
														startActivityForResult(
																intent, 100);
													}
												});
							}
						} catch (Exception e) {
							MaterialDialogsHelp.showMessage(ShopPayPriceActivity.this,
									R.string.error_parser_json,
									R.string.dialog_positive_text, 0);
						}
					}
				}, new BaseErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The progress dialog is closed before the base error handling runs, so it
						// never stays up after a failed request.
						dismissDialog();
						super.onErrorResponse(error);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMinus:
			// 数量框被清空时按 0 件计
			String minText = quantityEdit.getText().toString();
			// An empty box counts as 0 and the result is held at no less than 1: "3" gives 2, "1"
			// gives 1, "" gives 1.
			int min = TextUtils.isEmpty(minText) ? 0 : Integer.parseInt(minText);
			refreshPrice(min - 1 >= 1 ? min - 1 : 1);
			break;
		case R.id.btnAdd:
			String addText = quantityEdit.getText().toString();
			// An empty box counts as 0, so "" gives 1 and "4" gives 5; there is no upper limit.
			refreshPrice((TextUtils.isEmpty(addText) ? 0 : Integer.parseInt(addText)) + 1);
			break;
		case R.id.btnBuy:
			// The address is empty until either fillAddress or an address event has set it.
			if (TextUtils.isEmpty(address)) {
				MaterialDialogsHelp.showMessageWithCallback(this, "请完成收货求地址!",
						R.string.dialog_positive_text, 0,
						new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog,
									@NonNull DialogAction which) {
								Intent intent = new Intent(
										ShopPayPriceActivity.this,
										UserAddressListActivity.class);
								startActivityForResult(intent, 100);
							}
						});
			} else {
				// Only the Alipay payment type is submitted from this screen.
				submitOrder("alipay");
			}
			break;
		case R.id.pay_user_info: {
			Intent intent = new Intent(this, UserAddressListActivity.class);
			startActivityForResult(intent, 100);
		}
			break;
		}
	}

	private void refreshPrice(int quantity) {
		// The braces mark the part ColorPhrase paints red, and the rest is gray. For price "12.5",
		// point "10" and quantity 3 the text is "共计 {37.5 元+ 30积分}"; with point 0 it is "共计
		// {37.5元}".
		float price = Float.parseFloat(this.price);
		int point = Integer.parseInt(this.point);
		String template = point > 0 ? "共计 {"
				+ priceFormat.format(price * quantity) + " 元+ "
				+ priceFormat.format(point * quantity) + "积分}" : "共计 {"
				+ priceFormat.format(price * quantity) + "元}";

		int red = getResources().getColor(R.color.textColorRed);

		int gray = getResources().getColor(R.color.gray9);

		CharSequence charSequence = ColorPhrase.from((CharSequence) template)
				.withSeparator("{}").innerColor(red).outerColor(gray).format();

		totalCostText.setText(charSequence);
		// Writing the quantity back shows the clamped value, and submitOrder later reads the item
		// count from this box.
		quantityEdit.setText(quantity + "");
	}

	private void submitOrder(final String pt) {
		showDialog("正在生成订单...");
		HashMap<String, String> headers = new HashMap<String, String>(1);
		headers.put("token", DiskUser.getString(this, "token"));
		HashMap<String, String> params = new HashMap<String, String>();
		// The item count is sent as the box's text, the same value the plus and minus buttons
		// keep.
		params.put("num", quantityEdit.getText().toString());
		params.put("addressId", this.addressId);
		params.put("productId", this.productId);
		params.put("payType", pt);

		String url = ConstantUrl.PLACE_ORDER_URL;
		RequestHttp.postJson(getApplicationContext(), this, url,
				headers, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						try {
							// Any exception here, including an unparsable paymoney, is turned into
							// the JSON parse error dialog.
							handleOrderResponse(productId, quantityEdit
									.getText().toString(), pt, response);
						} catch (Exception e) {
							MaterialDialogsHelp.showMessage(ShopPayPriceActivity.this,
									R.string.error_parser_json,
									R.string.dialog_positive_text, 0);
						}
					}
				}, new BaseErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						super.onErrorResponse(error);
					}

				});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * paymoney is divided by 100 before the check, e.g. "2550" becomes 25.5; Alipay starts only
	 * for a positive amount, so a zero amount ends without a payment.
	 */
	final void handleOrderResponse(String productId, String num, String pt,
			JSONObject response) {
		if ("alipay".equals(pt)) {
			String paymoney = response.optString("paymoney");
			double pay = Double.parseDouble(paymoney) / 100d;
			if (pay > 0) {
				startAlipay(response);
			}
		} else if ("wxpay".equals(pt)) {

		}
	}

	/**
	 * 支付
	 * 
	 * @param jsonObj
	 *            下单接口返回的数据
	 */
	public void startAlipay(final JSONObject jsonObj) {
		// The partner id, signing key and seller all come from the order response; if any is empty
		// a warning dialog is shown whose button closes this screen.
		if (!TextUtils.isEmpty(jsonObj.optString("partnerId"))
				&& !TextUtils.isEmpty(jsonObj.optString("partnerIdKey"))
				&& !TextUtils.isEmpty(jsonObj.optString("seller"))) {
			// 生成订单信息及签名
			String orderInfo = getOrderInfo(jsonObj.optString("title"),
					jsonObj.optString("title"), ""
							+ (Double.parseDouble(jsonObj.optString("paymoney")) / 100d),
					jsonObj);
			// The signature covers exactly the orderInfo string, so the sign and sign_type pairs
			// are appended afterwards rather than placed inside it.
			String orign = getSign(orderInfo, jsonObj);
			String sign = orign;
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			// PayTask.pay blocks until the user finishes paying, so it runs on its own thread and
			// the result goes to the handler as MSG_PAY_RESULT.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(ShopPayPriceActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = MSG_PAY_RESULT;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			// 在新线程中发起支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			MaterialDialogsHelp.showTitledMessageWithCallback(this, "警告", "需要配置PARTNER | RSA_PRIVATE| SELLER",
					R.string.dialog_positive_text, 0,
					new MaterialDialog.SingleButtonCallback() {

						@Override
						public void onClick(@NonNull MaterialDialog dialog,
								@NonNull DialogAction which) {
							finish();
						}
					});
		}
	}

	/**
	 * get the sdk version
	 */
	public void showSdkVersion() {
		// Shows the Alipay SDK version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info.
	 * 
	 */
	public String getOrderInfo(String subject, String body, String totalFee,
			JSONObject jsonObject) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\""
				+ jsonObject.optString("partnerId") + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + jsonObject.optString("seller")
				+ "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\""
				+ jsonObject.optString("orderId") + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + totalFee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""
				+ "http://api.shop.example/alipay/notify_url" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The result is key="value" pairs joined by "&" in a fixed order; totalFee arrives already
		// in yuan, e.g. "25.5".
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String getSign(String content, JSONObject jsonOjb) {
		// The order response's partnerIdKey is the key handed to SignUtils.
		return SignUtils.sign(content, jsonOjb.optString("partnerIdKey"));
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Added as the last pair of payInfo, after the URL-encoded signature.
		return "sign_type=\"RSA\"";
	}
}
