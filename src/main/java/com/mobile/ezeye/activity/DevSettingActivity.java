/*
 * Shows a three-row settings list for one device: an alarm switch, then links to encoding and
 * recording configuration. The login id, credentials and serial arrive as intent extras, initdata
 * copies them into a sync phone-config object, and the bound PushService later fills that object's
 * asid. Alarm state is kept in DBHelper per serial and mirrored in alarmbret. Tapping the switch
 * flips the icon, calls the SDK to open or close the alarm channel and stores "open" or "close".
 * The service is bound in onCreate and unbound in onDestroy.
 */
package com.mobile.ezeye.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jr.NetSdk;
import com.jr.SDK_PhoneConfig;
import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.DevSettingAdapter;
import com.mobile.ezeye.base.BaseActivity;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.devsetting.EncodeConfig;
import com.mobile.ezeye.devsetting.RecordConfig;
import com.mobile.ezeye.service.PushService;
import com.mobile.ezeye.view.CornerListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class DevSettingActivity extends BaseActivity {
	private String MYLOG = "SettingActivity";

	/**
	 * Holds the list view and the two parallel row lists; index i of datalist (label) and of
	 * imagelist (icon) describe the same row.
	 */
	class ViewHolder {
		CornerListView mListView;
		TextView mTitle_tv;
		ArrayList<HashMap<String, Object>> datalist = null;
		ArrayList<HashMap<String, Object>> imagelist = null;
		ImageView switchiv;
	}

	private DevSettingAdapter adapter;

	private ViewHolder mViewHolder;

	private DBHelper mDBHelper;

	private NetSdk mNetSdk;
	private PushService mPushService;
	private String mUserName;
	private String mPassWord;
	private String mSnid;
	private Long mLoginId;
	private byte[] mUUID;
	private ServiceConnection mServiceConnection;

	private SDK_PhoneConfig phoneconfig;
	/**
	 * Current alarm switch state: false unless getAlarmable reports true for this serial in init,
	 * then flipped on each tap.
	 */
	private boolean alarmbret;
	private boolean bret;
	private Intent it;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dev_setting);

		mNetSdk = NetSdk.getInstance();
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			// Runs once the bind completes, which is after onCreate has returned on the main
			// thread, so phoneconfig already exists here; if getUUID throws, asid keeps its
			// earlier value.
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mPushService = ((PushService.LocalBinder) service).getService();

				mPushService.init(DevSettingActivity.this);
				try {
					phoneconfig.asid = mPushService.getUUID();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};

		it = new Intent(this, PushService.class);
		bindService(it, mServiceConnection, Service.BIND_AUTO_CREATE);
		initdata();
		init();

	}

	private void initdata() {
		Intent intent = getIntent();
		// A missing LoginId extra yields 0, which is then passed to every SDK call and child
		// screen.
		mLoginId = intent.getLongExtra("LoginId", 0);
		mPassWord = intent.getStringExtra("PassWord");
		mUserName = intent.getStringExtra("Name");
		mSnid = intent.getStringExtra("Snid");
		phoneconfig = new SDK_PhoneConfig();
		phoneconfig.acme = "";
		phoneconfig.command = "sync";
		phoneconfig.password = mPassWord;
		phoneconfig.username = mUserName;
	}

	private void init() {
		mViewHolder = new ViewHolder();
		mDBHelper = DBHelper.getInstance(this);
		// Records this serial with both values "close" before its alarm state is read below.
		mDBHelper.AddDevSetInfo(mSnid, "close", "close");
		mViewHolder.datalist = new ArrayList<HashMap<String, Object>>();
		mViewHolder.imagelist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();

		map.put("item", R.string.alarm_config);
		System.out.println("AlarmOpenOrNot" + mDBHelper.getAlarmable(mSnid));
		// The row's icon starts from the stored state, so the switch image and alarmbret agree on
		// entry.
		if (mDBHelper.getAlarmable(mSnid)) {
			map1.put("image", R.drawable.autologin_on);
			alarmbret = true;
		} else {
			map1.put("image", R.drawable.autologin_off);
		}
		mViewHolder.datalist.add(map);
		mViewHolder.imagelist.add(map1);
		map = new HashMap<String, Object>();
		map1 = new HashMap<String, Object>();
		map.put("item", R.string.encode_config);
		map1.put("image", R.drawable.dis_indicate_right);
		mViewHolder.datalist.add(map);
		mViewHolder.imagelist.add(map1);
		map = new HashMap<String, Object>();
		map1 = new HashMap<String, Object>();
		map.put("item", R.string.record_config);
		map1.put("image", R.drawable.dis_indicate_right);
		mViewHolder.datalist.add(map);
		mViewHolder.imagelist.add(map1);
		adapter = new DevSettingAdapter(this, mViewHolder.datalist, mViewHolder.imagelist);
		mViewHolder.mListView = (CornerListView) findViewById(R.id.set_lv);
		mViewHolder.mListView.setAdapter(adapter);
		mViewHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which init added the rows: 0 alarm, 1 encoding, 2
				// recording.
				switch (position) {
				case 0:
					mViewHolder.switchiv = (ImageView) view.findViewById(R.id.image);
					// The icon, the SDK channel call and the stored string change together, then
					// alarmbret flips so the next tap reverses them; e.g. when the alarm is stored
					// as closed, a tap shows autologin_on, calls SetupAlarmChan and saves "open".
					if (alarmbret) {
						mViewHolder.switchiv.setImageResource(R.drawable.autologin_off);
						mNetSdk.CloseAlarmChan(mLoginId);
						mDBHelper.ModifyAlarmInfo("close", mSnid);
					} else {
						mViewHolder.switchiv.setImageResource(R.drawable.autologin_on);
						mNetSdk.SetupAlarmChan(mLoginId);
						mDBHelper.ModifyAlarmInfo("open", mSnid);
					}
					alarmbret = !alarmbret;
					break;

				case 1:
					Intent encode_it = new Intent(DevSettingActivity.this, EncodeConfig.class);
					encode_it.putExtra("LoginId", mLoginId);
					startActivity(encode_it);
					break;

				case 2:
					Intent record_it = new Intent(DevSettingActivity.this, RecordConfig.class);
					record_it.putExtra("LoginId", mLoginId);
					startActivity(record_it);
					break;
				default:
					break;
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		// Nulling the connection keeps a repeated call from unbinding twice.
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		System.gc();
		super.onDestroy();
	}
}
