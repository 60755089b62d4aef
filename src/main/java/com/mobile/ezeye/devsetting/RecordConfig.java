/*
 * The settings are read synchronously in onCreate with GetRecordConfig, where 0 means success.
 * mCfg holds two values: [0] the record mode as a position in playback_recordmodes and [1] the
 * pre-record seconds. Save writes the two spinner positions back with SetRecordConfig, shows
 * whether it succeeded and finishes in both cases.
 */
package com.mobile.ezeye.devsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.jr.NetSdk;
import com.mobile.ezeye.R;
import com.mobile.ezeye.base.BaseActivity;

import java.util.ArrayList;

/**
 * Record settings of the recorder given by LoginId: record mode (always, on alarm or motion, off)
 * and pre-record seconds (0..30), read from the device and saved back with the save button.
 */
public class RecordConfig extends BaseActivity implements View.OnClickListener {
	private NetSdk mNetSdk;
	private long mLoginId;
	private int[] mCfg = new int[2];
	private Spinner mModeSp;
	private Spinner mPreRecordSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_config);
		mNetSdk = NetSdk.getInstance();
		mLoginId = getIntent().getLongExtra("LoginId", 0);
		mModeSp = (Spinner) findViewById(R.id.recordmode);
		ArrayAdapter<CharSequence> modes = ArrayAdapter.createFromResource(this,
				R.array.playback_recordmodes, android.R.layout.simple_spinner_item);
		modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mModeSp.setAdapter(modes);
		ArrayList<Integer> seconds = new ArrayList<Integer>();
		// The list starts at 0, so a position equals its number of seconds with no offset, unlike
		// the frame-rate list in EncodeConfig.
		for (int i = 0; i <= 30; i++) {
			seconds.add(i);
		}
		ArrayAdapter<Integer> secadapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, seconds);
		secadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPreRecordSp = (Spinner) findViewById(R.id.prerecord);
		mPreRecordSp.setAdapter(secadapter);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.save_btn)).setOnClickListener(this);
		// If the read fails, both spinners stay at position 0, and saving would send mode position
		// 0 with 0 seconds.
		if (mNetSdk.GetRecordConfig(mLoginId, mCfg) == 0) {
			mModeSp.setSelection(mCfg[0]);
			mPreRecordSp.setSelection(mCfg[1]);
		} else {
			Toast.makeText(this, R.string.playback_read_f, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			mCfg[0] = mModeSp.getSelectedItemPosition();
			mCfg[1] = mPreRecordSp.getSelectedItemPosition();
			if (mNetSdk.SetRecordConfig(mLoginId, mCfg) == 0) {
				Toast.makeText(this, R.string.playback_save_s, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.playback_save_f, Toast.LENGTH_SHORT).show();
			}
			// Reached after both success and failure, so the screen closes either way.
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
