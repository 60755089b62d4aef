package com.mobile.ezeye.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.mobile.ezeye.config.Config;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MyUtils {

	/**
	 * 获取版本号(versionName)
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取手机的MAC地址, wlan0优先, 没有则返回""
	 */
	public static String getMacAddress() {
		byte[] mac = null;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				byte[] addr = ni.getHardwareAddress();
				if (addr != null && addr.length > 0 && (mac == null || "wlan0".equals(ni.getName()))) {
					mac = addr;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		if (mac == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0) {
				sb.append(":");
			}
			sb.append(String.format("%02x", mac[i]));
		}
		return sb.toString();
	}

	/**
	 * 获取本程序任务栈顶的Activity类名, 没有则为启动的Activity
	 */
	public static String getBackClassName(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(10);
		for (RunningTaskInfo task : tasks) {
			if (task.topActivity != null && activity.getPackageName().equals(task.topActivity.getPackageName())) {
				return task.topActivity.getClassName();
			}
		}
		Intent it = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (it != null && it.getComponent() != null) {
			return it.getComponent().getClassName();
		}
		return null;
	}

	/**
	 * 序列号: 6到32位的字母或数字
	 */
	public static boolean isSn(String sn) {
		return sn != null && sn.matches("[A-Za-z0-9]{6,32}");
	}

	/**
	 * 录像类型: 文件名 "...-HH.mm.ss[T].rec" 中的T(1定时 2报警 3移动侦测 4手动)
	 */
	public static String getFileType(Context context, String fileName) {
		int type = 0;
		int pos = fileName.lastIndexOf('[');
		if (pos >= 0 && pos + 1 < fileName.length()) {
			type = fileName.charAt(pos + 1) - '0';
		}
		if (type < 0 || type >= Config.videotype_id.length) {
			type = 0;
		}
		return context.getString(Config.videotype_id[type]);
	}
}
