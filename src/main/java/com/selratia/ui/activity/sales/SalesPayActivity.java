/*
 * Takes an event's details and unit price from the launching Intent, lets the user pick a ticket
 * count, and places an order on the server. Priced events then go through Alipay, while free ones
 * just show a confirmation. initView fills the fields, onContentSet binds the views and seeds the
 * count at one, and onClick drives the minus, add and buy actions. Buying calls createOrder, whose
 * server reply feeds handlePayResponse and then payWithAlipay. The signed order string is paid on
 * a worker thread, and the outcome comes back through handler to the main thread, where the toast
 * and navigation happen.
 */
package com.selratia.ui.activity.sales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.selratia.R;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.utils.DecimalFormatHelp;
import com.selratia.ui.utils.MaterialDialogsHelp;
import com.selratia.ui.view.ShapeSimlpView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class SalesPayActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    /**
     * 支付宝参数
     */
    private static final int MSG_PAY_RESULT = 1;     //支付结果
    private static final int MSG_CHECK_RESULT = 2;     //查询订单结果

    //订单基本信息
    String activityId;
    private String title;
    private String address;
    private String time;
    /**
     * Price in hundredths of the displayed unit: every display and the Alipay total divide it by
     * 100, and a value of zero or below sends the buy button down the free path.
     */
    double payMoney;
    /**
     * Only a positive value caps the count; the -1 default used when the extra is absent leaves
     * the add button unbounded.
     */
    private int limit;      //购买数量的限制
    private TextView titleView;
    private TextView costView;
    private TextView totalCostView;
    private TextView priceView;
    private ShapeSimlpView minusButton;
    private ShapeSimlpView addButton;
    private EditText numberEdit;

    //支付宝支付回复
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    // PayResult parses the raw string returned by PayTask.pay, and only its result
                    // status decides the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SalesPayActivity.this, "", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SalesPayActivity.this, UserOrderListActivity.class);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(SalesPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SalesPayActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Shows whatever object the sender attached, concatenated into the toast text.
                case MSG_CHECK_RESULT: {
                    Toast.makeText(SalesPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Reads the order context from the launching Intent; the numeric extras fall back to -1
        // when absent, which sends buy down the free path and removes the quantity cap.
        activityId = getIntent().getStringExtra("");
        title = getIntent().getStringExtra("TITLE");
        address = getIntent().getStringExtra("ADDRESS");
        time = getIntent().getStringExtra("TIME");
        payMoney = getIntent().getDoubleExtra("PAYMONEY", -1);
        limit = getIntent().getIntExtra("LIMIT", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pay);
        setCenterTitle("");
    }

    @Override
    protected void onContentSet() {
        titleView = (TextView) findViewById(R.id.txt_pay_title);
        costView = (TextView) findViewById(R.id.txt_cost);
        totalCostView = (TextView) findViewById(R.id.all_cost);
        priceView = (TextView) findViewById(R.id.txt_price);
        minusButton = (ShapeSimlpView) findViewById(R.id.btnMinus);
        addButton = (ShapeSimlpView) findViewById(R.id.btnAdd);
        numberEdit = (EditText) findViewById(R.id.editTextNum);
        findViewById(R.id.btnBuy).setOnClickListener(this);
        addButton.setSapeType(0);
        minusButton.setSapeType(1);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        // Seeds the quantity field at 1 and computes the matching total; the buttons below parse
        // this field, so it must hold a number before they are used.
        updateNumber(1);

        titleView.setText(title);

        costView.setText("" + this.time + "" + this.address);

        titleView.setText(title);

        // The unit price shown is payMoney / 100, so 2500 becomes 25.0 before DecimalFormatHelp
        // formats it.
        priceView.setText("" + DecimalFormatHelp.format(payMoney / 100) + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMinus:
                // The decrement is clamped at 1: with the field at 1, n is 0 and updateNumber(1)
                // keeps the count at 1.
                int n = Integer.parseInt(numberEdit.getText().toString()) - 1;
                updateNumber(n < 1 ? 1 : n);
                break;
            case R.id.btnAdd:
                int m = Integer.parseInt(numberEdit.getText().toString()) + 1;
                // With limit 5 and the field at 5, m is 6, so the dialog explains the limit and
                // break leaves the count at 5 without calling updateNumber.
                if (limit > 0 && m > limit) {//超出限量
                    MaterialDialogsHelp.showMessage(SalesPayActivity.this,
                            getResources().getString(R.string.sales_buy_limit, limit), R.string.dialog_positive_text, 0);
                    break;
                }
                updateNumber(m);
                break;
            case R.id.btnBuy:
                // The pay type sent to the server follows the unit price only, not the chosen
                // count.
                if (payMoney > 0) {
                    createOrder("alipay");
                } else {
                    createOrder("free");//免费票
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改数字
     */
    private void updateNumber(int n) {

        // The total is unit price times count: payMoney 2500 with n 3 gives 25.0 × 3 = 75.0 before
        // formatting.
        String value = "" + DecimalFormatHelp.format((payMoney / 100.00) * n) + "";
        int valueColor = getResources().getColor(R.color.textColorRed);
        int typeColor = getResources().getColor(R.color.gray9);
        // ColorPhrase is given "{}" as the separator, with the red colour for the inner text and
        // gray for the outer text.
        CharSequence phrase = ColorPhrase.from((CharSequence) value).withSeparator("{}").innerColor(valueColor).outerColor(typeColor).format();
        totalCostView.setText(phrase);
        // Writing the count back into the field keeps it as the single place the quantity lives;
        // onClick and createOrder both read it from here.
        numberEdit.setText("" + n);
    }

    /**
     * 生成订单
     */
    private void createOrder(final String payType) {
        // The progress dialog is dismissed in both the success and the error listener, so it
        // closes whichever way the request ends.
        showDialog("正在生成订单...");
        HashMap<String, String> headMaps = new HashMap<String, String>();
        // The stored login token goes in a header, while the quantity, activity id and pay type go
        // as request parameters.
        headMaps.put("token", DiskUser.getString(this, "token"));
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("num", numberEdit.getText().toString());
        param.put("activityId", activityId);
        param.put("payType", payType);
        RequestHttp.getJsonWithHeaders(
                getApplicationContext(), this,
                ConstantUrl.ACTIVITY_PLACE_ORDER_URL,
                headMaps, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleOrderResponse(jsonObject);
                    }

                    public void handleOrderResponse(JSONObject response) {
                        dismissDialog();
                        // Uses the same payMoney test as onClick, so a priced event reaches
                        // handlePayResponse with "alipay" and a free one gets the message dialog.
                        if (payMoney > 0) {
                            handlePayResponse(activityId, payType, response);
                        } else {
                            //免费
                            String msg = response.optJSONObject("result").optString("msg");
                            MaterialDialogsHelp.showMessageWithCallback(SalesPayActivity.this, msg, R.string.dialog_positive_text, 0, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            });
                            EventBus.getDefault().post("com.selratia.event.join");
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
     * Routes the created order by pay type; only "alipay" leads anywhere, passing the server
     * response on to payWithAlipay.
     */
    private void handlePayResponse(String orderId, String payType, JSONObject response) {
        //生成订单成功，调用支付
        if ("alipay".equals(payType)) {
            payWithAlipay(response);
        } else if ("wxpay".equals(payType)) {
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void payWithAlipay(JSONObject jsonObject) {

        // The partner id, signing key and seller all come from the server reply; if any is empty
        // the user sees a dialog whose button closes the screen, and no payment starts.
        if (TextUtils.isEmpty(jsonObject.optString("partnerId"))
                || TextUtils.isEmpty(jsonObject.optString("partnerIdKey"))
                || TextUtils.isEmpty(jsonObject.optString("seller"))) {
            new AlertDialog.Builder(this).setTitle("").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }
        // The title is used as both subject and body; paymoney is in hundredths like payMoney, so
        // "2500" becomes the total_fee string "25.0".
        String orderInfo = buildOrderInfo(jsonObject.optString("title"), jsonObject.optString("title"),
                "" + Double.parseDouble(jsonObject.optString("paymoney")) / 100.00, jsonObject);

        // The signature covers orderInfo exactly as built, so orderInfo must not change between
        // signing and assembling payInfo.
        String sign = signOrderInfo(orderInfo, jsonObject);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask.pay blocks until Alipay returns, which is why it runs on a separate thread; its
        // result reaches the UI only through the MSG_PAY_RESULT message sent to handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SalesPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void showSdkVersion() {
        // Shows the Alipay SDK version string in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String buildOrderInfo(String subject, String body, String price, JSONObject jsonObject) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + jsonObject.optString("partnerId") + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + jsonObject.optString("seller") + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + jsonObject.optString("orderId") + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://api.sales.example/alipay/notify_url" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each value is wrapped in double quotes and the pairs are joined with "&". partner,
        // seller_id and out_trade_no come from the response's partnerId, seller and orderId, and
        // the remaining values are fixed.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String signOrderInfo(String content, JSONObject jsonObject) {
        // Signs with the partnerIdKey supplied in the server reply.
        return SignUtils.sign(content, jsonObject.optString("partnerIdKey"));
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature, so it is not part of the signed content.
        return "sign_type=\"RSA\"";
    }

}
