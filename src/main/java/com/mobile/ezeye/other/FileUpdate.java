/*
 * Process-wide relay that forwards video and image file changes to at most one listener of each
 * kind. Callers take the shared instance from getInstance, register listeners with the setters,
 * and report files through onUpdateVideoFile or onUpdateImageFile, which pass the method code and
 * absolute path on, or do nothing when no listener is set.
 */
package com.mobile.ezeye.other;

import java.io.File;

public class FileUpdate {
	private static FileUpdate instance = null;
	
	public interface OnVideoUpdateListener{
		void onVideoUpdate(int method,String file);
	}
	public interface OnImageUpdateListener{
		void onImageUpdate(int method,String file);
	}
	private OnVideoUpdateListener mVideoUpdateLs;
	private OnImageUpdateListener mImageUpdateLs;
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized FileUpdate getInstance(){
		if (null == instance)
			instance = new FileUpdate();
		return instance;
	}
	
	/**
	 * A later call replaces the earlier listener; passing null stops delivery.
	 */
	public void setOnVideoUpdateListener(OnVideoUpdateListener Ls){
		mVideoUpdateLs = Ls;
	}
	public void setOnImageUpdateListener(OnImageUpdateListener Ls){
		mImageUpdateLs = Ls;
	}
	
	public void onUpdateVideoFile(int method,File videofile){
		if(mVideoUpdateLs != null){
			mVideoUpdateLs.onVideoUpdate(method, videofile.getAbsolutePath());
		}
	}
	public void onUpdateImageFile(int method,File imagefile){
		if(mImageUpdateLs != null){
			mImageUpdateLs.onImageUpdate(method, imagefile.getAbsolutePath());
		}
	}
}
