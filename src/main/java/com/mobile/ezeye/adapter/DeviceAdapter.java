/*
 * Shows devices found by a LAN search, one row with a checkbox each, and turns the checked rows
 * into DevInfo entries. Checked state is kept in mCheckedMap keyed by row position, not in the
 * recycled views. updateData and clearData empty the map, and onSelectAll fills it. AddData builds
 * a DevInfo for each checked row and skips devices already in EphemeralData's list. In mLoginSType
 * 0 it also skips devices already in the database and otherwise saves them there. It then passes
 * each new device to MyExpandableListAdapter.
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jr.DevInfo;
import com.jr.SearchDeviceInfo;
import com.mobile.ezeye.R;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 局域网搜索到的设备列表，每行一个勾选框
 */
public class DeviceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SearchDeviceInfo> mList;
	/**
	 * A missing key means unchecked. Positions only make sense for the current list, which is why
	 * the map is cleared whenever the list is replaced.
	 */
	private HashMap<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();

	public DeviceAdapter(Context context, ArrayList<SearchDeviceInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// The list is null after clearData, and then the adapter has zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_search_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.search_dev_name);
			holder.addr = (TextView) convertView.findViewById(R.id.search_dev_addr);
			holder.check = (CheckBox) convertView.findViewById(R.id.search_dev_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchDeviceInfo info = mList.get(position);
		// Rows with Socketstyle 2 are labelled by serial number and all others by device name. The
		// address line always shows Ip:TCPPort.
		holder.name.setText(info.Socketstyle == 2 ? info.SerialNumber : info.DevName);
		holder.addr.setText(info.Ip + ":" + info.TCPPort);
		// The state is restored from the map before the new listener is attached, so a recycled
		// checkbox shows this row's state and not the previous row's.
		holder.check.setChecked(isChecked(position));
		// A new listener is set on every bind and captures this row's final position, so a click
		// is recorded for the row now shown.
		holder.check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCheckedMap.put(position, ((CheckBox) v).isChecked());
			}

		});
		return convertView;
	}

	/**
	 * 搜索线程调用，只换数据，由界面线程刷新
	 */
	public void updateData(ArrayList<SearchDeviceInfo> list) {
		mList = list;
		// Checks are dropped because the same position in the new list can hold a different
		// device.
		mCheckedMap.clear();
	}

	/**
	 * Marks positions 0..getCount()-1 as checked and redraws so every checkbox updates.
	 */
	public void onSelectAll() {
		for (int i = 0; i < getCount(); i++) {
			mCheckedMap.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 勾选的设备加入设备列表，本地模式同时存入数据库；已在列表中的跳过
	 */
	public void AddData() {
		EphemeralData ephemeralData = EphemeralData.getInstance(mContext);
		DBHelper dbHelper = DBHelper.getInstance(mContext);
		for (int i = 0; i < getCount(); i++) {
			if (!isChecked(i)) {
				continue;
			}
			SearchDeviceInfo info = mList.get(i);
			DevInfo devInfo = new DevInfo();
			// For Socketstyle 2 the serial number fills both SerialNumber and Ip, and the port is
			// not copied. Otherwise the IP fills both Ip and SerialNumber and the port is copied.
			// Either way SerialNumber is the key used by both duplicate checks below.
			if (info.Socketstyle == 2) {
				devInfo.SerialNumber = info.SerialNumber;
				devInfo.Ip = info.SerialNumber;
			} else {
				devInfo.Ip = info.Ip;
				devInfo.SerialNumber = info.Ip;
				devInfo.TCPPort = info.TCPPort;
			}
			try {
				// The device name starts as the GBK bytes of the key string. If the encoding
				// lookup throws, the exception is only printed and these fields keep their DevInfo
				// defaults.
				devInfo.DevName = devInfo.SerialNumber.getBytes("GBK");
				devInfo.UserName = info.UserName.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			devInfo.PassWord = "";
			devInfo.Socketstyle = info.Socketstyle;
			// The in-memory list is checked first, and in mode 0 the database is checked after it.
			// A device found by either check is skipped without being added anywhere.
			if (isInList(ephemeralData, devInfo.SerialNumber)) {
				continue;
			}
			// Only mLoginSType 0 writes the device to the database; other modes add it only to the
			// expandable list.
			if (ephemeralData.mLoginSType == 0) {
				if (dbHelper.isDevInfoSNExist(devInfo.SerialNumber)) {
					continue;
				}
				dbHelper.AddDevInfo(devInfo);
			}
			MyExpandableListAdapter.getInstance(mContext).onAddData(devInfo);
		}
	}

	public void clearData() {
		mList = null;
		mCheckedMap.clear();
		notifyDataSetChanged();
	}

	private boolean isChecked(int position) {
		// The null check comes before unboxing, so a position that was never clicked reads as
		// false instead of throwing.
		return mCheckedMap.get(position) != null && mCheckedMap.get(position);
	}

	/**
	 * Linear scan of mDevInfoList comparing serial strings exactly.
	 */
	private boolean isInList(EphemeralData ephemeralData, String sn) {
		for (DevInfo devInfo : ephemeralData.mDevInfoList) {
			if (sn.equals(devInfo.SerialNumber)) {
				return true;
			}
		}
		return false;
	}

	class ViewHolder {
		TextView name;
		TextView addr;
		CheckBox check;
	}
}
