/*
 * Pager adapter over two caller-supplied lists, fragments and page titles, matched by index.
 */
package com.selratia.ui.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CommonViewPageAdapter extends FragmentPagerAdapter{

    private List<Fragment> fragments;
    private List<String> titles;

    public CommonViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Unlike setFragments, this does not call notifyDataSetChanged; getPageTitle reads this list
     * with the fragment positions, so it needs an entry for each fragment.
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
