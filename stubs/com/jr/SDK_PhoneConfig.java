/*
 * Stand-in for the maker's device SDK (com.jr): phone push configuration of a device.
 */
package com.jr;

public class SDK_PhoneConfig {
	public String acme;
	public String asid;// 推送 id (NetSdk.PushLayerInit)
	public String command;
	public String username;
	public String password;
}
