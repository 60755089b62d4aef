/*
 * Stand-in for the maker's device SDK (com.jr): the alarms received, one map (channel to alarm)
 * per alarm.
 */
package com.jr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmInfoAll {
	private List<HashMap<Integer, AlarmInfo>> mAlarmInfoList = new ArrayList<HashMap<Integer, AlarmInfo>>();

	public List<HashMap<Integer, AlarmInfo>> getAlarmInfoList() {
		return mAlarmInfoList;
	}

	/**
	 * 0 clears every alarm; otherwise only the alarms of that channel.
	 */
	public void onClearData(int channel) {
		if (channel == 0) {
			mAlarmInfoList.clear();
			return;
		}
		for (int i = mAlarmInfoList.size() - 1; i >= 0; i--) {
			if (mAlarmInfoList.get(i).containsKey(channel)) {
				mAlarmInfoList.remove(i);
			}
		}
	}
}
