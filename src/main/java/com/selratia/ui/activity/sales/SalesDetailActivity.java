package com.selratia.ui.activity.sales;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.SpecialActivityDetail;
import com.selratia.ui.utils.DecimalFormatHelp;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动详情: 头部为活动信息，下方Tab为详情、评论、参与者；报名进入支付页
 */
public class SalesDetailActivity extends BaseTopBarNetActivity implements View.OnClickListener {
    String activityId;
    SpecialActivityDetail detail;
    DragTopLayout dragLayout;
    private ImageView coverImage;
    private TextView titleView, timeView, addressView, priceView, countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 详情页和列表滚动到顶部时发出Boolean事件
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setCenterTitle(TextUtils.isEmpty(getIntent().getStringExtra("TITLE")) ? "活动详情" : getIntent().getStringExtra("TITLE"));
    }

    @Override
    protected void initView() {
        // 旧版页面以CID传活动ID
        activityId = getIntent().getStringExtra("activityId");
        if (activityId == null) activityId = getIntent().getStringExtra("CID");
    }

    @Override
    protected void onViewsReady() {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("activityId", activityId);
        RequestHttp.getJson(getApplicationContext(), this, ConstantUrl.SPECIAL_ACTIVITY_DETAIL_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SpecialActivityDetail data = null;
                        try {
                            data = JSONParse.parseObject(response.optString("activity"), SpecialActivityDetail.class);
                        } catch (JSONException e) {
                        }
                        if (data == null) {
                            showErrorMessage(R.string.error_parser_json);
                            return;
                        }
                        detail = data;
                        showContent();
                        showDetail();
                    }
                }, new BaseErrorListener());
    }

    @Override
    protected View createEmptyView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_sales_detail, getContentContainer(), true);
        dragLayout = (DragTopLayout) contentView.findViewById(R.id.drag_layout);
        coverImage = (ImageView) contentView.findViewById(R.id.imgActivity);
        titleView = (TextView) contentView.findViewById(R.id.txtTitle);
        timeView = (TextView) contentView.findViewById(R.id.txtTime);
        addressView = (TextView) contentView.findViewById(R.id.address);
        priceView = (TextView) contentView.findViewById(R.id.txtPrice);
        countView = (TextView) contentView.findViewById(R.id.txtParticipants);
        contentView.findViewById(R.id.btnJoin).setOnClickListener(this);
        return contentView;
    }

    private void showDetail() {
        setCenterTitle(detail.title);
        if (!TextUtils.isEmpty(detail.pics)) {
            Picasso.with(this).load(detail.pics).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(coverImage);
        }
        titleView.setText(detail.title);
        timeView.setText(detail.dateRange);
        addressView.setText(detail.address);
        // 价格以分为单位
        priceView.setText(detail.price <= 0 ? "免费" : DecimalFormatHelp.format(detail.price / 100f) + "元");
        countView.setText(detail.count + "/" + detail.totalCount + "人参与");
    }

    public void onEvent(Boolean attached) {
        if (dragLayout != null) dragLayout.setTouchMode(attached);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnJoin && detail != null) {
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
