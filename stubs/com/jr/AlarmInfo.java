/*
 * Stand-in for the maker's device SDK (com.jr): one alarm of a recorder.
 */
package com.jr;

public class AlarmInfo {
	public int iChannel;
	public int iEvent;// 0..19
	public int iStatus;// 0 停止, 1 开始
	// 年, 月(0 起), 日, 星期, 时, 分, 秒
	public int[] time;

	public String getTime() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", time[0], time[1] + 1, time[2], time[4], time[5], time[6]);
	}
}
