/*
 * Pages a ViewPager through a caller-supplied list of prebuilt views. Each page key is the View
 * itself, so isViewFromObject is a plain identity check. A view is added to the container when its
 * page is created and removed when the page is destroyed.
 */
package com.mobile.ezeye.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 广告栏的页面适配器
 */
public class BannerAdapter extends PagerAdapter {

	private ArrayList<View> mList;

	public BannerAdapter(ArrayList<View> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this relies on destroyItem having removed the same
		// view before its page is created again.
		container.addView(mList.get(position));
		return mList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
