/*
 * Holds the snapshot and video-record folder paths under external storage as per-instance strings,
 * with getters and setters.
 */
package com.mobile.ezeye.utils;

import android.os.Environment;

public class MyPath
{
	/**
	 * Built once, when the instance is created.
	 */
	public String PATH_PHOTO = Environment.getExternalStorageDirectory()+ "/MyEye/snapshot";
	public String PATH_VIDEO = Environment.getExternalStorageDirectory()+ "/MyEye/videorecord";
	public String getPATH_PHOTO() {
		return PATH_PHOTO;
	}
	public void setPATH_PHOTO(String pATH_PHOTO) {
		PATH_PHOTO = pATH_PHOTO;
	}
	public String getPATH_VIDEO() {
		return PATH_VIDEO;
	}
	public void setPATH_VIDEO(String pATH_VIDEO) {
		PATH_VIDEO = pATH_VIDEO;
	}
}
