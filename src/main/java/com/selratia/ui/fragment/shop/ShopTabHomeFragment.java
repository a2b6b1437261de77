/*
 * Hosts two ShopClassifyFragment pages, point and price, in a ViewPager under a two-button
 * segmented control. The control and the pager keep each other in step: a tap on the control
 * changes the page, and a swipe checks the matching button. suppressCheck stops a swipe-driven
 * check from paging a second time. The toolbar's menu item opens the earn-points page in a web
 * view.
 */
package com.selratia.ui.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.app.base.fragment.BaseFragment;
import com.app.http.ConstantUrl;
import com.selratia.R;
import com.selratia.data.entity.AbsShop;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.adpter.CommonViewPageAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class ShopTabHomeFragment extends BaseFragment {
    ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>(2);
    private CommonViewPageAdapter pagerAdapter;
    private Toolbar toolbar;

    SegmentedGroup segmentedGroup;
    // Set while a page change updates the segment, so the check listener does not page again
    boolean suppressCheck = false;
    private boolean dirty = false;

    @Override
    protected void initView() {

    }

    @Override
    protected View createContentView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_topbar_viewpager, null);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The single menu item opens the earn-points web page in WebViewActivity, passing its URL
        // and a title.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBURL", ConstantUrl.CUSTOM_PAGE_URL);
                intent.putExtra("TITLE", getResources().getString(R.string.shop_earn_point));
                getActivity().startActivity(intent);
                return false;
            }
        });
        toolbar.inflateMenu(R.menu.menu_right_txt);
        MenuItem item = toolbar.getMenu().findItem(R.id.txtMenu);
        item.setTitle(getResources().getString(R.string.shop_earn_point));
        item.setIcon(R.drawable.menu_point);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps the list at two entries if this runs again; index 0 is the point
        // list and index 1 the price list, matching btnOne and btnTwo.
        fragments.clear();
        ShopClassifyFragment shopPointFragment = ShopClassifyFragment.newInstance(AbsShop.TYPE_SHOP_POINT);
        ShopClassifyFragment shopPriceFragment = ShopClassifyFragment.newInstance(AbsShop.TYPE_SHOP_PRICE);
        fragments.add(shopPointFragment);
        fragments.add(shopPriceFragment);
        initViews(getView());
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit equal to the page count, here two, keeps both lists alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new CommonViewPageAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.topControl);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A user tap pages the ViewPager; when suppressCheck is set the change came from
                // onPageSelected, so nothing pages and the flag is reset for the next tap.
                if (!suppressCheck && checkedId == R.id.btnOne) {
                    viewPager.setCurrentItem(0, true);
                } else if (!suppressCheck && checkedId == R.id.btnTwo) {
                    viewPager.setCurrentItem(1, true);
                }
                suppressCheck = false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Setting the flag before check() makes the resulting onCheckedChanged call skip
                // paging back; for example, swiping to page 1 checks btnTwo without calling
                // setCurrentItem again.
                suppressCheck = true;
                if (position == 0) {
                    segmentedGroup.check(R.id.btnOne);
                } else if (position == 1) {
                    segmentedGroup.check(R.id.btnTwo);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }
}
