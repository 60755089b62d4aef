/*
 * Registration screen that checks the form, then calls NetSdk.UserRegister on a background thread
 * while a modal progress dialog is shown. The worker reports back through mHandler: message 0
 * means success, and message 1 means failure with the SDK return code in arg1. On success the
 * worker also returns RESULT_OK with the username to LoginActivity and finishes. Cancel and back
 * both finish with RESULT_CANCELED.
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

public class RegitsterActivity extends BaseActivity implements View.OnClickListener {

	private AlertDialog mWaitDlg;
	private EditText mUserNameEt;
	private EditText mPassWordEt;
	private EditText mEnsurePassWordEt;
	private Button mBackBtn;
	private Button mOkBtn;
	private Button mCancelBtn;
	private NetSdk mNetSdk;

	/**
	 * This field is built when the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and can dismiss the dialog and show toasts for the worker.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mWaitDlg.dismiss();
				Toast.makeText(getApplicationContext(), R.string.register_s, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				switch (msg.arg1) {
				// Return code -23 gets the register_exist message, and any other failing code gets
				// the generic register_f message.
				case -23:
					Toast.makeText(getApplicationContext(), R.string.register_exist, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), R.string.register_f, Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.register);
		init();

	}

	private void init() {
		mNetSdk = NetSdk.getInstance();
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mBackBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		mUserNameEt = (EditText) findViewById(R.id.username);
		mPassWordEt = (EditText) findViewById(R.id.passwd);
		mEnsurePassWordEt = (EditText) findViewById(R.id.surepwd);
		// The dialog is built only once, with a ProgressBar as its only content. Touches outside
		// it do not close it, so it stays up until the handler dismisses it.
		if (mWaitDlg == null) {
			mWaitDlg = new AlertDialog.Builder(this).create();
			mWaitDlg.setView(new ProgressBar(this));
			mWaitDlg.setCanceledOnTouchOutside(false);
		}

	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		// Cancel and back fall through to the same branch.
		case R.id.cancel_btn:
		case R.id.back_btn:
			it = new Intent(this, LoginActivity.class);
			setResult(RESULT_CANCELED, it);
			finish();
			break;
		case R.id.ok_btn:
			// The checks run in order: empty username, then empty password, then a confirmation
			// that differs from the password. The first one that fails shows its toast and breaks
			// out before the dialog shows or any thread starts.
			if (mUserNameEt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), R.string.noempty_username, Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (mPassWordEt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), R.string.password_error2, Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (!mEnsurePassWordEt.getText().toString().equals(mPassWordEt.getText().toString())) {
				Toast.makeText(getApplicationContext(), R.string.password_error1, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			mWaitDlg.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The text is read when the thread runs, not when the button was clicked.
					final String username = mUserNameEt.getText().toString();
					final String password = mPassWordEt.getText().toString();
					// The SDK result is narrowed to int, and only 1 counts as success. For
					// example, a return of -23 becomes message what=1 with arg1=-23.
					int ret = (int) mNetSdk.UserRegister(username, password);
					if (ret == 1) {
						mHandler.sendEmptyMessage(0);
						Intent okit = new Intent(RegitsterActivity.this, LoginActivity.class);
						// The entered username is returned to LoginActivity under "username" with
						// RESULT_OK.
						okit.putExtra("username", username);
						setResult(RESULT_OK, okit);
						finish();
					} else {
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
