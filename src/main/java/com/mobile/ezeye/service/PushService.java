/*
 * Bound service that registers the phone for push alarms through NetSdk and turns each alarm into
 * a status-bar notification. A client binds, takes the service from LocalBinder and calls init
 * once with an Activity. init builds a reusable notification template and starts a thread that
 * sets up the push layer with the device MAC address, registering the alarm listener if that
 * succeeds. Each alarm callback formats the event name and time and hands them to onPushMsg, which
 * points the notification at the class MyUtils reports and posts it. getUUID exposes the
 * identifier the push layer wrote.
 */
package com.mobile.ezeye.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jr.NetSdk;
import com.jr.PhoneInfo;
import com.mobile.ezeye.R;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.utils.MyUtils;
import com.mobile.ezeye.utils.OutputDebug;

import java.io.UnsupportedEncodingException;

public class PushService extends Service {
	private final static String MYLOG = "PushService";
	private NetSdk mNetSdk;
	private byte[] mUUID;
	private boolean mbinit;
	private Activity mActivity;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	private NetSdk.OnPushMsgListener onPushMsgLs = new NetSdk.OnPushMsgListener() {
		@Override
		public void onPush(int iEvent, int iStatus, int[] time, long dwuser) {
			// Only event codes with an entry in Config.PushEvent produce a notification; other
			// codes are ignored.
			if (iEvent < Config.PushEvent.length) {
				System.out.println("接受到了报警信息");
				StringBuilder sb = new StringBuilder();
				sb.append(getString(Config.PushEvent[iEvent])).append(" ");
				// 1900 is added to time[0] and 1 to time[1], so the array holds years since 1900
				// and months counted from zero; index 3 is not printed.
				sb.append(String.format("%04d-%02d-%02d %02d:%02d:%02d", time[0] + 1900, time[1] + 1, time[2], time[4], time[5], time[6]));
				try {
					onPushMsg(getString(R.string.fuc_alarm), sb.toString());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public class LocalBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

	public void init(Activity activity) {
		System.out.println("初始化推送信息");
		// Only the first call takes effect; later calls keep the first Activity and template.
		if (!mbinit) {
			mbinit = true;
			mActivity = activity;
			mNetSdk = NetSdk.getInstance();
			initPush();
			mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.icon = R.drawable.alarming;
			mNotification.tickerText = getString(R.string.fuc_alarm);
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotification.defaults |= Notification.DEFAULT_LIGHTS;
			// Auto-cancel removes the notification when the user taps it.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
	}

	private void initPush() {
		// Setup runs on its own thread, so init returns before mUUID is filled and before the
		// alarm listener is registered.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PhoneInfo phoneinfo = new PhoneInfo();
				String macstr = MyUtils.getMacAddress();
				// Without a MAC address the push layer is never set up, and no alarms arrive.
				if (macstr != null) {
					phoneinfo.mac = macstr;
					phoneinfo.type = 0;
					// The SDK writes the identifier into this 30-byte buffer, and getUUID reads
					// its first 26 bytes.
					mUUID = new byte[30];
					// A result above zero counts as success; only then is the alarm listener
					// attached.
					if (mNetSdk.PushLayerInit(phoneinfo, mUUID, 0L) > 0) {
						String str = new String(mUUID);
						OutputDebug.OutputDebugLogD(MYLOG, "推送初始化成功" + ":mUUID" + str);
						mNetSdk.setOnPushMsgListener(onPushMsgLs);
					} else {
						OutputDebug.OutputDebugLogD(MYLOG, "推送初始化失败");
					}
				}
			}
		}).start();

	}

	public void onPushMsg(String contentTitle, String contentText) throws ClassNotFoundException {
		String className = MyUtils.getBackClassName(mActivity);
		Intent it = new Intent();
		// With no class name the intent stays empty, but a PendingIntent is still built from it.
		if (className != null) {
			it.setAction(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			it.setComponent(new ComponentName(this, Class.forName(className)));
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		PendingIntent intent = PendingIntent.getActivity(this, 0, it, 0);
		// recoverBuilder starts from the stored notification, so the icon, ticker, defaults and
		// flags set in init carry over; the result replaces mNotification for the next alarm.
		mNotification = Notification.Builder.recoverBuilder(this, mNotification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(intent).build();
		// The fixed id 110 makes each alarm replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(110, mNotification);
	}

	public String getUUID() throws UnsupportedEncodingException {
		// Returns null until the setup thread has allocated the buffer.
		if (mUUID != null) {
			return new String(mUUID, 0, 26);
		} else {
			return null;
		}
	}

}
