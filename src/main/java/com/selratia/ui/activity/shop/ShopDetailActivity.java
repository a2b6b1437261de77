/*
 * Shows one shop product, fetched by id, and sends the user on to a point or cash payment screen.
 * The id and shop type come from the launching intent's EXTRA_ID and EXTRA_TYPE extras. The shop
 * type picks the title, the button label, the cost color and which payment screen opens. The
 * layout is inflated into the base class's content container. onViewsReady then posts a
 * product-detail request; on success it shows the content, ends any pull-to-refresh and binds the
 * parsed product into the views. Pulling down reruns the same request, and the button's click
 * listener is attached only inside bindProduct, once a parsed product is non-null.
 */
package com.selratia.ui.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.SystemHelper;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.AbsShop;
import com.selratia.data.entity.ShopProductDetail;
import com.selratia.ui.utils.DecimalFormatHelp;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商城详情界面
 */
public class ShopDetailActivity extends BaseTopBarNetActivity implements View.OnClickListener {

    /**
     * 商品 id
     */
    public static final String EXTRA_ID = "ID";

    /**
     * 商品 type
     */
    public static final String EXTRA_TYPE = "TYPE";

    /**
     * Assigned in initPtrLayout; it stays null until the layout has been inflated, which is why
     * the error path checks it.
     */
    PtrClassicFrameLayout ptrLayout;
    /**
     * 商品 图片
     */
    private ImageView imgTitle;

    /**
     * 商品 名称
     */
    private TextView txtTitle;

    /**
     * 消耗 积分、现金
     */
    private TextView txtCost;

    /**
     * 商品 标签
     */
    private TextView txtSubTitle;

    /**
     * 总 数量
     */
    private TextView txtNum;

    /**
     * 物流
     */
    private TextView txtInfo01;

    /**
     * 地址
     */
    private TextView txtInfo02;

    /**
     * 详情
     */
    private WebView webDetail;

    /**
     * 剩余数量
     */
    private TextView txtSurplus;

    /**
     * 兑换、支付
     */
    private TextView btnExchange;

    /**
     * 商品ID
     */
    private String productId;

    /**
     * 商城类型
     */
    private String shopType;

    /**
     * 商品详情
     */
    private ShopProductDetail productDetail;

