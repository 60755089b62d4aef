/*
 * Stand-in for the maker's device SDK (com.jr): a recorder found on the LAN by
 * NetSdk.SearchDevice.
 */
package com.jr;

public class SearchDeviceInfo {
	public String DevName;
	public String SerialNumber;
	public String Ip;
	public int TCPPort;
	public String sMac;
	public String UserName;
	public int Socketstyle;
}
