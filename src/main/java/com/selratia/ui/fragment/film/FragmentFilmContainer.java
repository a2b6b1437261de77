/*
 * Hosts two FragmentFilm pages, type 0 then type 1, in a ViewPager with a PagerSlidingTabStrip
 * drawing their tabs. The pages are built in onActivityCreated because initViewPager finds the
 * pager and tab strip through getView(). initTabStrip depends on the tabStrip field, which is set
 * just before it is called.
 */
package com.selratia.ui.fragment.film;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.app.base.fragment.BaseFragment;
import com.app.view.PagerSlidingTabStrip;
import com.selratia.R;
import com.selratia.ui.adpter.CommonViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentFilmContainer extends BaseFragment {

	private CommonViewPageAdapter pagerAdapter;
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>(2);
	
	@Override
	protected void initView() {

	}

	
	
	@Override
	protected View createContentView() {
		View inflate = getActivity().getLayoutInflater().inflate(R.layout.fragment_film_container, null);
		return inflate;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		// Page order sets the type: index 0 gets type 0 and loads at once, and index 1 gets type 1
		// and waits until first shown.
		FragmentFilm fragmentFilm1 = FragmentFilm.newInstance((byte)0);
		FragmentFilm fragmentFilm2 = FragmentFilm.newInstance((byte)1);
		fragments.add(fragmentFilm1);
		fragments.add(fragmentFilm2);
		initViewPager(getView());
	}

	private void initViewPager(View contentView) {
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		// A limit of 2 keeps both film pages alive, so switching tabs does not rebuild them or
		// reload their lists.
		viewPager.setOffscreenPageLimit(fragments.size());
		pagerAdapter = new CommonViewPageAdapter(getChildFragmentManager());
		pagerAdapter.setFragments(fragments);
		
		List<String> titles = new ArrayList<String>(2);
		titles.add("");
		titles.add("");
		// The titles list has one entry for each fragment, in the same order, for the tab strip to
		// show.
		pagerAdapter.setTitles(titles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.indicator_tab);
		initTabStrip(viewPager);
	}
	// this method to initial tabs view
	protected void initTabStrip(ViewPager viewPager) {
		// The display metrics turn dp and sp sizes into pixels: 1dp underline, 2dp indicator and
		// 14sp text. At density 2.0 the indicator is 4 pixels, and the int cast drops any
		// fraction.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// viewpager
		tabStrip.setViewPager(viewPager);
		tabStrip.setShouldExpand(true);
		// divider color
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// underline height
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// indicator height
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// tab text size
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));
		// indicator color
		tabStrip.setIndicatorColor(Color.parseColor(""));
		// selected text color
		tabStrip.setSelectedTextColor(Color.parseColor(""));
		// tab background

		tabStrip.setTabBackground(0);
		// The strip's background comes from the gray4 color resource and is drawn behind the tabs.
		tabStrip.setBackgroundColor(getResources().getColor(R.color.gray4));

	}

	
	
}
