/*
 * The settings are read synchronously in onCreate with GetEncodeConfig, where a return of 0 means
 * success. mCfg holds three values: [0] the resolution as a position in playback_resolutions, [1]
 * the frame rate, and [2] the bit rate. The save button copies the spinner positions and the
 * parsed bit rate back into mCfg, calls SetEncodeConfig and finishes the activity whether or not
 * the save succeeded. A bit rate that cannot be parsed keeps the screen open.
 */
package com.mobile.ezeye.devsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jr.NetSdk;
import com.mobile.ezeye.R;
import com.mobile.ezeye.base.BaseActivity;

import java.util.ArrayList;

/**
 * Encode settings of the recorder given by LoginId: resolution, frame rate (1..25) and bit rate
 * (kbps), read from the device and saved back with the save button.
 */
public class EncodeConfig extends BaseActivity implements View.OnClickListener {
	private NetSdk mNetSdk;
	private long mLoginId;
	private int[] mCfg = new int[3];
	private Spinner mResolutionSp;
	private Spinner mFrameRateSp;
	private EditText mBitRateEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encode_config);
		mNetSdk = NetSdk.getInstance();
		// Defaults to 0 when the intent carries no LoginId.
		mLoginId = getIntent().getLongExtra("LoginId", 0);
		mResolutionSp = (Spinner) findViewById(R.id.resolution);
		ArrayAdapter<CharSequence> resolutions = ArrayAdapter.createFromResource(this,
				R.array.playback_resolutions, android.R.layout.simple_spinner_item);
		resolutions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mResolutionSp.setAdapter(resolutions);
		ArrayList<Integer> rates = new ArrayList<Integer>();
		// Positions 0..24 hold rates 1..25, so a position is always the rate minus one.
		for (int i = 1; i <= 25; i++) {
			rates.add(i);
		}
		ArrayAdapter<Integer> rateadapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, rates);
		rateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFrameRateSp = (Spinner) findViewById(R.id.framerate);
		mFrameRateSp.setAdapter(rateadapter);
		mBitRateEt = (EditText) findViewById(R.id.bitrate);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.save_btn)).setOnClickListener(this);
		// If the read fails, the controls keep their defaults: resolution position 0, rate 1 and
		// an empty bit-rate field.
		if (mNetSdk.GetEncodeConfig(mLoginId, mCfg) == 0) {
			mResolutionSp.setSelection(mCfg[0]);
			// A frame rate of 25 selects position 24.
			mFrameRateSp.setSelection(mCfg[1] - 1);
			mBitRateEt.setText(String.valueOf(mCfg[2]));
		} else {
			Toast.makeText(this, R.string.playback_read_f, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			mCfg[0] = mResolutionSp.getSelectedItemPosition();
			mCfg[1] = mFrameRateSp.getSelectedItemPosition() + 1;
			try {
				// An empty field, a non-number or a value past the int range throws here. The
				// toast then shows and break skips both the save and finish.
				mCfg[2] = Integer.parseInt(mBitRateEt.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.playback_bitrate_error, Toast.LENGTH_SHORT).show();
				break;
			}
			if (mNetSdk.SetEncodeConfig(mLoginId, mCfg) == 0) {
				Toast.makeText(this, R.string.playback_save_s, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.playback_save_f, Toast.LENGTH_SHORT).show();
			}
			// Reached after both success and failure, so a failed save still closes the screen.
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
