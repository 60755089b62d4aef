/*
 * Holds in-memory session state shared through a lazily created singleton: the device list, a
 * progress-bar flag for each device, sixteen window slots and login values. Devices are added with
 * inputDevData, which also sets up their flag. clearData empties the device collections but leaves
 * the window slots in place.
 */
package com.mobile.ezeye.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.jr.APPUpdate;
import com.jr.DevInfo;
import com.mobile.ezeye.utils.OutputDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EphemeralData {
	private Context mContext = null;
	
	/**
	 * Created once by getInstance; the Context from the first call is the one kept.
	 */
	private static EphemeralData instance = null;
	
	public APPUpdate mAppUpdate = null;
	public List<DevInfo> mDevInfoList = null;
	public List<Bundle> mWndInfoList = null;
	public HashMap<Integer,Integer> mDeleteDevPosMap = null;
	public HashMap<Integer,Boolean> mShowGropPBarMap = null;

	public long mLoginId = 0;
	public int mLoginSType = 0;
	
	/**
	 * 获得单一对象
	 */
	public synchronized static EphemeralData getInstance(Context context) {
		if (instance == null) {
			instance = new EphemeralData(context);
		}
		return instance;
	}	

	
	/**
	 * 构造函数
	 */
	public EphemeralData(Context context) {
		mContext = context;
		initData();
	}
	
	@SuppressLint("UseSparseArrays")
	private void initData() {
		OutputDebug.OutputDebugLogD("EphemeralData", "EphemeralData init");
		mAppUpdate = new APPUpdate();
		mDevInfoList = new ArrayList<DevInfo>();
		
		mWndInfoList = new ArrayList<Bundle>();
		mDeleteDevPosMap = new HashMap<Integer, Integer>();
		mShowGropPBarMap = new HashMap<Integer, Boolean>();
		
		// Sixteen window slots, each starting with gpos and cpos of -1; updateWndInfo never writes
		// a negative, so -1 only comes from here.
		for(int i = 0; i < 16; i++){
			Bundle bundle = new Bundle();
			bundle.putInt("gpos", -1);
			bundle.putInt("cpos", -1);
			mWndInfoList.add(bundle);
		}
	}
	
	/**
	 * inputDevData:更新添加的设备.
	 */
	public void inputDevData(DevInfo info){
		if(info == null)
			return;

		// The key is the list size before adding, which is the new device's index: with three
		// devices present, the new one gets key 3 with false.
		mShowGropPBarMap.put(mDevInfoList.size(), false);
		mDevInfoList.add(info);
	}
	
	/**
	 * inputShowBarData:更新添加的设备ProcessBar参数.
	 */
	public void inputShowBarData(int devNO, boolean isShow){
		synchronized(mShowGropPBarMap)
		{
			mShowGropPBarMap.put(devNO, isShow);
		}
	}
	
	/**
	 * getShowBarData:获得是否显示进度条.
	 */
	public boolean getShowBarData(int location){
		synchronized(mShowGropPBarMap)
		{
			// location must already be a key; the stored Boolean is unboxed into the result.
			boolean isShow = mShowGropPBarMap.get(location);
			return isShow;
		}
	}
	
	/**
	 * updateWndInfo:更新单个窗口数据.
	 */
	public void updateWndInfo(int wndNO, int gpos, int cpos) {
		// Negative positions are ignored and the slot is left unchanged; wndNO must be within 0 to
		// 15.
		if(gpos < 0 || cpos < 0)
			return;
		
		mWndInfoList.get(wndNO).putInt("gpos", gpos);
		mWndInfoList.get(wndNO).putInt("cpos", cpos);
	}
	
	/**
	 * mWndInfoList is not cleared, so the window slots keep their values across a reset.
	 */
	public void clearData()
	{
		if(mDevInfoList != null)
			mDevInfoList.clear();
		if(mShowGropPBarMap != null)
			mShowGropPBarMap.clear();
		if(mDeleteDevPosMap != null)
			mDeleteDevPosMap.clear();
	}
	
	
}
