/*
 * Confirms an exchange of points for a shop product. initView reads the product's id, type, title
 * and point cost from the launching intent. onContentSet inflates the points layout, binds its
 * views and then starts two independent loads: the user's remaining points and the default
 * delivery address. The exchange button posts an order with the current addressId and then moves
 * to the order list. EventBus events refresh the address after one is picked and reload both
 * values after login. An Alipay path builds a quoted key=value order string, signs it, runs
 * PayTask on a worker thread and hands the result to a main-thread Handler.
 */
package com.selratia.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.utils.PayResult;
import com.app.utils.SignUtils;
import com.selratia.R;
import com.selratia.data.entity.AbsShop;
import com.selratia.event.DefultAddresAction;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Desc    : 积分兑换
 */
public class ShopPayPointActivity extends BaseTopBarDelayActivity implements View.OnClickListener {
    /**
     * messageHandler switches on these codes: MSG_PAY_RESULT carries the raw PayTask result
     * string, and for MSG_CHECK_RESULT the obj is shown as it is in a toast.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;
    TextView surplusPointText;
    private TextView payTitleText, pointText, costPointText, nameText, addressText, exchangeButton;
    private String productId, goodsType, goodsTitle, goodsPoint;
    /**
     * placeOrder sends this value as it stands, so it stays "0" until fillAddress replaces it with
     * the server's id; an empty string results if the address JSON has no "id".
     */
    private String addressId = "0";
    /**
     * Holds either the four joined parts from fillAddress or the event's raw address text from
     * onEvent.
     */
    private String fullAddress;

    @Override
    protected void initView() {
        super.initView();
        // The intent must carry a bundle under "EXTRA_DATA"; without it getBundleExtra returns
        // null and the next line throws. bindViews reads these fields, so they have to be set
        // before onContentSet runs.
        Bundle bundle = getIntent().getBundleExtra("EXTRA_DATA");
        productId = bundle.getString("ID");
        goodsType = bundle.getString("TYPE");
        goodsTitle = bundle.getString("TITLE");
        // The point cost stays a string and is only joined into labels, never parsed.
        goodsPoint = bundle.getString("POINT");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before onContentSet
        // has bound any views.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_shop_pay);
        setCenterTitle("确认订单");
    }


