/*
 * Supplies ViewPager pages from a list of ViewpageModel entries, each holding a prebuilt fragment
 * and its title.
 */
package com.solmedex.omsdk.modules.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solmedex.omsdk.models.ViewpageModel;

import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {

	private List<ViewpageModel> pages;
	private FragmentManager fragmentManager;
	public ViewPageAdapter(FragmentManager fm,List<ViewpageModel> pages){
		super(fm);
		fragmentManager = fm;
		this.pages = pages;
	}

	/**
	 * Returning POSITION_NONE makes notifyDataSetChanged remove and re-add every page instead of
	 * keeping the existing ones.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int p) {
		return pages.get(p).fragment;
	}
	
	/**
	 * FragmentPagerAdapter tags each fragment in the FragmentManager with this id and reuses a
	 * fragment already stored under it instead of calling getItem, so the model's hashCode decides
	 * when a page is reused.
	 */
	@Override
	public long getItemId(int position) {
		return pages.get(position).hashCode();
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}


	/**
	 * Only drops the references held by the models. Fragments already added to the FragmentManager
	 * stay there, and getItem returns null for a cleared model.
	 */
	public void clearFragments() {
		for (ViewpageModel model : pages){
			model.fragment = null;
		}
	}
}
