/*
 * Holds an optional Activity and a Jackson ObjectMapper for subclasses; the no-argument
 * constructor leaves the Activity null.
 */
package com.mobile.ezeye.other;

import android.app.Activity;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseDao {
	protected Activity mActivity = null;
	// json转换用的类
	ObjectMapper mObjectMapper = new ObjectMapper();
	public BaseDao(){
	}
	public BaseDao(Activity activity){
		mActivity = activity;
	}
}
