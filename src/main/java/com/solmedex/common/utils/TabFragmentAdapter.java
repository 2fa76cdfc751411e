/*
 * Feeds a fixed list of fragments and matching titles to a ViewPager, pairing them by index. The
 * page count comes from the titles array, and getItem returns null for any position past the end
 * of the fragment list.
 */
package com.solmedex.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[]       titles;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if(position >= fragments.size()) return null;
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
