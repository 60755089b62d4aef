/*
 * FragmentPagerAdapter over a fragment list held by reference. The page count and each page come
 * straight from that shared list.
 */
package com.mobile.ezeye.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 以Fragment为页的ViewPager适配器.
 */
public class BasePageAdapter extends FragmentPagerAdapter {
	/**
	 * This is the caller's own list, so later changes to it show up in getCount and getItem.
	 */
	public ArrayList<Fragment> mFragments;

	public BasePageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
