/*
 * Thin static wrappers that pass a tag and a message to Android's Log at info, error, debug,
 * verbose or warning level, plus one that prints to standard output.
 */
package com.mobile.ezeye.utils;

import android.util.Log;

public class OutputDebug
{
	public static void OutputDebugLogI(String tag,String msg)
	{
		Log.i(tag, msg);
	}
	
	public static void OutputDebugLogE(String tag,String msg)
	{
		Log.e(tag, msg);
	}
	
	public static void OutputDebugLogD(String tag,String msg)
	{
		Log.d(tag, msg);
	}
	
	public static void OutputDebugLogV(String tag,String msg)
	{
		Log.v(tag, msg);
	}
	
	public static void OutputDebugLogW(String tag,String msg)
	{
		Log.w(tag, msg);
	}
	public static void OutputDebugSysOut(String msg)
	{
		System.out.println(msg);
	}
}
