/*
 * Hosts an activity's management pages in a ViewPager, kept in step with a two-button segmented
 * control. Both pages get the activityId taken from the intent. When isUserJoin is true, only the
 * detail page is added and the control is hidden. Otherwise, a button press moves the pager and a
 * swipe checks the matching button. The ignoreCheckEvent flag stops the programmatic check from
 * moving the pager a second time.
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
import com.selratia.ui.fragment.user.UserAdminIssueFragment;
import com.selratia.ui.fragment.user.UserAdminJoinFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理: 活动详情和参与者两页；参与者(isUserJoin)只看活动详情
 */
public class UserAdminIssueManagerActivity extends BaseActivity {
    ViewPager viewPager;
    SegmentedGroup segmentedGroup;
    /**
     * Holds one or two pages, depending on isUserJoin.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private String activityId;
    private boolean isUserJoin;
    /**
     * Set just before a programmatic check and cleared by the listener that check fires.
     */
    boolean ignoreCheckEvent = false;

    @Override
    protected void initView() {
        activityId = getIntent().getStringExtra("ACTIVITY_ID");
        // Defaults to false, which gives both pages.
        isUserJoin = getIntent().getBooleanExtra("isUserJoin", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_issue_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.topControl);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Runs after initView, whose activityId and isUserJoin decide the pages built here.
        setupViewPager();
    }

    private void setupViewPager() {
        fragments.add(UserAdminIssueFragment.newInstance(activityId));
        if (isUserJoin) {
            // With a single page there is nothing to switch, so the control is hidden.
            segmentedGroup.setVisibility(View.GONE);
        } else {
            fragments.add(UserAdminJoinFragment.newInstance(activityId));
        }
        // Keeps every page in memory, so switching never rebuilds either fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        CommonViewPageAdapter pagerAdapter = new CommonViewPageAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A user's button press moves the pager; btnTwo maps to page 1, and any other id
                // maps to page 0.
                if (!ignoreCheckEvent) {
                    viewPager.setCurrentItem(checkedId == R.id.btnTwo ? 1 : 0, true);
                }
                // Cleared every time, so only the one check made by onPageSelected is skipped.
                ignoreCheckEvent = false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int checkedId = position == 1 ? R.id.btnTwo : R.id.btnOne;
                // A page chosen by a button press already has its button checked, so no extra
                // check or flag is set.
                if (segmentedGroup.getCheckedRadioButtonId() != checkedId) {
                    // The flag must be set before check(), because check fires the listener right
                    // away.
                    ignoreCheckEvent = true;
                    segmentedGroup.check(checkedId);
                }
            }
        });
    }
}
