/*
 * Shows two fragment pages in a ViewPager, kept in step with a two-button segmented control. A tap
 * on a segment moves the pager, and a swipe checks the matching segment. The ignoreCheckEvent flag
 * stops the two listeners from feeding back into each other.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;

import com.app.base.app.BaseActivity;
import com.selratia.R;
import com.selratia.ui.adpter.CommonViewPageAdapter;
import com.selratia.ui.fragment.user.UserActiveFragment;
import com.selratia.ui.fragment.user.UserJoinActiveFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class UserActiveManagerActivity extends BaseActivity {
    ViewPager viewPager;
    SegmentedGroup segmentedGroup;
    private Toolbar toolbar;
    /**
     * Holds exactly two pages in a fixed order: index 0 matches btnOne and index 1 matches btnTwo.
     * Both switch statements rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private CommonViewPageAdapter pagerAdapter;

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_manager);
        initViews();
        setupViewPager();
    }

    private void setupViewPager() {
        UserActiveFragment activeFragment = new UserActiveFragment();
        UserJoinActiveFragment joinActiveFragment = new UserJoinActiveFragment();
        fragments.add(activeFragment);
        fragments.add(joinActiveFragment);
        // A limit equal to the page count keeps both fragments alive while the other page is
        // shown, so switching pages does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new CommonViewPageAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A check triggered by onPageSelected arrives with the flag set, so the pager is
                // not told to move to the page it is already on. The flag is then cleared so the
                // next real tap moves the pager.
                if (!ignoreCheckEvent) {
                    switch (checkedId) {
                        case R.id.btnOne:
                            viewPager.setCurrentItem(0, true);
                            break;
                        case R.id.btnTwo:
                            viewPager.setCurrentItem(1, true);
                            break;
                    }

                }
                ignoreCheckEvent = false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Set before check() so the change listener, which fires from inside check(), can
                // tell the pager caused it.
                ignoreCheckEvent = true;
                switch (position) {
                    case 0:
                        segmentedGroup.check(R.id.btnOne);
                        break;
                    case 1:
                        segmentedGroup.check(R.id.btnTwo);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Written by the page listener, then read and cleared by the segment listener.
     */
    boolean ignoreCheckEvent = false;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.topControl);
        toolbar.setTitle("");
        // The toolbar must become the support action bar here, before getSupportActionBar is used
        // below.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the back key.
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

}