    @Override
    protected void initView() {
        // Either extra may be absent; a null shopType makes every TYPE_SHOP_POINT comparison
        // false, so the screen falls back to the cash variant.
        productId = getIntent().getStringExtra(EXTRA_ID);
        shopType = getIntent().getStringExtra(EXTRA_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on initView having already read shopType; if it is still null here, the cash
        // title is used.
        if (AbsShop.TYPE_SHOP_POINT.equals(shopType)) {
            setCenterTitle(R.string.shop_point);
        } else {
            setCenterTitle(R.string.shop_cash);
        }

    }

    @Override
    protected void onViewsReady() {
        // Capacity 1 because the product id is the only parameter sent.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("productId", productId);
        RequestHttp.getJson(getApplicationContext(), this, ConstantUrl.PRODUCT_DETAIL_URL, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to an org.json JSONObject, so any other response type
                // throws ClassCastException here.
                handleResponse((JSONObject) response);
            }

            private void handleResponse(JSONObject jo) {
                // The content is shown and the refresh indicator stopped before binding, so an
                // early return in bindProduct still leaves the screen out of its loading state.
                showContent();
                ptrLayout.refreshComplete();
                bindProduct(jo);
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // refreshComplete is skipped when initPtrLayout has not yet assigned ptrLayout;
                // the base listener then handles the error.
                if (ptrLayout != null) {
                    ptrLayout.refreshComplete();
                }
                super.onErrorResponse(error);
            }
        });
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the content container itself rather than the
        // layout's top view, and the views are already attached when initViews looks them up
        // through the activity.
        View root = getLayoutInflater().inflate(R.layout.activity_shop_detail, getContentContainer(), true);
        initViews();
        initPtrLayout(root);
        return root;
    }

    /**
     * 初始下拉刷新控件
     *
     * @param root
     */
    private void initPtrLayout(View root) {
        ptrLayout = (PtrClassicFrameLayout) root.findViewById(R.id.ptr_classic_frameLayout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reissues the same detail request, and that request's listeners end the
                // refresh.
                onViewsReady();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, View scrollView, View header) {
                // Pulling is allowed only when the pull layout's first child cannot scroll further
                // up; the scrollView argument is not used.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, ptrLayout.getChildAt(0), header);
            }
        });
    }

    /**
     * 初始View
     */
    private void initViews() {
        imgTitle = (ImageView) findViewById(R.id.imgTitle);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtCost = (TextView) findViewById(R.id.txtCost);
        txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        txtNum = (TextView) findViewById(R.id.txtNum);
        txtInfo01 = (TextView) findViewById(R.id.txtInfo01);
        txtInfo02 = (TextView) findViewById(R.id.txtInfo02);
        txtSurplus = (TextView) findViewById(R.id.txtSurplus);
        webDetail = (WebView) findViewById(R.id.webDetail);
        btnExchange = (TextView) findViewById(R.id.btnExchange);
        // These settings are only the starting look; bindProduct recolors the cost text for
        // point-type products.
        if (AbsShop.TYPE_SHOP_POINT.equals(shopType)) {
            btnExchange.setText(R.string.shop_btn_exchange);
            txtCost.setTextColor(getResources().getColor(R.color.txtPointColor));
        } else {
            btnExchange.setText(R.string.shop_btn_buy);
            txtCost.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 绑定商品详情
     *
     * @param jo
     */
    private void bindProduct(JSONObject jo) {
        try {
            // A fastjson parse failure returns early and leaves the previous productDetail and
            // views unchanged; a null result skips all binding.
            productDetail = JSONParse.parseObject(jo.optString("product"), ShopProductDetail.class);
        } catch (JSONException e) {
            return;
        }
        if (productDetail != null) {
            if (!TextUtils.isEmpty(productDetail.pic)) {
                // RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha; the default
                // image shows while loading and on failure.
                Picasso.with(this).load(productDetail.pic).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(imgTitle);
            } else {
                imgTitle.setImageResource(R.drawable.default_image);
            }
            txtTitle.setText(productDetail.name);
            txtNum.setText("数量" + productDetail.num);
            //这个地方好 String  修改字体
            if (AbsShop.TYPE_SHOP_POINT.equals(productDetail.type)) {
                SpannableString span = new SpannableString(productDetail.point + "积分");
                // Only the number before the unit is enlarged 1.5x; for example, point 200 gives
                // "200积分", indexOf("积") is 3, so characters 0 to 2 are scaled.
                span.setSpan(new RelativeSizeSpan(1.5F), 0, span.toString().indexOf("积"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                txtCost.setText(span);
                txtCost.setTextColor(getResources().getColor(R.color.PonitColor));
                // Remaining stock is num minus campNum; for example, num 10 and campNum 3 show
                // 剩余数量7.
                txtSurplus.setText("剩余数量" + (productDetail.num - productDetail.campNum));
            } else if (AbsShop.TYPE_SHOP_PRICE.equals(productDetail.type)) {
                SpannableString span = new SpannableString(DecimalFormatHelp.format(productDetail.price) + "元");
                span.setSpan(new RelativeSizeSpan(1.5F), 0, span.toString().indexOf("元"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                txtCost.setText(span);
                txtSurplus.setText("已售 " + productDetail.campNum);
            } else {
                SpannableString spanPrice = new SpannableString(DecimalFormatHelp.format(productDetail.price) + "元");
                spanPrice.setSpan(new RelativeSizeSpan(1.5F), 0, spanPrice.toString().indexOf("元"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString spanPoint = new SpannableString(productDetail.point + "积分");
                spanPoint.setSpan(new RelativeSizeSpan(1.5F), 0, spanPoint.toString().indexOf("积"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                txtCost.setText(spanPrice + "+" + spanPoint);
                txtSurplus.setText("已售 " + productDetail.campNum);
            }
            // Outside the point shop the button is always enabled. In the point shop it is enabled
            // only while campNum is below num; otherwise its enabled state and listener are left
            // as they were.
            if (!AbsShop.TYPE_SHOP_POINT.equals(shopType)) {
                btnExchange.setEnabled(true);
                btnExchange.setOnClickListener(this);
            } else {
                if (productDetail.campNum < productDetail.num) {
                    btnExchange.setEnabled(true);
                    btnExchange.setOnClickListener(this);
                }
            }
            txtSubTitle.setText(productDetail.tag);
            // When sendType equals the point-type constant, the label becomes the exchange-address
            // text and the address is shown. Otherwise the delivery text goes in txtInfo01 and
            // txtInfo02 is hidden.
            if (AbsShop.TYPE_SHOP_POINT.equals(productDetail.sendType)) {
                txtInfo01.setText(R.string.shop_txt_exchange_address);
                txtInfo02.setText(productDetail.address);
            } else {
                txtInfo01.setText(productDetail.sendTypeStr);
                txtInfo02.setVisibility(View.GONE);
            }
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Each img tag gets an inline width equal to the screen width divided by the density;
            // for example, 1080 / 3.0 gives width:360.0px. replaceAll takes "<img" as a regex,
            // which matches literally here.
            String str = productDetail.content.replaceAll("<img", "<img style = \"" + "width:" + SystemHelper.getScreenWidth(this) / metrics.density + "px\"");
            webDetail.loadData(str, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        // The keys ID and TYPE match the values of EXTRA_ID and EXTRA_TYPE. The point and price
        // are sent as strings, and the whole bundle travels under EXTRA_DATA.
        Bundle data = new Bundle();
        data.putString("ID", productId);
        data.putString("TYPE", shopType);
        data.putString("TITLE", productDetail.name);
        data.putString("POINT", "" + (productDetail.point));
        Intent intent;
        // Routing follows the intent's shopType rather than the product type, and only the cash
        // route adds PRICE.
        if (AbsShop.TYPE_SHOP_POINT.equals(shopType)) {
            intent = new Intent(this, ShopPayPointActivity.class);
        } else {
            data.putString("PRICE", "" + productDetail.price);
            intent = new Intent(this, ShopPayPriceActivity.class);
        }
        intent.putExtra("EXTRA_DATA", data);
        startActivity(intent);
    }

}
