/*
 * Stand-in for the maker's device SDK (com.jr): a recording search (NetSdk.FindFile).
 */
package com.jr;

public class FindInfo {
	public int nChannelN0;// 0 起
	public int nFileType;// 0 全部, 1 普通, 2 报警, 3 移动侦测, 4 手动
	public SystemTime startTime = new SystemTime();
	public SystemTime endTime = new SystemTime();
}
