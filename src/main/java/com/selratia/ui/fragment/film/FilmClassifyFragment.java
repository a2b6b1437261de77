/*
 * Shows the film lists in two tabs, films now showing and films not yet showing, in a ViewPager
 * with a styled tab strip. onActivityCreated creates one FilmFragment per status. initViews gives
 * those fragments and the tab titles from R.array.tab_film to the pager adapter. setupTabStrip
 * then binds the strip to that pager and styles it.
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
import com.selratia.data.entity.ItemFilm;
import com.selratia.ui.adpter.CommonViewPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilmClassifyFragment extends BaseFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private CommonViewPageAdapter pagerAdapter;
    private List<Fragment> fragments=new ArrayList<>(2);


    @Override
    protected void initView() {

    }

    @Override
    protected View createContentView() {
        View view= getActivity().getLayoutInflater().inflate(R.layout.fragment_film_classify, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FilmFragment filmShownFragment= FilmFragment.newInstance(ItemFilm.STATUS_SHOWN);
        FilmFragment filmNotFragment= FilmFragment.newInstance(ItemFilm.STATUS_NOT);
        // The add order fixes each tab's index. Titles are matched to fragments by index, so
        // R.array.tab_film must list them in the same order. A kept instance whose view is built
        // again starts a fresh list.
        fragments.clear();
        fragments.add(filmShownFragment);
        fragments.add(filmNotFragment);

        View view= getView();
        initViews(view);
    }

    private void initViews(View view) {
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        // A limit equal to the page count keeps both film lists alive off screen, so their loaded
        // pages survive tab switches.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter=new CommonViewPageAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        List<String> titles=new ArrayList<>(2);
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.tab_film)));
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);

        tabStrip= (PagerSlidingTabStrip) view.findViewById(R.id.indicator_tab);
        // The strip is bound only after the adapter is on the pager, and tabStrip must be assigned
        // before setupTabStrip uses it.
        setupTabStrip(viewPager);
    }

    protected void setupTabStrip(ViewPager mPager) {
        DisplayMetrics metrics= getResources().getDisplayMetrics();

        tabStrip.setViewPager(mPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Sizes are given in dp and sp and converted to whole pixels for the current screen. At
        // density 2 with the default font scale, the underline is 2 px, the indicator 4 px and the
        // text 28 px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
        // The indicator and the selected tab text share one colour, so the active tab is marked
        // both ways.
        tabStrip.setIndicatorColor(Color.parseColor("#e6493d"));
        tabStrip.setSelectedTextColor(Color.parseColor("#e6493d"));
        tabStrip.setTabBackground(0);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.gray4));
    }
}
