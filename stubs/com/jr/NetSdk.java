/*
 * Stand-in for the maker's device SDK (com.jr.NetSdk, a native library that talks to the account
 * server and to the recorders). Everything is simulated in memory, seeded from
 * standin-data.json beside this class; there is no network I/O. Callbacks that the real SDK makes
 * from its own threads are posted to the main looper.
 */
package com.jr;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.jr.video.MySurfaceView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class NetSdk {
	private static NetSdk instance = null;

	private Handler mHandler = null;
	private String mServerIp;
	private String mNewestVersion;
	private String mUpdateTip;
	private byte[] mSnapshot;
	private ArrayList<Account> mAccounts = new ArrayList<Account>();
	private ArrayList<Recorder> mRecorders = new ArrayList<Recorder>();
	private HashMap<Long, Login> mLogins = new HashMap<Long, Login>();
	private HashMap<Long, Long> mRealPlays = new HashMap<Long, Long>();// 句柄 -> 登录 id
	private HashMap<Long, PlayBack> mPlayBacks = new HashMap<Long, PlayBack>();
	private HashMap<Integer, MySurfaceView> mPlayBackViews = new HashMap<Integer, MySurfaceView>();
	private HashMap<Long, Long> mVoices = new HashMap<Long, Long>();
	private HashSet<Long> mAlarmChans = new HashSet<Long>();
	private HashSet<Integer> mLoseWnds = new HashSet<Integer>();
	private HashSet<String> mFailNext = new HashSet<String>();
	private long mNextHandle;
	private boolean mAlarmCallBack;
	private boolean mPushInit;
	private long mPushUser;
	private long mLastPTZCommand;
	private boolean mLastPTZStop;
	private int mLastStreamType;

	private OnPushMsgListener mPushMsgListener;
	private OnDevStatusListener mDevStatusListener;
	private OnDisConnectListener mDisConnectListener;
	private OnAlarmListener mAlarmListener;
	private OnRPlayBackCompletedListener mRPlayBackCompletedListener;

	public static synchronized NetSdk getInstance() {
		if (instance == null) {
			instance = new NetSdk();
		}
		return instance;
	}

	private NetSdk() {
		reset();
	}

	// ---------------- account server ----------------

	public synchronized int GetInfoInit(String serverIp, int serverPort, int timeout) {
		if (serverIp == null || serverIp.equals("") || serverPort <= 0) {
			mServerIp = "";// no server reached: the account calls fail until an init succeeds
			return -1;
		}
		mServerIp = serverIp;
		return 1;
	}

	public synchronized String GetRealServerIp() {
		return mServerIp;
	}

	/**
	 * Fills infos with the account's devices; returns their count, -21 unknown user, -22 wrong
	 * password, -1 no server (the last GetInfoInit failed). The other account calls fail alike.
	 */
	public synchronized long GetDeviceByUserName(DevInfo[] infos, int count, String username, String password) {
		Account account = findAccount(username);
		long ret = checkAccount(account, password);
		if (ret < 0) {
			return ret;
		}
		int n = 0;
		for (DevInfo dev : account.devices) {
			if (n >= count || n >= infos.length) {
				break;
			}
			copyDev(dev, infos[n++]);
		}
		return n;
	}

	/**
	 * 1 registered, -23 user name exists, -1 other failure.
	 */
	public synchronized long UserRegister(String username, String password) {
		if (mServerIp.equals("") || username == null || username.equals("") || password == null || password.equals("")) {
			return -1;
		}
		if (findAccount(username) != null) {
			return -23;
		}
		Account account = new Account();
		account.user = username;
		account.password = password;
		mAccounts.add(account);
		return 1;
	}

	/**
	 * 1 changed, -21 unknown user, -22 wrong old password, -1 empty new password.
	 */
	public synchronized long PswChange(String username, String oldPassword, String newPassword) {
		Account account = findAccount(username);
		long ret = checkAccount(account, oldPassword);
		if (ret < 0) {
			return ret;
		}
		if (newPassword == null || newPassword.equals("")) {
			return -1;
		}
		account.password = newPassword;
		return 1;
	}

	/**
	 * 1 added, -21/-22 account refused, -1 no serial or already on the account.
	 */
	public synchronized long addDevice(DevInfo devInfo, String username, String password) {
		Account account = findAccount(username);
		long ret = checkAccount(account, password);
		if (ret < 0) {
			return ret;
		}
		if (devInfo.SerialNumber == null || devInfo.SerialNumber.equals("") || findAccountDev(account, devInfo.SerialNumber) != null) {
			return -1;
		}
		DevInfo dev = new DevInfo();
		copyDev(devInfo, dev);
		account.devices.add(dev);
		return 1;
	}

	public synchronized long DeleteDev(DevInfo devInfo, String username, String password) {
		Account account = findAccount(username);
		long ret = checkAccount(account, password);
		if (ret < 0) {
			return ret;
		}
		DevInfo dev = findAccountDev(account, devInfo.SerialNumber);
		if (dev == null) {
			return -1;
		}
		account.devices.remove(dev);
		return 1;
	}

	public synchronized long ChangeDevInfo(DevInfo devInfo, String username, String password) {
		Account account = findAccount(username);
		long ret = checkAccount(account, password);
		if (ret < 0) {
			return ret;
		}
		DevInfo dev = findAccountDev(account, devInfo.SerialNumber);
		if (dev == null) {
			return -1;
		}
		dev.DevName = devInfo.DevName;
		dev.UserName = devInfo.UserName;
		dev.PassWord = devInfo.PassWord;
		return 1;
	}

	/**
	 * Compares info.APPVision with the newest version: SignUpdate 1 (with the tip in GBK)
	 * when newer, else 0. Returns 1, or -1 when the check fails.
	 */
	public synchronized int SysUpdate(APPUpdate info, Object reserved, int reservedLen) {
		if (takeFail("SysUpdate") || mServerIp.equals("") || info.APPVision == null) {
			return -1;
		}
		if (compareVersion(mNewestVersion, info.APPVision) > 0) {
			info.SignUpdate = 1;
			info.APPUpdateTip = gbk(mUpdateTip);
		} else {
			info.SignUpdate = 0;
		}
		return 1;
	}

	/**
	 * Registers the phone (by MAC) for alarm push and writes its 26-character id into uuid.
	 */
	public synchronized int PushLayerInit(PhoneInfo phoneInfo, byte[] uuid, long dwUser) {
		if (mServerIp.equals("") || phoneInfo == null || phoneInfo.mac == null) {
			return -1;
		}
		String id = String.format("EZPUSH%-12.12s%08d", phoneInfo.mac.replace(":", "").toUpperCase(), mNextHandle++);
		byte[] b = id.getBytes();
		System.arraycopy(b, 0, uuid, 0, Math.min(b.length, uuid.length));
		mPushInit = true;
		mPushUser = dwUser;
		return 1;
	}

	public synchronized void setOnPushMsgListener(OnPushMsgListener listener) {
		mPushMsgListener = listener;
	}

	// ---------------- recorders ----------------

	/**
	 * Logs in by serial (socketStyle 2) or by address and port, with the device's user and
	 * password. Returns a login id (> 0), -1 no such recorder, -2 wrong user or password; error[0]
	 * gets the same code.
	 */
	public synchronized long onLoginDev(int id, DevInfo devInfo, int[] error, int socketStyle) {
		Recorder rec = null;
		for (Recorder r : mRecorders) {
			if (socketStyle == 2 ? r.serial.equals(devInfo.SerialNumber) : (r.ip.equals(devInfo.Ip) && r.port == devInfo.TCPPort)) {
				rec = r;
				break;
			}
		}
		long ret;
		if (takeFail("onLoginDev") || rec == null) {
			ret = -1;
		} else if (!rec.user.equals(str(devInfo.UserName)) || !rec.password.equals(devInfo.PassWord == null ? "" : devInfo.PassWord)) {
			ret = -2;
		} else {
			Login login = new Login();
			login.id = mNextHandle++;
			login.devId = id;
			login.rec = rec;
			mLogins.put(login.id, login);
			devInfo.ChannelNum = rec.channels;
			ret = login.id;
		}
		if (error != null) {
			error[0] = ret > 0 ? 0 : (int) ret;
		}
		return ret;
	}

	public synchronized boolean onDevLogout(long loginId) {
		return removeLogin(loginId) != null;
	}

	/**
	 * Opens a live stream of chn on window wndNo; a handle only for a logged-in recorder and a
	 * channel it has, else -1. Keeps the stream type asked for (chn.nStream).
	 */
	public synchronized long onRealPlay(int wndNo, long loginId, ChnInfo chn) {
		Login login = mLogins.get(loginId);
		if (takeFail("onRealPlay") || login == null || chn.ChannelNo < 0 || chn.ChannelNo >= login.rec.channels) {
			postDevStatus(3);
			return -1;
		}
		long handle = mNextHandle++;
		mRealPlays.put(handle, loginId);
		mLastStreamType = chn.nStream;
		postDevStatus(2);
		return handle;
	}

	/**
	 * Sends the stream's data to the decoder; false for an unknown handle.
	 */
	public synchronized boolean setDataCallback(long playHandle) {
		return mRealPlays.containsKey(playHandle);
	}

	/**
	 * lose true: the decoder drops the data of window wndNo (not shown); false: decodes it.
	 */
	public synchronized void LoseData(int wndNo, boolean lose) {
		if (lose) {
			mLoseWnds.add(wndNo);
		} else {
			mLoseWnds.remove(wndNo);
		}
	}

	public synchronized boolean onStopRealPlay(long playHandle) {
		return mRealPlays.remove(playHandle) != null;
	}

	public synchronized void onClearChannel() {
		mRealPlays.clear();
	}

	public synchronized boolean PTZControl(long loginId, int channel, long command, boolean stop, int speed, int param1, int param2) {
		if (!mLogins.containsKey(loginId)) {
			return false;
		}
		mLastPTZCommand = command;
		mLastPTZStop = stop;
		return true;
	}

	/**
	 * Copies a JPEG snapshot into buffer and its length into picLen[0].
	 */
	public synchronized boolean H264DVRCatchPicInBuffer(long loginId, int channel, byte[] buffer, int bufferSize, int[] picLen) {
		if (takeFail("H264DVRCatchPicInBuffer") || !mLogins.containsKey(loginId) || buffer.length < mSnapshot.length) {
			return false;
		}
		System.arraycopy(mSnapshot, 0, buffer, 0, mSnapshot.length);
		picLen[0] = mSnapshot.length;
		return true;
	}

	/**
	 * Starts voice talk; a handle, or -1 when refused.
	 */
	public synchronized long StartVoiceComMR(long loginId, int mode) {
		if (takeFail("StartVoiceComMR") || !mLogins.containsKey(loginId)) {
			return -1;
		}
		long handle = mNextHandle++;
		mVoices.put(handle, loginId);
		return handle;
	}

	public synchronized boolean StopVoiceCom(long voiceHandle) {
		return mVoices.remove(voiceHandle) != null;
	}

	public synchronized void SetAlarmMessageCallBack() {
		mAlarmCallBack = true;
	}

	public synchronized void setOnAlarmListener(OnAlarmListener listener) {
		mAlarmListener = listener;
	}

	public synchronized boolean SetupAlarmChan(long loginId) {
		if (!mLogins.containsKey(loginId)) {
			return false;
		}
		mAlarmChans.add(loginId);
		return true;
	}

	public synchronized boolean CloseAlarmChan(long loginId) {
		return mAlarmChans.remove(loginId);
	}

	/**
	 * Fills infos with the recorders on the LAN; returns their count.
	 */
	public synchronized int SearchDevice(SearchDeviceInfo[] infos, int max, int timeout, boolean bSn) {
		if (takeFail("SearchDevice")) {
			return 0;
		}
		int n = 0;
		for (Recorder rec : mRecorders) {
			if (n >= max || n >= infos.length) {
				break;
			}
			SearchDeviceInfo info = new SearchDeviceInfo();
			info.DevName = rec.serial;
			info.SerialNumber = rec.serial;
			info.Ip = rec.ip;
			info.TCPPort = rec.port;
			info.sMac = rec.mac;
			info.UserName = rec.user;
			info.Socketstyle = bSn ? 2 : 0;
			infos[n++] = info;
		}
		return n;
	}

	/**
	 * Fills files with the recordings of the channel and type (0 all) that start within
	 * [startTime, endTime), in time order, at most one batch (files.length, up to 64); returns
	 * their count, -1 when not logged in.
	 */
	public synchronized int FindFile(long loginId, FindInfo findInfo, FileData[] files, int maxCount, int timeout) {
		Login login = mLogins.get(loginId);
		if (login == null) {
			return -1;
		}
		long from = timeKey(findInfo.startTime);
		long to = timeKey(findInfo.endTime);
		int n = 0;
		for (Record r : login.rec.records) {
			long key = r.date * 100000L + r.begin;
			if (r.channel == findInfo.nChannelN0 && (findInfo.nFileType == 0 || r.type == findInfo.nFileType) && key >= from && key < to) {
				if (n >= files.length || n >= maxCount || n >= 64) {
					break;
				}
				fillFile(files[n++], r);
			}
		}
		return n;
	}

	/**
	 * Opens a recording (by file name) for playback on view index; a handle, or -1. While it
	 * plays, its position advances one second per second and is sent to the view that
	 * MySurfaceView.init gave that index.
	 */
	public synchronized long PlayBackByName(int index, long loginId, FileData file, int type) {
		Login login = mLogins.get(loginId);
		Record rec = null;
		if (!takeFail("PlayBackByName") && login != null) {
			for (Record r : login.rec.records) {
				if (r.name.equals(file.sFileName)) {
					rec = r;
					break;
				}
			}
		}
		if (rec == null) {
			return -1;
		}
		PlayBack pb = new PlayBack();
		pb.handle = mNextHandle++;
		pb.index = index;
		pb.begin = rec.begin;
		pb.end = rec.end;
		pb.pos = rec.begin;
		mPlayBacks.put(pb.handle, pb);
		mHandler.removeCallbacks(mPlayBackTick);
		mHandler.postDelayed(mPlayBackTick, 1000);
		return pb.handle;
	}

	/**
	 * code 0 pause, 1 play, 5 seek to value percent of the file.
	 */
	public synchronized boolean PlayBackControl(long playHandle, int code, long value) {
		PlayBack pb = mPlayBacks.get(playHandle);
		if (pb == null) {
			return false;
		}
		switch (code) {
		case 0:
			pb.paused = true;
			break;
		case 1:
			pb.paused = false;
			break;
		case 5:
			pb.pos = pb.begin + (int) ((pb.end - pb.begin) * value / 100);
			break;
		default:
			return false;
		}
		return true;
	}

	public synchronized boolean StopPlayBack(long playHandle) {
		boolean ret = mPlayBacks.remove(playHandle) != null;
		if (mPlayBacks.isEmpty()) {
			mHandler.removeCallbacks(mPlayBackTick);
		}
		return ret;
	}

	public synchronized void setOnRPlayBackCompletedListener(OnRPlayBackCompletedListener listener) {
		mRPlayBackCompletedListener = listener;
	}

	public synchronized void setOnDevStatus(OnDevStatusListener listener) {
		mDevStatusListener = listener;
	}

	public synchronized void setOnDisConnectListener(OnDisConnectListener listener) {
		mDisConnectListener = listener;
	}

	/**
	 * cfg = {resolution 0..3 (CIF, D1, 720P, 1080P), frame rate 1..25, bit rate kbps}; 0 or -1.
	 */
	public synchronized int GetEncodeConfig(long loginId, int[] cfg) {
		Login login = mLogins.get(loginId);
		if (login == null) {
			return -1;
		}
		System.arraycopy(login.rec.encode, 0, cfg, 0, 3);
		return 0;
	}

	public synchronized int SetEncodeConfig(long loginId, int[] cfg) {
		Login login = mLogins.get(loginId);
		if (login == null || cfg[0] < 0 || cfg[0] > 3 || cfg[1] < 1 || cfg[1] > 25 || cfg[2] <= 0) {
			return -1;
		}
		System.arraycopy(cfg, 0, login.rec.encode, 0, 3);
		return 0;
	}

	/**
	 * cfg = {record mode 0..2 (always, on alarm/motion, off), pre-record seconds 0..30}; 0 or -1.
	 */
	public synchronized int GetRecordConfig(long loginId, int[] cfg) {
		Login login = mLogins.get(loginId);
		if (login == null) {
			return -1;
		}
		System.arraycopy(login.rec.record, 0, cfg, 0, 2);
		return 0;
	}

	public synchronized int SetRecordConfig(long loginId, int[] cfg) {
		Login login = mLogins.get(loginId);
		if (login == null || cfg[0] < 0 || cfg[0] > 2 || cfg[1] < 0 || cfg[1] > 30) {
			return -1;
		}
		System.arraycopy(cfg, 0, login.rec.record, 0, 2);
		return 0;
	}

	/**
	 * Used by the stand-in MySurfaceView.init: the view that shows the playback on index.
	 */
	public synchronized void setPlayBackView(int index, MySurfaceView view) {
		mPlayBackViews.put(index, view);
	}

	// ---------------- test/run control ----------------

	/** Test/run control: reseeds everything from the data file; forgets listeners, logins, handles. */
	public synchronized void reset() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = new Handler(Looper.getMainLooper());
		mServerIp = "";
		mAccounts.clear();
		mRecorders.clear();
		mLogins.clear();
		mRealPlays.clear();
		mPlayBacks.clear();
		mPlayBackViews.clear();
		mVoices.clear();
		mAlarmChans.clear();
		mLoseWnds.clear();
		mFailNext.clear();
		mNextHandle = 1;
		mAlarmCallBack = false;
		mPushInit = false;
		mPushUser = 0;
		mLastPTZCommand = -1;
		mLastPTZStop = false;
		mLastStreamType = -1;
		mPushMsgListener = null;
		mDevStatusListener = null;
		mDisConnectListener = null;
		mAlarmListener = null;
		mRPlayBackCompletedListener = null;
		load();
	}

	/** Test/run control: the recorder raises an alarm; delivered to each login with its alarm channel set up. Returns how many. */
	public synchronized int raiseAlarm(String serial, final int channel, final int event, final int status) {
		int n = 0;
		for (final Login login : mLogins.values()) {
			if (login.rec.serial.equals(serial) && mAlarmChans.contains(login.id) && mAlarmCallBack && mAlarmListener != null) {
				final int[] time = now(false);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAlarmListener != null) {
							mAlarmListener.onAlarm(login.id, channel, event, status, time);
						}
					}
				});
				n++;
			}
		}
		return n;
	}

	/** Test/run control: the push layer sends an alarm message; false when push is not set up. */
	public synchronized boolean pushAlarm(final int event, final int status) {
		if (!mPushInit || mPushMsgListener == null) {
			return false;
		}
		final int[] time = now(true);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPushMsgListener != null) {
					mPushMsgListener.onPush(event, status, time, mPushUser);
				}
			}
		});
		return true;
	}

	/** Test/run control: the recorder drops every login's connection (OnDisConnectListener). Returns how many. */
	public synchronized int dropConnection(String serial) {
		ArrayList<Login> dropped = new ArrayList<Login>();
		for (Login login : mLogins.values()) {
			if (login.rec.serial.equals(serial)) {
				dropped.add(login);
			}
		}
		for (final Login login : dropped) {
			removeLogin(login.id);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDisConnectListener != null) {
						mDisConnectListener.onDisConnect(login.devId, login.id, login.rec.ip.getBytes(), login.rec.port);
					}
				}
			});
		}
		return dropped.size();
	}

	/** Test/run control: the next call of that name fails (e.g. "H264DVRCatchPicInBuffer", "StartVoiceComMR", "SysUpdate", "SearchDevice", "onLoginDev", "onRealPlay", "PlayBackByName"). */
	public synchronized void failNext(String call) {
		mFailNext.add(call);
	}

	/** Test/run control: the newest app version the account server reports. */
	public synchronized void setNewestVersion(String version) {
		mNewestVersion = version;
	}

	/** Test/run control: the last PTZ command sent, -1 before any. */
	public synchronized long getLastPTZCommand() {
		return mLastPTZCommand;
	}

	/** Test/run control: whether the last PTZ command was a stop. */
	public synchronized boolean getLastPTZStop() {
		return mLastPTZStop;
	}

	/** Test/run control: the stream type (0 main, 1 sub) of the last onRealPlay, -1 before any. */
	public synchronized int getLastStreamType() {
		return mLastStreamType;
	}

	/** Test/run control: whether a live stream handle is open. */
	public synchronized boolean isRealPlaying(long playHandle) {
		return mRealPlays.containsKey(playHandle);
	}

	/** Test/run control: whether the login's alarm channel is set up. */
	public synchronized boolean isAlarmChanOpen(long loginId) {
		return mAlarmChans.contains(loginId);
	}

	// ---------------- internals ----------------

	private Runnable mPlayBackTick = new Runnable() {
		@Override
		public void run() {
			onPlayBackTick();
		}
	};

	private synchronized void onPlayBackTick() {
		Iterator<PlayBack> it = mPlayBacks.values().iterator();
		ArrayList<PlayBack> done = new ArrayList<PlayBack>();
		while (it.hasNext()) {
			PlayBack pb = it.next();
			if (pb.paused) {
				continue;
			}
			pb.pos = Math.min(pb.pos + 1, pb.end);
			MySurfaceView view = mPlayBackViews.get(pb.index);
			if (view != null) {
				view.inputPlayBackPos(pb.pos);
			}
			if (pb.pos >= pb.end) {
				it.remove();
				done.add(pb);
			}
		}
		for (PlayBack pb : done) {
			if (mRPlayBackCompletedListener != null) {
				mRPlayBackCompletedListener.onRPlayBackCompleted(pb.handle, pb.end - pb.begin, pb.end - pb.begin, 0);
			}
		}
		if (!mPlayBacks.isEmpty()) {
			mHandler.postDelayed(mPlayBackTick, 1000);
		}
	}

	private void postDevStatus(final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDevStatusListener != null) {
					mDevStatusListener.onDevStatus(status);
				}
			}
		});
	}

	private Login removeLogin(long loginId) {
		Login login = mLogins.remove(loginId);
		mRealPlays.values().removeAll(Collections.singleton(loginId));
		mVoices.values().removeAll(Collections.singleton(loginId));
		mAlarmChans.remove(loginId);
		return login;
	}

	private boolean takeFail(String call) {
		return mFailNext.remove(call);
	}

	private Account findAccount(String username) {
		for (Account account : mAccounts) {
			if (account.user.equals(username)) {
				return account;
			}
		}
		return null;
	}

	private long checkAccount(Account account, String password) {
		if (mServerIp.equals("")) {
			return -1;
		}
		if (account == null) {
			return -21;
		}
		if (!account.password.equals(password)) {
			return -22;
		}
		return 1;
	}

	private DevInfo findAccountDev(Account account, String serial) {
		for (DevInfo dev : account.devices) {
			if (dev.SerialNumber.equals(serial)) {
				return dev;
			}
		}
		return null;
	}

	private void copyDev(DevInfo from, DevInfo to) {
		to.DevName = from.DevName;
		to.SerialNumber = from.SerialNumber;
		to.Ip = from.Ip;
		to.TCPPort = from.TCPPort;
		to.UserName = from.UserName;
		to.PassWord = from.PassWord;
		to.Socketstyle = from.Socketstyle;
	}

	private void fillFile(FileData file, Record r) {
		file.ch = r.channel;
		file.sFileName = r.name;
		setTime(file.stBeginTime, r.date, r.begin);
		setTime(file.stEndTime, r.date, r.end);
	}

	private void setTime(SystemTime t, int date, int sec) {
		t.year = date / 10000;
		t.month = date / 100 % 100;
		t.day = date % 100;
		t.hour = sec / 3600;
		t.minute = sec / 60 % 60;
		t.second = sec % 60;
	}

	private long timeKey(SystemTime t) {
		return (t.year * 10000 + t.month * 100 + t.day) * 100000L + t.hour * 3600 + t.minute * 60 + t.second;
	}

	// {年, 月(0 起), 日, 星期, 时, 分, 秒}; push counts years from 1900
	private int[] now(boolean from1900) {
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR) - (from1900 ? 1900 : 0), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	private int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? toInt(pa[i]) : 0;
			int vb = i < pb.length ? toInt(pb[i]) : 0;
			if (va != vb) {
				return va - vb;
			}
		}
		return 0;
	}

	private int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] gbk(String s) {
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static String str(byte[] gbk) {
		if (gbk == null) {
			return "";
		}
		try {
			return new String(gbk, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(gbk);
		}
	}

	// "HH:mm:ss" -> seconds of the day
	private static int seconds(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	private void addRecord(Recorder rec, int channel, String date, int begin, int end, int type) {
		Record r = new Record();
		r.channel = channel;
		r.date = Integer.parseInt(date.replace("-", ""));
		r.begin = begin;
		r.end = end;
		r.type = type;
		r.name = String.format("%s/ch%02d/%02d.%02d.%02d-%02d.%02d.%02d[%d].rec", date, channel + 1, begin / 3600, begin / 60 % 60, begin % 60,
				end / 3600, end / 60 % 60, end % 60, type);
		rec.records.add(r);
	}

	private void load() {
		try {
			InputStream in = NetSdk.class.getResourceAsStream("standin-data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject data = new JSONObject(out.toString("UTF-8"));
			JSONObject server = data.getJSONObject("server");
			mNewestVersion = server.getString("version");
			mUpdateTip = server.getString("tip");
			mSnapshot = Base64.decode(data.getString("snapshot"), Base64.DEFAULT);
			JSONArray recs = data.getJSONArray("recorders");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject o = recs.getJSONObject(i);
				Recorder rec = new Recorder();
				rec.serial = o.getString("serial");
				rec.ip = o.getString("ip");
				rec.port = o.getInt("port");
				rec.mac = o.getString("mac");
				rec.user = o.getString("user");
				rec.password = o.getString("password");
				rec.channels = o.getInt("channels");
				for (int j = 0; j < 3; j++) {
					rec.encode[j] = o.getJSONArray("encode").getInt(j);
				}
				for (int j = 0; j < 2; j++) {
					rec.record[j] = o.getJSONArray("record").getInt(j);
				}
				JSONArray list = o.getJSONArray("recordings");
				for (int j = 0; j < list.length(); j++) {
					JSONObject f = list.getJSONObject(j);
					addRecord(rec, f.getInt("channel"), f.getString("date"), seconds(f.getString("start")), seconds(f.getString("end")), f.getInt("type"));
				}
				// 紧凑规则: count 段 minutes 分钟的连续录像
				list = o.getJSONArray("generate");
				for (int j = 0; j < list.length(); j++) {
					JSONObject g = list.getJSONObject(j);
					int start = seconds(g.getString("start"));
					int len = g.getInt("minutes") * 60;
					for (int k = 0; k < g.getInt("count"); k++) {
						addRecord(rec, g.getInt("channel"), g.getString("date"), start + k * len, start + (k + 1) * len, g.getInt("type"));
					}
				}
				Collections.sort(rec.records, new Comparator<Record>() {
					@Override
					public int compare(Record a, Record b) {
						long ka = a.date * 100000L + a.begin;
						long kb = b.date * 100000L + b.begin;
						return ka < kb ? -1 : (ka == kb ? 0 : 1);
					}
				});
				mRecorders.add(rec);
			}
			JSONArray accs = data.getJSONArray("accounts");
			for (int i = 0; i < accs.length(); i++) {
				JSONObject o = accs.getJSONObject(i);
				Account account = new Account();
				account.user = o.getString("user");
				account.password = o.getString("password");
				JSONArray devs = o.getJSONArray("devices");
				for (int j = 0; j < devs.length(); j++) {
					JSONObject d = devs.getJSONObject(j);
					DevInfo dev = new DevInfo();
					dev.SerialNumber = d.getString("serial");
					dev.DevName = gbk(d.getString("name"));
					dev.UserName = gbk(d.getString("user"));
					dev.PassWord = d.getString("password");
					dev.Socketstyle = 2;
					for (Recorder rec : mRecorders) {
						if (rec.serial.equals(dev.SerialNumber)) {
							dev.Ip = rec.ip;
							dev.TCPPort = rec.port;
						}
					}
					account.devices.add(dev);
				}
				mAccounts.add(account);
			}
		} catch (Exception e) {
			throw new RuntimeException("stand-in data standin-data.json", e);
		}
	}

	private static class Account {
		String user;
		String password;
		ArrayList<DevInfo> devices = new ArrayList<DevInfo>();
	}

	private static class Recorder {
		String serial;
		String ip;
		int port;
		String mac;
		String user;
		String password;
		int channels;
		int[] encode = new int[3];
		int[] record = new int[2];
		ArrayList<Record> records = new ArrayList<Record>();
	}

	private static class Record {
		int channel;
		int date;// yyyyMMdd
		int begin;// 当天秒数
		int end;
		int type;
		String name;
	}

	private static class Login {
		long id;
		int devId;
		Recorder rec;
	}

	private static class PlayBack {
		long handle;
		int index;
		int begin;
		int end;
		int pos;
		boolean paused;
	}

	// ---------------- listeners ----------------

	public static interface OnPushMsgListener {
		// time: {年-1900, 月(0 起), 日, 星期, 时, 分, 秒}
		public void onPush(int iEvent, int iStatus, int[] time, long dwuser);
	}

	public static interface OnDevStatusListener {
		// 0 登录成功, 1 登录失败, 2 打开通道成功, 3 打开通道失败
		public void onDevStatus(int status);
	}

	public static interface OnDisConnectListener {
		public void onDisConnect(int id, long LoginId, byte[] ip, long port);
	}

	public static interface OnAlarmListener {
		// time: {年, 月(0 起), 日, 星期, 时, 分, 秒}
		public void onAlarm(long loginid, int ichannel, int iEvent, int iStatus, int[] time);
	}

	public static interface OnRPlayBackCompletedListener {
		public void onRPlayBackCompleted(long lPlayHandle, long lTotalSize, long lDownLoadSize, long dwUser);
	}
}
