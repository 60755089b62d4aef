/*
 * Settings list adapter that inflates setting_item rows and caches their two TextViews in a
 * ViewHolder stored as the view tag. Each row map gives a string resource id under "item" and
 * optional right-hand text under "content".
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.ezeye.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置列表: "item" 为字符串id, "content" 为右边的文字(可无)
 */
public class SettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> mList;

	public SettingAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_item, null);
			holder = new ViewHolder();
			holder.item = (TextView) convertView.findViewById(R.id.item);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "item" must be an Integer and is used as a resource id; any other type throws
		// ClassCastException.
		holder.item.setText((Integer) mList.get(position).get("item"));
		// A missing "content" gives null, which TextView shows as empty. This also clears text
		// left over from a recycled row.
		holder.content.setText((String) mList.get(position).get("content"));
		return convertView;
	}

	static class ViewHolder {
		TextView item;
		TextView content;
	}
}
