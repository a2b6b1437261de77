/*
 * Hosts two pages, a cinema list and a film-classify page, in a ViewPager that is driven both by
 * swipes and by a two-button segmented control, and opens a search screen from the toolbar.
 * createContentView inflates the layout and wires the toolbar. onActivityCreated then builds the
 * page list and hands it to initViewPager, which needs the view to exist already. The shared
 * pageChanging flag keeps the pager and the segmented control in step without each one moving the
 * other back.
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
import com.selratia.ui.fragment.cinema.CinemaListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class CinemaTabHomeFragment extends BaseFragment {

    private Toolbar toolbar;

    ViewPager viewPager;
    SegmentedGroup segmentedGroup;

    private CommonViewPageAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>(2);
    // set while a page swipe updates the segmented control, so the check change does not move the pager again
    boolean pageChanging=false;


    @Override
    protected void initView() {

    }

    @Override
    protected View createContentView() {
        View layout= getActivity().getLayoutInflater().inflate(R.layout.fragment_search_viewpager, null);
        initToolbar(layout);
        return layout;
    }

    private void initToolbar(View view) {
        toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent=null;
                // The search type sent depends on which page is showing. Page 1 (film classify)
                // sends 0 and page 0 (cinema list) sends 1. Returning false reports the menu click
                // as not handled.
                if(viewPager.getCurrentItem()==1) {
                    intent= new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SEARCH_TYPE", 0);
                }else if(viewPager.getCurrentItem()==0) {
                    intent= new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SEARCH_TYPE", 1);
                }
                getActivity().startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FilmClassifyFragment classifyFragment= new FilmClassifyFragment();
        CinemaListFragment cinemaListFragment= new CinemaListFragment();
        // These are added before initViewPager so the adapter and the offscreen limit see both
        // pages. The add order fixes the page indices. A kept instance whose view is built again
        // starts a fresh list.
        fragments.clear();
        fragments.add(cinemaListFragment);
        fragments.add(classifyFragment);

      View view= getView();
        initViewPager(view);
    }

    private void initViewPager(View view) {
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        // With two pages, a limit of 2 keeps every page alive, so neither list is torn down and
        // rebuilt when the user switches back.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter= new CommonViewPageAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);


        segmentedGroup= (SegmentedGroup) view.findViewById(R.id.topControl);
        // A tap on a button moves the pager with smooth scrolling. When the check was made by
        // onPageSelected, pageChanging is true, so the pager is left alone and the flag is cleared
        // for the next tap.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(!pageChanging&&checkedId==R.id.btnCinema) {
                    viewPager.setCurrentItem(0, true);
                }else if(!pageChanging&&checkedId==R.id.btnFilm) {
                    viewPager.setCurrentItem(1, true);
                }
                pageChanging=false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The flag must be set before check(), because check() calls the listener above,
                // which has to see it to skip calling setCurrentItem again.
                pageChanging=true;
                if(position==0) segmentedGroup.check(R.id.btnCinema);
                else if(position==1) segmentedGroup.check(R.id.btnFilm);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
