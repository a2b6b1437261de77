/*
 * Shows one order's details. The order id comes from the launching intent. A GET request with the
 * stored token fetches the order, its "order" field is parsed into an OrderDetail, and the result
 * is bound to text views. The exchange code is displayed in groups of four characters, and a
 * QrCodeTask renders it as a QR image. bindViews sets qrSize and qrcodeView, which the task later
 * reads, so views must be bound before any response is handled.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.app.BaseNetActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DipPxUtil;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.app.utils.TimeUtil;
import com.selratia.R;
import com.selratia.data.entity.OrderDetail;
import com.selratia.ui.utils.DecimalFormatHelp;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 查看订单详情
 */
public class UserOrderDetailActivity extends BaseTopBarNetActivity {

    private String orderId;
    private TextView titleView, addressView, timeView, numView, payView, codeView;
    private ImageView statusView;
    /**
     * Side length in pixels of the square QR image. It is package-visible so that QrCodeTask can
     * use it.
     */
    int qrSize;
    ImageView qrcodeView;

    private static int GROUP_SIZE = 4;

    @Override
    protected void initView() {
        super.initView();
        Bundle bun = getIntent().getExtras();
        // The launching intent must carry extras, or bun is null and this line throws. A missing
        // "ORDERID" leaves orderId null, and that null is sent as the request parameter.
        orderId = bun.getString("ORDERID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.user_order_detail);
    }

    @Override
    protected void onViewsReady() {
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The content is shown before parsing, so on a parse failure the error message
                // appears over the content and nothing is bound.
                showContent();
                OrderDetail detail = null;
                try {
                    detail = JSONParse.parseObject(response.optString("order"), OrderDetail.class);
                } catch (JSONException e) {
                    showErrorMessage(R.string.error_parser_json);
                    return;
                }
                bindDetail(detail);
            }
        };
        BaseNetActivity.BaseErrorListener errorListener = new BaseNetActivity.BaseErrorListener();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("orderId", orderId);
        HashMap<String, String> headers = new HashMap<>(1);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.ORDER_DETAIL_URL, headers, params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the container itself, so bindViews searches the
        // whole container for the ids.
        View contentView = getLayoutInflater().inflate(R.layout.activity_user_order_detail, getContentContainer(), true);
        bindViews(contentView);
        return contentView;
    }

    /**
     * 绑定数据
     */
    private void bindDetail(final OrderDetail detail) {
        if (detail != null) {
            titleView.setText(detail.title);
            // Any type other than ACTIVITY or MALL leaves the address text as it is in the layout.
            if ("ACTIVITY".equals(detail.type)) {
                addressView.setText(detail.cinemaAddress);
            } else if ("MALL".equals(detail.type)) {
                addressView.setText(detail.productAddress);
            }
            timeView.setText(TimeUtil.formatTime(detail.createDate));
            numView.setText(detail.num + "");
            // The text view shows the grouped code, while the QR image encodes the raw, ungrouped
            // orderId.
            codeView.setText("兑换码 " + formatCode(detail.orderId));
            loadQrCode(detail.orderId);
            // Any other status leaves statusView with its layout visibility.
            if ("EXCHANGE".equals(detail.status)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.used);
            } else if ("TIMEOUT".equals(detail.status)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.used_overdue);
            }
            String strPayCost = new String();
            // payMoney is divided by 100 before formatting, so 1250 becomes 12.5 followed by 元.
            // When both amounts are nonzero, the points text is appended directly after it with no
            // separator. When both are zero, the text is empty.
            if (detail.payMoney != 0) {
                strPayCost = DecimalFormatHelp.format((double) detail.payMoney / 100) + "元";
            }
            if (detail.point != 0) {
                strPayCost += DecimalFormatHelp.format((double) detail.point) + "积分";
            }
            payView.setText(strPayCost);
        }
    }

    /**
     * 兑换码分组显示
     */
    private StringBuilder formatCode(String code) {
        StringBuilder builder = new StringBuilder();
        // Trace: "ABCDEFGHIJ" gives groupCount 2, which builds "ABCD EFGH ", and the remainder
        // "IJ" then makes "ABCD EFGH IJ". A length of 8 gives "ABCD EFGH" with the trailing space
        // removed. An empty code stays empty thanks to the length guard. The code must not be
        // null.
        int groupCount = code.length() / GROUP_SIZE;
        for (int i = 1; i <= groupCount; i++) {
            builder.append(code.substring((i - 1) * GROUP_SIZE, i * GROUP_SIZE)).append(" ");
        }
        if (code.length() % GROUP_SIZE == 0) {
            if (builder.length() > 0) {
                builder.delete(builder.length() - 1, builder.length());
            }
        } else {
            builder.append(code.substring(GROUP_SIZE * groupCount, code.length()));
        }
        return builder;
    }

    private void bindViews(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.txtTitle);
        addressView = (TextView) contentView.findViewById(R.id.txtAddres);
        timeView = (TextView) contentView.findViewById(R.id.txtOrderTime);
        numView = (TextView) contentView.findViewById(R.id.txtNum);
        payView = (TextView) contentView.findViewById(R.id.txtPayCost);
        statusView = (ImageView) contentView.findViewById(R.id.imag_order_status);

        codeView = (TextView) contentView.findViewById(R.id.txtCode);
        qrcodeView = (ImageView) contentView.findViewById(R.id.imgQrcode);
        // The cast requires the QR view's parent to be a RelativeLayout. The view is made square,
        // the screen width minus 36dp on each side, and that same size is used for encoding.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrcodeView.getLayoutParams();
        qrSize = SystemHelper.getScreenWidth(this) - DipPxUtil.dip2px(this, 36.0F);
        params.height = params.width = qrSize;
    }

    private void loadQrCode(String code) {
        // Every bound response starts a new task. Its result is written into qrcodeView on the UI
        // thread.
        new QrCodeTask(this, code).execute();
    }
}
