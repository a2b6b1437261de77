/*
 * Shows the signed-in user's orders in a pull-to-refresh list that loads more pages as it scrolls,
 * and starts an Alipay payment when an order waiting for payment is tapped. A refresh or a login
 * event calls onViewsReady for the first page, while the adapter's load-more callback asks for the
 * page after pageNo; both responses go through showOrders, which keeps pageNo in step with the
 * server. Tapping a waiting order fetches the payment settings, builds and signs an order string,
 * and runs PayTask on a worker thread. The result comes back through handler on the main thread,
 * which reloads the list after a success.
 */
package com.selratia.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.app.utils.PayResult;
import com.app.utils.SignUtils;
import com.selratia.R;
import com.selratia.data.entity.ItemOrder;
import com.selratia.ui.holder.user.OrderHolder;
import com.selratia.ui.utils.DecimalFormatHelp;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserOrderListActivity extends BaseTopBarNetActivity implements BaseHeadFootAdapter.OnLoadMoreListener<ItemOrder> {

    PtrClassicFrameLayout ptrFrameLayout;

    RecyclerView recyclerView;

    BaseHeadFootAdapter<ItemOrder> mAdapter;
    /**
     * Last page number reported by the server; loadOrderList asks for pageNo + 1 and showOrders
     * overwrites it from each response.
     */
    int pageNo;

    @Override
    protected void onViewsReady() {
        // Loads the list with no pageNo parameter, so the server decides which page comes back;
        // showOrders clears the adapter when that page is 0. It is also the reload path after
        // login and after a successful payment.
        Response.Listener onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                showContent();
                ptrFrameLayout.refreshComplete();
                dismissDialog();
                showOrders(response);
                // Checked after showOrders so the empty message reflects the merged list, not the
                // raw response.
                if (mAdapter.getItems().size() == 0) {
                    showMessage(getContentContainer(), getString(R.string.user_empty_order));
                }
            }
        };

        BaseErrorListener onError = new BaseErrorListener() {

            @Override public void onErrorResponse(VolleyError e) {
                dismissDialog();
                // Guarded because ptrFrameLayout is only set once initPtrFrame has run.
                if (ptrFrameLayout != null) ptrFrameLayout.refreshComplete();
                super.onErrorResponse(e);
            }
        };

        HashMap<String, String> mapHeaders = new HashMap<String, String>(1);
        // Every request in this class sends the stored token as a header, never as a parameter.
        mapHeaders.put("token", DiskUser.getString(this, "token"));

        RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
                ConstantUrl.ORDER_LIST_URL, mapHeaders, null, onSuccess, onError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.user_order);
        // Paired with the unregister in onDestroy so onEvent stops receiving posts once the
        // activity is gone.
        EventBus.getDefault().register(this);
    }

    public void onEvent(String event) {
        // Re-running the first-page load after login refetches the list with the new token.
        if ("com.selratia.event.Login".equals(event)) {
            onViewsReady();
        }
    }

    @Override protected View createEmptyView() {
        // With attachToRoot true, inflate returns the container itself, so the two init calls
        // below find their views through the container.
        View view = getLayoutInflater().inflate(R.layout.common_ptr_recyclerview, getContentContainer(), true);
        initRecyclerView(view);
        initPtrFrame(view);
        return view;
    }

    private void initPtrFrame(View view) {
        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before the request so a late load-more response cannot be mistaken for the
                // current page.
                pageNo = 0;
                onViewsReady();
            }

            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Blocks pull-to-refresh while a load-more request is in flight, so the two
                // responses never race over pageNo and the adapter's items.
                if (mAdapter.loadState == BaseHeadFootAdapter.LoadState.LOADING) { return false; }
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }
        });
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(this);
        // Spacing of 10 between rows, in whatever unit DividerGridItemDecoration uses.
        itemDecoration.setDividerSize(10);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BaseHeadFootAdapter<ItemOrder>(R.layout.item_user_order, OrderHolder.class);
        // The footer is the last adapter position; the click handler and the load-more error path
        // both rely on that.
        mAdapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        mAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The last position while loadState is ERROR is the footer, not an order, so the
                // click is ignored rather than indexing past the items.
                if (position == mAdapter.getItemCount()-1 && mAdapter.loadState == BaseHeadFootAdapter.LoadState.ERROR) {
                    //加载更多出错时的底部项,此处不处理
                } else {
                    // Clicks during a refresh are dropped because the item list may be cleared and
                    // replaced under the tapped position.
                    if (!ptrFrameLayout.isRefreshing()) {
                        //开始点击跳转
                        ItemOrder order = mAdapter.getItems().get(position);
                        // Only "WAIT" orders go to payment; every other status opens the detail
                        // screen keyed by "ORDERID".
                        if ("WAIT".equals(order.status)) {
                            fetchPayConfig(order.title,order.payMoney,order.orderId);
                        } else {
                            Intent intent = new Intent(UserOrderListActivity.this, UserOrderDetailActivity.class);
                            intent.putExtra("ORDERID",mAdapter.getItems().get(position).orderId);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * The adapter's suggested page number is ignored; loadOrderList derives the next page from
     * pageNo instead.
     */
    @Override public void onLoadMore(int nextLoadingPageNo) {
        loadOrderList();
    }

    private void loadOrderList() {

        Response.Listener onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                showOrders(response);
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // Marks the footer as failed and redraws only that row; the click handler above
                // then ignores taps on it.
                mAdapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
            }
        };


        HashMap<String, String> mapHeaders = new HashMap<String, String>();
        mapHeaders.put("token", DiskUser.getString(this, "token"));
        HashMap<String, String> params = new HashMap<String, String>(1);
        // Example: after page 2 arrives pageNo is 2, so this requests "3".
        params.put("pageNo", "" + (pageNo + 1));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
                ConstantUrl.ORDER_LIST_URL, mapHeaders, params, onSuccess, onError);
    }

    private void showOrders(JSONObject response) {
        // optInt yields 0 for missing keys, so a response without "pageNo" is handled as the first
        // page and clears the list.
        int pageCount = response.optInt("pageCount");
        pageNo = response.optInt("pageNo");
        mAdapter.updatePage(pageCount, pageNo);

        List<ItemOrder> orders = null;
        try {
            orders = JSONParse.parseList(response.optString("list"), ItemOrder.class);
        } catch (JSONException e) {
        }
        // Page 0 replaces the list; any later page appends to what is shown.
        if (pageNo == 0) {
            mAdapter.clearItems();
        }
        mAdapter.addAll(orders);
    }

    @Override protected void onDestroy() { EventBus.getDefault().unregister(this); super.onDestroy(); }

    private void handlePayment(String subject, String body, String payType, JSONObject config) {
        if ("alipay".equals(payType)) {
            // "paymoney" is held in hundredths, so 1250 becomes 12.5; only the "alipay" type with
            // a positive amount reaches payByAlipay.
            double fee = Double.parseDouble(config.optString("paymoney")) / 100;
            if (fee > 0) {
                //支付宝支付
                payByAlipay(config);
            }

        } else if ("wxpay".equals(payType)) {

        }
    }

    private void fetchPayConfig(final String subject, final double paymoney, final String orderId) {
        // The dialog stays up until either listener dismisses it.
        showDialog(getString(R.string.user_order_detail));
        Response.Listener onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                if (response != null) {
                    // The three Alipay settings are kept in fields as well as copied into config;
                    // payByAlipay reads only the config copy.
                    alipayPartnerId = response.optString("alipayPartnerId");
                    alipayPrivateKey = response.optString("alipayPrivateKey");
                    alipaySeller = response.optString("alipaySeller");
                    JSONObject config = new JSONObject();
                    try {
                        config.put("title", subject);
                        // Stored unconverted; payByAlipay divides by 100 when it builds the price.
                        config.put("paymoney", paymoney);
                        config.put("partnerId", alipayPartnerId);
                        config.put("seller", alipaySeller);
                        config.put("orderId", orderId);
                        config.put("partnerIdKey", alipayPrivateKey);

                        payByAlipay(config);
                    } catch (org.json.JSONException err) {
                        // Raised only if building the config object fails; the payment is then not
                        // started.
                        MaterialDialogsHelp.showMessage(UserOrderListActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                    }
                }
            }
        };

        BaseErrorListener onError = new BaseErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                dismissDialog();
                super.onErrorResponse(e);
            }
        };

        HashMap<String, String> mapHeaders = new HashMap<String, String>(1);
        mapHeaders.put("token", DiskUser.getString(this, "token"));

        RequestHttp.getJsonWithHeaders(getApplicationContext(), this,
                ConstantUrl.PAY_CONFIG_URL, mapHeaders, null, onSuccess, onError);
    }

    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    /**
     * Filled by each pay-config response and overwritten by the next one.
     */
    String alipayPartnerId;
    String alipayPrivateKey;
    String alipaySeller;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // The branch showing the success toast also reloads the list so the paid
                    // order's new status appears; "8000" and all other codes only show a toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        Toast.makeText(UserOrderListActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        showDialog("重新获取订单");
                        onViewsReady();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(UserOrderListActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(UserOrderListActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case MSG_CHECK_RESULT: {
                    // Shows whatever object the message carries after the fixed prefix.
                    Toast.makeText(UserOrderListActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void payByAlipay(JSONObject config) {

        // Any of the three settings empty stops the payment; confirming the warning dialog closes
        // this activity.
        if (TextUtils.isEmpty(config.optString("partnerId")) || TextUtils.isEmpty(config.optString("partnerIdKey"))
                || TextUtils.isEmpty(config.optString("seller"))) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    UserOrderListActivity.this.finish();
                                }
                            }).show();
            return;
        }

        // The title is used as both subject and body. Example: paymoney 1999 gives 19.99, which
        // DecimalFormatHelp.format turns into the total_fee text.
        String orderInfo = buildOrderInfo(config.optString("title"), config.optString("title"),
                DecimalFormatHelp.format(config.optDouble("paymoney") / 100), config);

        // The signature is computed over the exact orderInfo string, so orderInfo must not change
        // after this point.
        String sign = signOrderInfo(orderInfo, config);
        try {
            // URL-encoded because the signature is embedded in the query-style payInfo string;
            // UTF-8 is always supported, so the catch does not run in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // payInfo is orderInfo, then the quoted sign, then the sign_type pair from getSignType.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(UserOrderListActivity.this);
                // 调用支付接口，获取支付结果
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

    public void showPayVersion() {
        // Creates a PayTask only to read the SDK version and show it in a toast.
        Toast.makeText(this, new PayTask(this).getVersion(), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String buildOrderInfo(String subject, String body, String price, JSONObject config) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + config.optString("partnerId") + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + config.optString("seller") + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + config.optString("orderId") + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"http://api.store.example/alipay/notify_url\"";

        // 服务接口名称
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型
        orderInfo += "&payment_type=\"1\"";

        // 参数编码
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付完成后跳转页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each pair is key="value" joined by &, with values inserted as-is between double quotes;
        // subject and body come from the caller and the rest from config.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String signOrderInfo(String content, JSONObject config) {
        // Signs with the private key that fetchPayConfig placed under "partnerIdKey".
        return SignUtils.sign(content, config.optString("partnerIdKey"));

    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the sign pair in payByAlipay, as the last pair of payInfo.
        return "sign_type=\"RSA\"";
    }

}
