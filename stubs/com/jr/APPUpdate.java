/*
 * Stand-in for the maker's device SDK (com.jr): app version check, filled by NetSdk.SysUpdate.
 */
package com.jr;

public class APPUpdate {
	public String APPVision;// 当前版本
	public int SignUpdate;// 1 有新版本
	public byte[] APPUpdateTip;// GBK
}
