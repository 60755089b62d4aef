/*
 * Stand-in for the maker's device SDK (com.jr): the account in use.
 */
package com.jr;

public class UserInfo {
	private static UserInfo instance = null;
	public String UserName;
	public String PassWord;

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}
}
