/*
 * Hosts two pages in a ViewPager, the film container and the cinema list, with a segmented control
 * at the top and a search item on the toolbar. The control and the pager follow each other:
 * checking a button moves the pager, and selecting a page checks the matching button. The
 * pageChanging flag stops that check from moving the pager again. The search item opens
 * SearchActivity with SEARCH_TYPE equal to the current page index.
 */
package com.selratia.ui.fragment.film;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.app.base.fragment.BaseFragment;
import com.selratia.R;
import com.selratia.ui.activity.common.SearchActivity;
import com.selratia.ui.adpter.CommonViewPageAdapter;
import com.selratia.ui.fragment.cinema.FragmentCinemaList;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentFilmCinema extends BaseFragment {

	private CommonViewPageAdapter pagerAdapter;

	ViewPager viewPager;
	/**
	 * 切换页的前面两个分段按钮
	 */
	SegmentedGroup segmentedGroup;
	
	private Toolbar toolbar;
	
	private List<Fragment> fragments = new ArrayList<Fragment>(2);
	
	@Override
	protected void initView() {

	}

	@Override
	protected View createContentView() {
		View inflate = getActivity().getLayoutInflater().inflate(R.layout.fragment_search_viewpager, null);
		initToolbar(inflate);
		return inflate;
	}

	private void initToolbar(View inflate) {
		toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setOnMenuItemClickListener(
        		new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = null;
						// Page 0 searches with type 0 and page 1 with type 1; any other index
						// leaves intent null.
						if (viewPager.getCurrentItem() == 0) {
							intent = new Intent(getActivity(), SearchActivity.class);
							intent.putExtra("SEARCH_TYPE", 0);
						} else if (viewPager.getCurrentItem() == 1) {
							intent = new Intent(getActivity(),SearchActivity.class);
							intent.putExtra("SEARCH_TYPE", 1);
						}
						getActivity().startActivity(intent);
						// Returns false after starting the activity, so the event is not marked as
						// handled.
						return false;
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		// The pages are built here, not in createContentView, because initViewPager finds the
		// pager through getView(), which exists only after the view is created.
		FragmentFilmContainer fragmentFilmContainer = new FragmentFilmContainer();
		FragmentCinemaList fragmentCinemaList = new FragmentCinemaList();
		fragments.add(fragmentFilmContainer);
		fragments.add(fragmentCinemaList);
		initViewPager(getView());
	}
	
	/**
	 * Set in onPageSelected just before check(). The checked-change listener sees it, skips
	 * setCurrentItem, and clears it. For example, swiping to page 1 checks btnCinema without
	 * calling setCurrentItem again.
	 */
	boolean pageChanging = false;

	private void initViewPager(View contentView) {
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		// A limit equal to the page count keeps both pages in memory while the other is shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		pagerAdapter = new CommonViewPageAdapter(getChildFragmentManager());
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		
		segmentedGroup = (SegmentedGroup) contentView.findViewById(R.id.topControl);
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( !pageChanging && checkedId == R.id.btnFilm){
					viewPager.setCurrentItem(0, true);
				}else if( !pageChanging && checkedId == R.id.btnCinema){
					viewPager.setCurrentItem(1, true);
				}
				pageChanging = false;
			}
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				pageChanging = true;
				if ( position == 0 ) {
					segmentedGroup.check(R.id.btnFilm);
				} else if( position == 1 ) {
					segmentedGroup.check(R.id.btnCinema);
				}
			}
		});
	}
}
