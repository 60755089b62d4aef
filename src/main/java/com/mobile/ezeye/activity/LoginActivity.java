/*
 * Runs the login screen: it fills the form from the "userInfo" preferences, starts the network SDK
 * against a server on a background thread, then fetches the user's devices, stores them in
 * EphemeralData and opens MyEyeMainActivity. The work is driven by mHandler messages: 0 starts the
 * SDK, 2 validates the form and logs in on a worker thread, and 4 reports a failure code on the UI
 * thread. Auto-login happens when "Cancellation" is false: initData posts 0 with arg1 1, and a
 * successful start posts 2 one second later. The register and change-password screens send a
 * username back through onActivityResult.
 */
package com.mobile.ezeye.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jr.DevInfo;
import com.jr.NetSdk;
import com.jr.UserInfo;
import com.mobile.ezeye.R;
import com.mobile.ezeye.base.BaseActivity;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.utils.MyToast;
import com.mobile.ezeye.utils.OutputDebug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	private static final String MYLOG = "LoginActivity";

	/**
	 * Counts back presses in the current 3-second window; it is volatile because the Timer thread
	 * resets it to 0.
	 */
	private volatile int keyBackCount = 0;

	private Handler mHandler = null;

	private ViewHolder mViewHolder;

	private NetSdk mNetSdk = null;

	private UserInfo mUserInfo;

	private EphemeralData mEphemeralData;

	/**
	 * True while the server IP and port fields are shown; the senior button toggles it.
	 */
	private boolean mbSenior = false;

	private DBHelper mDBHelper;
	
	private RelativeLayout mLoginRl;
	
	/**
	 * Set by InitGetInfo only when GetInfoInit returns a positive value; the login worker runs
	 * InitGetInfo first whenever this is false.
	 */
	private boolean mbinit = false;

	private AlertDialog mWaitDlg;

	private SharedPreferences spFerences;

	/**
	 * Holds the form widgets that initLayout looks up once, so the handler and click listener can
	 * reuse them.
	 */
	class ViewHolder {
		EditText userName;
		EditText passWord;
		EditText serverIp;
		EditText serverPort;
		Button loginBtn;
		Button modifypwdBtn;
		Button registerBtn;
		Button seniorBtn;
		Button tryBtn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		mViewHolder = new ViewHolder();

		// 0: init server info, 2: login, 4: login failed
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Used only by case 0: 1 makes InitGetInfo go on to log in or report failure, 0
				// only starts the SDK.
				int nType = msg.arg1;
				switch (msg.what) {
				case 0:
					// InitGetInfo does a host name lookup and the SDK start, so it runs off the
					// main thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							InitGetInfo(nType);
						}
					}).start();
					break;
				case 2:
					// The fields are read on the UI thread before the worker starts and are
					// captured by it as effectively final locals.
					String username = mViewHolder.userName.getText().toString();
					String password = mViewHolder.passWord.getText().toString();
					// An empty field aborts before any network call; the form is shown again and
					// the wait dialog closed, so the user is not left on the spinner.
					if (username.equals("")) {
						Toast.makeText(LoginActivity.this, R.string.noempty_username, Toast.LENGTH_SHORT)
								.show();
						mLoginRl.setVisibility(View.VISIBLE);
						if (mWaitDlg.isShowing()) {
							mWaitDlg.dismiss();
						}
						break;
					} else if (password.equals("")) {
						Toast.makeText(LoginActivity.this, R.string.password_error2, Toast.LENGTH_SHORT)
								.show();
						mLoginRl.setVisibility(View.VISIBLE);
						if (mWaitDlg.isShowing()) {
							mWaitDlg.dismiss();
						}
						break;
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							// A fresh button login has cleared mbinit, so the SDK is started
							// again, with type 0 so that no extra message is posted.
							if (!mbinit) {
								InitGetInfo(0);
							}
							// GetDeviceByUserName fills this preallocated array of 100 DevInfo and
							// returns how many it wrote, or a negative error code.
							int nCount = 100;
							DevInfo[] infos = new DevInfo[nCount];
							for (int i = 0; i < nCount; i++) {
								infos[i] = new DevInfo();
							}
							nCount = (int) mNetSdk.GetDeviceByUserName(infos, nCount, username, password);
							if (nCount >= 0) {
								for (int j = 0; j < nCount; j++) {
									infos[j].devStatus = 7;
									infos[j].Socketstyle = 2;
									// Ip takes the serial number, and bLocalDev is false for
									// devices that came from the account.
									infos[j].Ip = infos[j].SerialNumber;
									infos[j].bLocalDev = false;
									if (mEphemeralData == null) {
										OutputDebug.OutputDebugLogD(MYLOG, "mEphemeralData null");
									}
									if (mEphemeralData.mDevInfoList == null) {
										OutputDebug.OutputDebugLogD(MYLOG, "mDevInfoList null");
									}
									if (mEphemeralData != null && mEphemeralData.mDevInfoList != null) {
										mEphemeralData.inputDevData(infos[j]);
									}
								}
								Intent it = new Intent();
								// logintype 1 tells MyEyeMainActivity that this is an account
								// login; the try button passes 0.
								it.putExtra("logintype", 1);
								it.setClass(LoginActivity.this, MyEyeMainActivity.class);
								startActivity(it);
								finish();
							} else {
								
								// A failure is sent back as what 4 with the code in arg1, because
								// toasts and views must be changed on the UI thread.
								Message msg = Message.obtain();
								msg.what = 4;
								msg.arg1 = nCount;
								OutputDebug.OutputDebugLogD(MYLOG, "LoginRet:"+nCount);
								mHandler.sendMessage(msg);
							}
						}
					}).start();
					break;
				case 4:
					// -21 and -22 get their own messages, as in ModifypwdActivity; any other
					// negative code gets the generic login failure message.
					switch (msg.arg1) {
					case -21:
						Toast.makeText(getApplicationContext(), R.string.user_not_exist,
								Toast.LENGTH_SHORT).show();
						break;
					case -22:
						Toast.makeText(getApplicationContext(), R.string.modify_e,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(), R.string.login_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
					mLoginRl.setVisibility(View.VISIBLE);
					if (mWaitDlg.isShowing()) {
						mWaitDlg.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		mNetSdk = NetSdk.getInstance();
		initLayout();
		initData();
	}

	public void initData() {
		mUserInfo = UserInfo.getInstance();
		mEphemeralData = EphemeralData.getInstance(LoginActivity.this);
		spFerences = getSharedPreferences("userInfo", MODE_PRIVATE);

		// The default is true, so on a first run the form is shown and no auto-login starts;
		// pressing login stores false.
		boolean bCancellation = spFerences.getBoolean("Cancellation", true);

		String str = spFerences.getString("UserName", null);
		if (str != null) {
			mViewHolder.userName.setText(str);
			mUserInfo.UserName = str;
		}
		str = spFerences.getString("PassWord", null);
		// The saved password is restored only when auto-login is active.
		if (str != null && !bCancellation) {
			mViewHolder.passWord.setText(str);
			mUserInfo.PassWord = str;
		}
		str = spFerences.getString("ServerIp", null);
		if (str != null) {
			mViewHolder.serverIp.setText(str);
		}
		str = spFerences.getString("ServerPort", null);
		if (str != null) {
			mViewHolder.serverPort.setText(str);
		}
		// The dialog can't be cancelled by an outside touch; the login button builds its own only
		// if this one is missing.
		if (mWaitDlg == null) {
			mWaitDlg = new AlertDialog.Builder(this).create();
			mWaitDlg.setMessage(getString(R.string.logining));
			mWaitDlg.setView(new ProgressBar(this));
			mWaitDlg.setCanceledOnTouchOutside(false);
		}
		// Example: with "Cancellation" false, the dialog shows, case 0 runs InitGetInfo(1), and a
		// positive result posts 2 after 1000 ms, which logs in with the restored fields.
		if (!bCancellation) {
			if (!mWaitDlg.isShowing()) {
				mWaitDlg.show();
			}
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			mLoginRl.setVisibility(View.VISIBLE);
		}
		// The database is opened after the SDK start is posted; that start runs on its own thread.
		mDBHelper = DBHelper.getInstance(this);
		mDBHelper.CreateDatabase();
	}

	public void initLayout() {
		mLoginRl = (RelativeLayout) findViewById(R.id.login_rl);
		mViewHolder.seniorBtn = (Button) findViewById(R.id.senior);
		mViewHolder.seniorBtn.setOnClickListener(MyOnClickListener);
		mViewHolder.userName = (EditText) findViewById(R.id.username);
		mViewHolder.passWord = (EditText) findViewById(R.id.passwd);
		mViewHolder.serverIp = (EditText) findViewById(R.id.serverip);
		mViewHolder.serverPort = (EditText) findViewById(R.id.serverport);
		mViewHolder.loginBtn = (Button) findViewById(R.id.login_btn);
		mViewHolder.loginBtn.setOnClickListener(MyOnClickListener);
		mViewHolder.registerBtn = (Button) findViewById(R.id.regitsterbtn);
		mViewHolder.registerBtn.setOnClickListener(MyOnClickListener);
		mViewHolder.modifypwdBtn = (Button) findViewById(R.id.modifypwdbtn);
		mViewHolder.modifypwdBtn.setOnClickListener(MyOnClickListener);
		mViewHolder.tryBtn = (Button) findViewById(R.id.try_btn);
		mViewHolder.tryBtn.setOnClickListener(MyOnClickListener);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = null;
			switch (v.getId()) {
			case R.id.senior:
				// Each press toggles the advanced server fields between VISIBLE and GONE.
				if (mbSenior == false) {
					mViewHolder.serverIp.setVisibility(View.VISIBLE);
					mViewHolder.serverPort.setVisibility(View.VISIBLE);
					mbSenior = true;
				} else {
					mViewHolder.serverIp.setVisibility(View.GONE);
					mViewHolder.serverPort.setVisibility(View.GONE);
					mbSenior = false;
				}
				break;
			case R.id.login_btn:
				if (mWaitDlg == null) {
					mWaitDlg = new AlertDialog.Builder(LoginActivity.this).create();
					mWaitDlg.setTitle(R.string.prompt);
					mWaitDlg.setMessage(getString(R.string.logining));
					mWaitDlg.setView(new ProgressBar(LoginActivity.this));
				}
				if (mWaitDlg.isShowing() == false)
					mWaitDlg.show();

				// The message is handled only after this onClick returns, so the preferences below
				// are already committed and mbinit cleared when the worker reads them.
				Message msg = Message.obtain();
				msg.what = 2;
				mHandler.sendMessage(msg);

				SharedPreferences.Editor editor = spFerences.edit();
				editor.putBoolean("Cancellation", false);
				editor.putString("UserName", mViewHolder.userName.getText().toString());
				editor.putString("PassWord", mViewHolder.passWord.getText().toString());
				editor.putString("ServerIp", mViewHolder.serverIp.getText().toString());
				editor.putString("ServerPort", mViewHolder.serverPort.getText().toString());
				editor.commit();
				mbinit = false;// InitGetInfo again, with the server address just saved
				mUserInfo.UserName = mViewHolder.userName.getText().toString();
				mUserInfo.PassWord = mViewHolder.passWord.getText().toString();
				break;
			case R.id.regitsterbtn:
				it = new Intent();
				it.setClass(LoginActivity.this, RegitsterActivity.class);
				startActivityForResult(it, 0);
				break;
			case R.id.modifypwdbtn:
				it = new Intent();
				it.setClass(LoginActivity.this, ModifypwdActivity.class);
				startActivityForResult(it, 1);
				break;
			// Enters the main screen without an account (logintype 0) and closes the login screen.
			case R.id.try_btn:
				it = new Intent();
				it.putExtra("logintype", 0);
				it.setClass(LoginActivity.this, MyEyeMainActivity.class);
				startActivity(it);
				finish();
				break;

			}

		}
	};

	/**
	 * Starts the SDK, trying the server in this order: the address from a lookup, then a literal
	 * fallback, then the saved ServerIp and ServerPort when they are not empty. The port defaults
	 * to 15010. With type 1, success posts login (what 2) after 1000 ms and failure posts what 4
	 * with the SDK's code; with type 0 only mbinit changes.
	 */
	private void InitGetInfo(int type) {
		String serverip;
		int serverport = 15010;

		InetAddress INA;
		try {
			INA = InetAddress.getByName("203.0.113.10");
			serverip = INA.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			serverip = "203.0.113.20";
		}
		if (!spFerences.getString("ServerIp", "").equals("")) {
			serverip = spFerences.getString("ServerIp", "");
		}
		if (!spFerences.getString("ServerPort", "").equals("")) {
			serverport = Integer.parseInt(spFerences.getString("ServerPort", ""));
		}
		int ret = mNetSdk.GetInfoInit(serverip, serverport, 5);
		if (ret > 0) {
			mbinit = true;
			if (type == 1)
				mHandler.sendEmptyMessageDelayed(2, 1000);
			OutputDebug.OutputDebugLogD(MYLOG, "初始化成功");
		}else {
			mbinit = false;
			if (type == 1)
				mHandler.obtainMessage(4, ret, 0).sendToTarget();
		}
	}

	/**
	 * Closes the activity through defaultFinish when the animation it is attached to ends.
	 */
	private class tvOffAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			defaultFinish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	// When calling the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. The first press shows a hint and starts a 3-second
		// timer that resets the count, and a second press within that window finishes the
		// activity.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyBackCount++) {
			case 0:
				MyToast.makeTextShort(this, R.string.keyback_msg, true);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						keyBackCount = 0;
						timer.cancel();
					}
				}, 3000);
				break;
			case 1:
				finish();
			default:
				break;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that returns RESULT_OK carries the account name in "username", which goes
		// into the user name field.
		switch (resultCode) {
		case RESULT_OK:
			String username = data.getStringExtra("username");
			mViewHolder.userName.setText(username);
			break;
		default:
			break;
		}

	}

	/**
	 * when destroy call
	 */
	@Override
	public void onDestroy() {
		// The wait dialog is dismissed before the window goes away, because a dialog still showing
		// at that point is reported by Android as a leaked window.
		if (mWaitDlg.isShowing()) {
			mWaitDlg.dismiss();
		}
		System.gc();
		super.onDestroy();
	}
}
