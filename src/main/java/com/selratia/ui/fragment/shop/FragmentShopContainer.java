/*
 * Holds the two shop lists, types 0 and 1, in a ViewPager, and keeps that pager and a two-button
 * segmented control in step in both directions. A toolbar menu item opens WebViewActivity with a
 * fixed URL and title. The pages are built in onActivityCreated, after createContentView has
 * inflated the layout that initViews searches.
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
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.adpter.CommonViewPageAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentShopContainer extends BaseFragment {

    private Toolbar toolbar;
    private CommonViewPageAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>(2);
    ViewPager viewPager;
    SegmentedGroup segmentedGroup;
    /**
     * Set just before the pager checks a button, so the check-change listener that follows does
     * not move the pager again; the listener clears it each time.
     */
    boolean ignoreCheckChange = false;
    private boolean ready = false;

    @Override
    protected void initView() {

    }

    @Override
    protected View createContentView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_topbar_viewpager, null);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The click listener is set before the menu is inflated, and the item's title and icon are
        // then set in code.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBURL", ConstantUrl.CUSTOM_PAGE_URL);
                intent.putExtra("title", "赚积分");
                getActivity().startActivity(intent);
                return false;
            }
        });
        toolbar.inflateMenu(R.menu.menu_right_txt);
        MenuItem item = toolbar.getMenu().findItem(R.id.txtMenu);
        item.setTitle("赚积分");
        item.setIcon(R.drawable.menu_point);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps the list at two pages if the activity is created again for this
        // fragment.
        fragments.clear();
        FragmentShop shopFragment1 = FragmentShop.newInstance((byte) 0);
        FragmentShop shopFragment2 = FragmentShop.newInstance((byte) 1);
        fragments.add(shopFragment1);
        fragments.add(shopFragment2);
        initViews(getView());
    }

    private void initViews(View view){
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With a limit equal to the page count, both list fragments stay alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new CommonViewPageAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.topControl);

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only user-driven checks move the pager; a check started by onPageSelected
                // reaches here with the flag set and is skipped.
                if (!ignoreCheckChange && checkedId==R.id.btnOne) {
                    viewPager.setCurrentItem(0, true);
                } else if (!ignoreCheckChange && checkedId==R.id.btnTwo) {
                    viewPager.setCurrentItem(1, true);
                }
                ignoreCheckChange = false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Raised before check() because check() calls the listener above synchronously.
                ignoreCheckChange = true;
                if (position == 0) {
                    segmentedGroup.check(R.id.btnOne);
                } else if (position == 1) {
                    segmentedGroup.check(R.id.btnTwo);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
