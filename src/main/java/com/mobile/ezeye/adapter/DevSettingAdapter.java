/*
 * List adapter for the device settings rows. Each row takes its text from datalist and its icon
 * from imagelist at the same position. Row views are recycled, and their child views are cached in
 * a ViewHolder stored as the view tag.
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.ezeye.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the device settings screen: "item" is a string id, "image" the drawable id of the icon.
 */
public class DevSettingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> datalist;
	/**
	 * This list runs parallel to datalist. The row count comes only from datalist, so imagelist
	 * must be at least as long, or getView fails at the first missing position.
	 */
	private ArrayList<HashMap<String, Object>> imagelist;

	public DevSettingAdapter(Context context, ArrayList<HashMap<String, Object>> datalist,
			ArrayList<HashMap<String, Object>> imagelist) {
		inflater = LayoutInflater.from(context);
		this.datalist = datalist;
		this.imagelist = imagelist;
	}

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// On first use the row is inflated and its child views are found once and cached;
			// recycled rows skip inflation and lookup.
			convertView = inflater.inflate(R.layout.dev_setting_item, null);
			holder = new ViewHolder();
			holder.itemtv = (TextView) convertView.findViewById(R.id.item);
			holder.imageiv = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values are cast to Integer and used as resource ids. Storing a String under "item"
		// or "image" would throw ClassCastException here.
		holder.itemtv.setText((Integer) datalist.get(position).get("item"));
		holder.imageiv.setImageResource((Integer) imagelist.get(position).get("image"));
		return convertView;
	}

	static class ViewHolder {
		TextView itemtv;
		ImageView imageiv;
	}
}
