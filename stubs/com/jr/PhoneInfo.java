/*
 * Stand-in for the maker's device SDK (com.jr): the phone registered with the push layer.
 */
package com.jr;

public class PhoneInfo {
	public String mac;
	public int type;
}
