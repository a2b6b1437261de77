/*
 * Loads one activity's detail by activityId and fills a drag-to-reveal header plus three tabs:
 * info, comments and participants. The layout and tabs are built first, and the comment and
 * participant fragments receive activityId at that point. The network response then stores detail
 * and calls showDetail, which fills the header and hands detail to the info tab. The join button
 * reads detail, so it stays inert until a load has succeeded. Boolean events posted on the default
 * EventBus switch the drag layout's touch mode.
 */
package com.selratia.ui.activity.sales;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.view.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.SpecialActivityDetail;
import com.selratia.ui.adpter.CommonViewPageAdapter;
import com.selratia.ui.fragment.sales.FragmentSalesComment;
import com.selratia.ui.fragment.sales.SalesUserJoinedFragment;
import com.selratia.ui.fragment.sales.SalesWebInfoFragment;
import com.selratia.ui.utils.DecimalFormatHelp;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动详情: 头部为活动信息，下方Tab为详情、评论、参与者；报名进入支付页
 */
public class SalesDetailActivity extends BaseTopBarNetActivity implements View.OnClickListener {
    /**
     * Read from either of two intent extras in initView; it must be set before createEmptyView
     * builds the fragments.
     */
    String activityId;
    /**
     * Null until the detail request succeeds; onClick checks it, and showDetail reads it.
     */
    SpecialActivityDetail detail;
    /**
     * Set in createEmptyView; onEvent checks it for null because events can arrive before then.
     */
    DragTopLayout dragLayout;
    private ImageView coverImage;
    private TextView titleView, timeView, addressView, priceView, countView;
    /**
     * Kept so showDetail can pass detail to the info tab after the fragments already exist.
     */
    private SalesWebInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 详情页和列表滚动到顶部时发出Boolean事件
        EventBus.getDefault().register(this);
        // Registration comes before super.onCreate, so a Boolean event may arrive before the
        // layout exists; onEvent's null check covers that case.
        super.onCreate(savedInstanceState);
        // The TITLE extra, or the default, shows only until showDetail replaces it with
        // detail.title.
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
                            // Only the "activity" field is parsed; a swallowed JSONException
                            // leaves data null, so the parse error message shows instead of
                            // content.
                            data = JSONParse.parseObject(response.optString("activity"), SpecialActivityDetail.class);
                        } catch (JSONException e) {
                        }
                        if (data == null) {
                            showErrorMessage(R.string.error_parser_json);
                            return;
                        }
                        // detail must be stored before showDetail runs, because showDetail reads
                        // every header value from it.
                        detail = data;
                        showContent();
                        showDetail();
                    }
                }, new BaseErrorListener());
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the content container itself, so the lookups
        // below search the whole container.
        View contentView = getLayoutInflater().inflate(R.layout.activity_sales_detail, getContentContainer(), true);
        dragLayout = (DragTopLayout) contentView.findViewById(R.id.drag_layout);
        coverImage = (ImageView) contentView.findViewById(R.id.imgActivity);
        titleView = (TextView) contentView.findViewById(R.id.txtTitle);
        timeView = (TextView) contentView.findViewById(R.id.txtTime);
        addressView = (TextView) contentView.findViewById(R.id.address);
        priceView = (TextView) contentView.findViewById(R.id.txtPrice);
        countView = (TextView) contentView.findViewById(R.id.txtParticipants);
        contentView.findViewById(R.id.btnJoin).setOnClickListener(this);
        // Passes the container so the pager and tab strip are found in the same tree.
        initFragments(contentView);
        return contentView;
    }

    private void initFragments(View contentView) {
        List<Fragment> fragments = new ArrayList<Fragment>(3);
        infoFragment = new SalesWebInfoFragment();
        fragments.add(infoFragment);
        fragments.add(FragmentSalesComment.newInstance(activityId));
        fragments.add(SalesUserJoinedFragment.newInstance(activityId));
        List<String> titles = new ArrayList<String>(3);
        titles.add("活动详情");
        titles.add("评论");
        titles.add("参与者");
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // A limit of 3 with 3 pages keeps every tab's fragment alive, so switching tabs never
        // rebuilds the comment or participant lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        CommonViewPageAdapter pagerAdapter = new CommonViewPageAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);
        // The same index order pairs each fragment with its title.
        viewPager.setAdapter(pagerAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.indicator_tab);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        // Converts 3 dp to pixels for the current density, for example 6 px at density 2.0.
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // Converts 14 sp to pixels with the scaled density, so the tab text follows the user's
        // font size.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabStrip.setIndicatorColor(Color.parseColor("#e6493d"));
        tabStrip.setSelectedTextColor(Color.parseColor("#e6493d"));
    }

    private void showDetail() {
        setCenterTitle(detail.title);
        // The cover loads only when pics is non-empty. RGB_565 uses 2 bytes per pixel instead of
        // 4, and default_image serves as both the placeholder and the error image.
        if (!TextUtils.isEmpty(detail.pics)) {
            Picasso.with(this).load(detail.pics).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(coverImage);
        }
        // Fills the header. Price is in cents: 0 or less shows 免费, and 1250 becomes 12.5 before
        // formatting, with 元 appended.
        titleView.setText(detail.title);
        timeView.setText(detail.dateRange);
        addressView.setText(detail.address);
        // 价格以分为单位
        priceView.setText(detail.price <= 0 ? "免费" : DecimalFormatHelp.format(detail.price / 100f) + "元");
        // For example, count 3 and totalCount 20 show "3/20人参与".
        countView.setText(detail.count + "/" + detail.totalCount + "人参与");
        // Gives the info tab the same detail object shown in the header.
        infoFragment.setActivityDetail(detail);
    }

    public void onEvent(Boolean attached) {
        // The event value sets the drag layout's touch mode directly.
        if (dragLayout != null) dragLayout.setTouchMode(attached);
    }

    @Override
    public void onClick(View v) {
        // Taps before a successful load are ignored, because the pay screen needs the detail
        // fields.
        if (v.getId() == R.id.btnJoin && detail != null) {
            Intent intent = new Intent(this, SalesPayActivity.class);
            intent.putExtra("", activityId);
            intent.putExtra("TITLE", detail.title);
            intent.putExtra("ADDRESS", detail.address);
            intent.putExtra("TIME", detail.dateRange);
            // Passes the price still in cents, only widened to double.
            intent.putExtra("PAYMONEY", (double) detail.price);
            intent.putExtra("LIMIT", detail.limitCount);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
