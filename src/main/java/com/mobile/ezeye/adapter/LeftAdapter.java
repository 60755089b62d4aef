/*
 * Left menu adapter that builds plain TextViews in code, with no layout inflation. Each row shows
 * the "title" entry of its map. The white 18sp text and density-scaled padding are set only when a
 * view is first created; recycled views only get new text.
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 左边菜单的列表, 每行显示 "title".
 */
public class LeftAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mPadding;

	public LeftAdapter(Context context, ListView listView, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
		// Converts 15dp to pixels. The int cast truncates, so density 2.0 gives 30 px and density
		// 1.5 gives 22 px (22.5 truncated).
		mPadding = (int) (15 * context.getResources().getDisplayMetrics().density);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a TextView made by this adapter, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setTextSize(18);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(mPadding, mPadding, mPadding, mPadding);
		}
		// toString is called on the value, so every row map must hold a non-null "title".
		tv.setText(mList.get(position).get("title").toString());
		return tv;
	}
}
