/*
 * Stand-in for the maker's device SDK (com.jr): one device of the device list, as the app and
 * com.jr.NetSdk pass it around.
 */
package com.jr;

import java.util.ArrayList;

public class DevInfo {
	public byte[] DevName;// GBK
	public String SerialNumber;
	public String Ip;
	public int TCPPort;
	public byte[] UserName;// GBK
	public String PassWord;
	// 2 序列号, 0 IP
	public int Socketstyle;
	public boolean bLocalDev = true;
	// 7 未登录, 5 登录中, 6 已登录, 1 登录失败
	public int devStatus = 7;
	public long LoginId;
	public boolean bCurPlay;
	// 登录成功后由 NetSdk.onLoginDev 填写
	public int ChannelNum;
	public ArrayList<ChnInfo> ChnInfoList = new ArrayList<ChnInfo>();

	/**
	 * Builds one idle channel entry (status 10) per channel of the logged-in recorder.
	 */
	public void inputChnData(int wndNo) {
		ChnInfoList.clear();
		for (int i = 0; i < ChannelNum; i++) {
			ChnInfo chn = new ChnInfo();
			chn.ChannelNo = i;
			chn.devStatus = 10;
			ChnInfoList.add(chn);
		}
	}

	public void clearData() {
		ChnInfoList.clear();
	}
}