    @Override
    protected void onContentSet() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.pay_container);
        // With attachToRoot true, inflate returns the container itself, so bindViews searches the
        // whole container, which now holds the points layout.
        View po = getLayoutInflater().inflate(R.layout.activity_shop_pay_point, layout, true);
        bindViews(po);
        loadPoint();
        loadAddress();
    }

    public void onEvent(DefultAddresAction event) {
        // An address event that arrives before bindViews has run is dropped, because the labels it
        // would fill are still null.
        if (null == nameText || null == addressText) return;
        String name = "收货人:" + event.name + " " + event.phone;
        nameText.setText(name);
        // Unlike fillAddress, this takes the event's address text as-is and leaves addressId
        // unchanged; only the loadAddress call below updates the id.
        fullAddress = event.addre;
        addressText.setText("收获地址:" + event.addre);
        // 选中的地址已设为默认，重新读取以取得它的 id
        loadAddress();
    }

    public void onEvent(String event) {
        // Only this login string triggers a reload, and only for point-shop goods; every other
        // String event is ignored.
        if ("com.selratia.event.Login".equals(event) && AbsShop.TYPE_SHOP_POINT.equals(goodsType)) {
            loadPoint();
            loadAddress();
        }
    }

    private void bindViews(View barView) {
        payTitleText = (TextView) barView.findViewById(R.id.txt_pay_title);
        pointText = (TextView) barView.findViewById(R.id.txt_pay_point);
        costPointText = (TextView) barView.findViewById(R.id.txt_cost_point);
        surplusPointText = (TextView) barView.findViewById(R.id.txt_point_surplus);


        RelativeLayout infoView = (RelativeLayout) barView.findViewById(R.id.pay_user_info);
        nameText = (TextView) barView.findViewById(R.id.pay_user_name);
        addressText = (TextView) barView.findViewById(R.id.pay_user_addres);
        exchangeButton = (TextView) barView.findViewById(R.id.btnExchange);

        // For example, goodsPoint "500" shows "500积分" here and "-500积分" as the cost.
        payTitleText.setText(goodsTitle);
        pointText.setText(goodsPoint + "积分");
        costPointText.setText("-" + goodsPoint + "积分");

        // Both the address block and the exchange button are handled by this activity's onClick.
        infoView.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
    }

    /**
     * 获取积分 my/point.json
     */
    final void loadPoint() {
        showDialog("获取积分");

        HashMap<String, String> params = new HashMap<String, String>();
        // The token goes into the params map with null headers, while placeOrder sends it as a
        // header.
        params.put("token", DiskUser.getString(this, "token"));

        RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
                ConstantUrl.POINT_URL, params,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        try {
                            // optInt yields 0 for a missing or non-numeric field, so such a reply
                            // shows "剩余积分0" instead of reaching the catch.
                            int point = response.optInt("point");
                            String text = "剩余积分" + point;
                            surplusPointText.setText(text);
                            // Clears any retry listener a previous failed load left on this label.
                            surplusPointText.setOnClickListener(null);
                        } catch (Exception e) {
                            MaterialDialogsHelp.showMessage(ShopPayPointActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                        }
                    }
                },

                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                        String text = "积分获取失败,点击重试";
                        surplusPointText.setText(text);
                        // After a failure the label becomes a retry button; each tap runs
                        // loadPoint again, whose next result either clears or replaces this
                        // listener.
                        surplusPointText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPoint();
                            }
                        });
                    }
                });
    }

    /**
     * 获取默认地址
     */
    private void loadAddress() {
        showDialog("获取地址");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", DiskUser.getString(this, "token"));

        // The default filter rides in the URL, while the token goes through the params map.
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
                ConstantUrl.ADDRESS_DETAIL_URL + "?default=1", params,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        try {
                            JSONObject addressObj = response.optJSONObject("address");
                            // A reply without an "address" object means no saved address;
                            // addressId keeps its previous value, and the dialog's button opens
                            // the address list.
                            if (addressObj != null) {
                                fillAddress(addressObj);
                            } else {
                                MaterialDialogsHelp.showMessageWithCallback(ShopPayPointActivity.this, "您还没有收获地址\n请添加收获地址!", R.string.dialog_positive_text, 0, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        int requestCode = 100;
                                        Intent intent = new Intent(ShopPayPointActivity.this, UserAddressListActivity.class);
                                        // Request code 100 matches the one onClick uses; the
                                        // picked address reaches this screen through
                                        // onEvent(DefultAddresAction).
                                        startActivityForResult(intent, requestCode);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            MaterialDialogsHelp.showMessage(ShopPayPointActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                        }
                    }
                },
                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                    }
                });
    }


    /**
     * 填充默认地址
     *
     * @param address 地址信息
     */
    private void fillAddress(JSONObject address) {
        String name = address.optString("name");
        String phone = address.optString("phone");
        String province = address.optString("province");
        String city = address.optString("city");
        String region = address.optString("region");
        String detail = address.optString("address");
        addressId = address.optString("id");
        String nameText = "收货人:" +
                name +
                " " +
                phone;
        this.nameText.setText(nameText);

        // For example "浙江", "杭州", "西湖区" and "文三路1号" become "浙江 杭州 西湖区 文三路1号"; a missing part
        // becomes an empty string, which leaves two spaces side by side.
        fullAddress = province + " " + city + " " + region + " " + detail;
        String addressText = "收获地址:" + fullAddress;
        this.addressText.setText(addressText);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExchange:
                // The exchange button starts the order request with whatever addressId holds at
                // that moment.
                placeOrder();
                break;
            case R.id.pay_user_info:
                Intent intent = new Intent(this, UserAddressListActivity.class);
                int requestCode = 100;
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 生成订单
     */
    private void placeOrder() {
        showDialog("正在生成订单...");

        // The token travels as a request header here, not in the body params.
        HashMap<String, String> headers = new HashMap<String, String>(1);
        headers.put("token", DiskUser.getString(this, "token"));
        HashMap<String, String> params = new HashMap<String, String>();
        // Every order is for exactly one unit of productId, delivered to the current addressId.
        params.put("num", "1");
        params.put("addressId", addressId);
        params.put("productId", productId);
        params.put("payType", "");

        RequestHttp.postJson(getApplicationContext(), this,
                ConstantUrl.PLACE_ORDER_URL, headers,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        try {
                            // If "result" is missing, optJSONObject returns null and the next line
                            // throws; the catch then shows the parse-error dialog and the screen
                            // stays open.
                            JSONObject result = response.optJSONObject("result");
                            String msg = result.optString("msg");
                            Intent intent = new Intent(ShopPayPointActivity.this, UserOrderListActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so Back from the order list does not
                            // return to the exchange form.
                            finish();
                        } catch (Exception e) {
                            MaterialDialogsHelp.showMessage(ShopPayPointActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                        }
                    }
                },

                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no event reaches a screen being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * 支付方式
     *
     * @param body    支付内容说明
     * @param subject 支付内容
     * @param payType 支付方式 微信: wxpay 支付宝: alipay
     * @param jo      订单信息
     */
    private void handlePayType(String body, String subject, String payType, JSONObject jo) {
        // The amount is read as hundredths: "1250" becomes 12.5. Only a positive result starts
        // Alipay, so zero returns without paying. An empty or non-numeric paymoney makes
        // parseDouble throw.
        String payMoney = jo.optString("paymoney");
        if ("alipay".equals(payType)) {
            Double money = Double.parseDouble(payMoney);
            money = money / 100;
            if (money > 0) {
                startAlipay(jo);
            }
        } else if ("wxpay".equals(payType)) {
        }
    }

    /**
     * 开始支付宝付款
     *
     * @param jo 订单信息
     */
    public void startAlipay(JSONObject jo) {
        // All three credential fields must be present; if any is missing, a warning dialog appears
        // and its button closes the activity.
        if (TextUtils.isEmpty(jo.optString("partnerId")) || TextUtils.isEmpty(jo.optString("partnerIdKey")) || TextUtils.isEmpty(jo.optString("seller"))) {
            MaterialDialogsHelp.showTitledMessageWithCallback(this, "警告", "需要配置PARTNER | RSA_PRIVATE| SELLER", R.string.dialog_positive_text, 0, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            return;
        }
        // The title is used as both subject and body, and the amount is divided by 100 as in
        // handlePayType, so paymoney "1250" becomes total_fee "12.5".
        String orderInfo = buildOrderInfo(jo.optString("title"), jo.optString("title"), "" + (Double.parseDouble(jo.optString("paymoney")) / 100), jo);

        String sign = signOrder(orderInfo, jo);
        try {
            /**
             * 对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ShopPayPointActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                // The result is posted to messageHandler, which runs on the main thread, so it can
                // show toasts and start activities.
                messageHandler.sendMessage(msg);
            }
        };

        // 在子线程中支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝结果处理
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows success and opens the order list without finishing this
                    // screen; "8000" only reports that the result is being confirmed; any other
                    // status, null included, shows failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ShopPayPointActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ShopPayPointActivity.this, UserOrderListActivity.class);
                        startActivity(intent);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ShopPayPointActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ShopPayPointActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case MSG_CHECK_RESULT: {
                    Toast.makeText(ShopPayPointActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 获取SDK版本号
     */
    public void showSdkVersion() {
        // Shows the Alipay SDK's version string in a short toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * 构造支付订单参数列表
     *
     * @param subject     商品名称
     * @param body        商品描述
     * @param totalFeeStr 支付金额
     * @return 支付订单参数信息
     */
    public String buildOrderInfo(String subject, String body, String totalFeeStr, JSONObject jo) {
        // Each value is wrapped in double quotes and the pairs are joined with &; for example
        // partnerId "P" and seller "S" start the string as partner="P"&seller_id="S".
        String orderInfo = "partner=" + "\"" + jo.optString("partnerId") + "\"";
        orderInfo += "&seller_id=" + "\"" + jo.optString("seller") + "\"";
        orderInfo += "&out_trade_no=" + "\"" + jo.optString("orderId") + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + totalFeeStr + "\"";
        //服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://mall-api.example/alipay/notify_url" + "\"";
        // The remaining keys are constants. signOrder signs this exact string in this order, so
        // any edit made after signing would no longer match the sign value.
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=" + "\"" + "m.alipay.com" + "\"";

        return orderInfo;
    }

    /**
     * 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String signOrder(String content, JSONObject jo) {
        // Signs with the partnerIdKey field of the same order JSON that startAlipay checked for
        // emptiness.
        return SignUtils.sign(content, jo.optString("partnerIdKey"));
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended last to payInfo, quoted in the same way as the order fields.
        return "sign_type=\"RSA\"";
    }

}
