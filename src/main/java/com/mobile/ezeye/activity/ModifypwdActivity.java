/*
 * Shows a change-password form. The OK button checks the fields locally, shows a wait dialog and
 * calls NetSdk.PswChange on a worker thread. The worker posts a result message to mHandler for the
 * toast. On success it also returns RESULT_OK with the user name to LoginActivity and finishes;
 * cancel and back return RESULT_CANCELED.
 */
package com.mobile.ezeye.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jr.NetSdk;
import com.mobile.ezeye.R;
import com.mobile.ezeye.base.BaseActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ModifypwdActivity extends BaseActivity implements View.OnClickListener {

	private AlertDialog mWaitDlg;
	private ProgressBar mWaitPb;
	private EditText mUserNameEt;
	private EditText mOldPassWordEt;
	private EditText mNewPassWordEt;
	private EditText mEnsurePassWordEt;
	private Button mBackBtn;
	private Button mOkBtn;
	private Button mCancelBtn;
	private NetSdk mNetSdk;
	/**
	 * Written by the lookup thread started in init: the resolved host address, or a literal
	 * fallback if resolution fails.
	 */
	private String mServerip;

	/**
	 * what 0 reports success; what 1 reports failure with the SDK code in arg1 (-22, -21 or
	 * other). Both cases close the wait dialog.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mWaitDlg.dismiss();
				Toast.makeText(getApplicationContext(), R.string.modify_s, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				switch (msg.arg1) {
				case -22:
					Toast.makeText(getApplicationContext(), R.string.modify_e, Toast.LENGTH_SHORT).show();
					break;
				case -21:
					Toast.makeText(getApplicationContext(), R.string.user_not_exist, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(getApplicationContext(), R.string.modify_f, Toast.LENGTH_SHORT).show();
					break;
				}
				mWaitDlg.dismiss();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd);
		init();

	}

	private void init() {
		mNetSdk = NetSdk.getInstance();
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mWaitPb = (ProgressBar) findViewById(R.id.wait);
		mBackBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		mUserNameEt = (EditText) findViewById(R.id.username);
		mOldPassWordEt = (EditText) findViewById(R.id.oldpasswd);
		mNewPassWordEt = (EditText) findViewById(R.id.newpasswd);
		mEnsurePassWordEt = (EditText) findViewById(R.id.surepwd);
		// The name lookup runs on its own thread, so init returns without waiting for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				InetAddress INA;
				try {
					INA = InetAddress.getByName("203.0.113.10");
					mServerip = INA.getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mServerip = "203.0.113.20";
				}
			}
		}).start();
		if (mWaitDlg == null) {
			mWaitDlg = new AlertDialog.Builder(this).create();
			mWaitDlg.setView(new ProgressBar(this));
			mWaitDlg.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * Returns 0 when no SDK instance is present, otherwise the long result of PswChange narrowed
	 * to int; only 1 is treated as success.
	 */
	private int onModifypwd(String username, String oldpassword, String newpassword) {
		int lret = 0;
		if (mNetSdk != null) {
			lret = (int) mNetSdk.PswChange(username, oldpassword, newpassword);
		}
		return lret;
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.cancel_btn:
			it = new Intent(this, LoginActivity.class);
			setResult(RESULT_CANCELED, it);
			finish();
			break;
		case R.id.back_btn:
			it = new Intent(this, LoginActivity.class);
			setResult(RESULT_CANCELED, it);
			finish();
			break;
		case R.id.ok_btn:
			// The checks run in this order: an empty old or new password is rejected first, then a
			// confirmation that doesn't match the new password.
			if (mNewPassWordEt.getText().toString().equals("")
					|| mOldPassWordEt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), R.string.password_error2, Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (!mEnsurePassWordEt.getText().toString().equals(mNewPassWordEt.getText().toString())) {
				Toast.makeText(getApplicationContext(), R.string.password_error1, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			mWaitDlg.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String username = mUserNameEt.getText().toString();
					final String oldpassword = mOldPassWordEt.getText().toString();
					final String newpassword = mNewPassWordEt.getText().toString();
					int ret = onModifypwd(username, oldpassword, newpassword);
					// On success the result intent is set before finish so LoginActivity receives
					// the user name in onActivityResult.
					if (ret == 1) {
						mHandler.sendEmptyMessage(0);
						Intent okit = new Intent(ModifypwdActivity.this, LoginActivity.class);
						okit.putExtra("username", username);
						setResult(RESULT_OK, okit);
						finish();
					} else {
						// A failure code goes to the UI thread as what 1 so the toast and dialog
						// are handled there.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = ret;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		}
	}
}
