/*
 * Stand-in for the maker's device SDK (com.jr): one channel of a logged-in device
 * (DevInfo.ChnInfoList).
 */
package com.jr;

public class ChnInfo {
	public int ChannelNo;// 0 起
	// 10 空闲, 8 打开中, 9 播放中
	public int devStatus = 10;
	public long Playhandle;
	public int nStream;// 0 主码流, 1 子码流
	public int nComType;
}
