/*
 * Shows the device editing layout and adds no behaviour of its own beyond inflating it.
 */
package com.mobile.ezeye.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mobile.ezeye.R;
import com.mobile.ezeye.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class EditDeviceActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		
	}
}
