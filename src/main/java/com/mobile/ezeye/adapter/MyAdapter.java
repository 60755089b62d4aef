/*
 * Feeds a list of single-text rows whose labels come from one of two string-resource tables in
 * Config, chosen by setType: type 0 lists the window split options and type 1 the video types.
 * setType must be called before setCount, because setCount interprets its argument by the current
 * type.
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.ezeye.R;
import com.mobile.ezeye.config.Config;

public class MyAdapter extends BaseAdapter {

	private int mCount;
	private LayoutInflater inflater;
	private int mType;
	private Context context;

	public MyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The list has one row until setCount is called.
		mCount = 1;
	}
	
	public void setType(int type) {
		mType = type;
	}

	public int getCount() {
		return mCount;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wndnumslist, null);
			holder = new ViewHolder();
			holder.wndnumstv = (TextView) convertView.findViewById(R.id.wndnums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions index the Config arrays directly, so the row count must not exceed the chosen
		// array's length. Any other type leaves the text as it was inflated or recycled.
		switch (mType) {
		case 0:
			// x*x split
			holder.wndnumstv
					.setText(context.getString(Config.wndnums_string_id[position]));
			break;
		case 1:
			// video type
			holder.wndnumstv
					.setText(context.getString(Config.videotype_id[position]));
			break;
			
		default:
			break;
		}
		
		return convertView;
	}

	public void setCount(int count) {
		switch (mType) {
		case 0:
			// x*x split
			if (count > 0) {
				// A total window count becomes the side of the grid: 16 gives 4 rows and 9 gives
				// 3. A count of zero or less leaves the row count unchanged.
				mCount = (int) Math.sqrt(count);
			}
			break;
		case 1:
			// video type
			mCount = count;
			break;
		default:
			break;
		}
	}

	static class ViewHolder {
		TextView wndnumstv;
	}
}
