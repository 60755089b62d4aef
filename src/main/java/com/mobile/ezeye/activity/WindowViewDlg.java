/*
 * Shows live video from one networked device, channel by channel, in a paged grid of 1, 4, 9 or 16
 * windows, with PTZ, snapshot, recording, audio, voice intercom, an alarm list, device settings
 * and a jump to remote playback. Channel opens and page stops go through the single-thread
 * mVideoThreads queue, so they run in the order they were asked for; teardown and intercom run on
 * the cached mThreads pool. Worker threads never update the screen directly: they post numbered
 * messages to mHandler, which runs on the UI thread. The shared per-channel state is the
 * EphemeralData device list, indexed by mCurDevSelP and by the window number, whose devStatus
 * moves between opening (8), open (9) and idle (10). A disconnect broadcast or a leave request
 * runs onClear, and its completion message either finishes the activity or starts playback.
 */
package com.mobile.ezeye.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jr.AlarmInfo;
import com.jr.AlarmInfoAll;
import com.jr.NetSdk;
import com.jr.audio.AudioParam;
import com.jr.audio.VoiceIntercom;
import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.MyAdapter;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.other.FileUpdate;
import com.mobile.ezeye.service.MusicService;
import com.mobile.ezeye.utils.MyPath;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.view.AlwaysMarqueeTextView;
import com.mobile.ezeye.view.MyToast;
import com.mobile.ezeye.view.MyWindowViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WindowViewDlg extends Activity {

	public static final String MYLOG = "WindowView";// 日志标签
	/**
	 * main_fucs, changell, bottomtr and wnd_title_rl are hidden together in landscape and shown
	 * again in portrait by onConfigurationChanged, which leaves only the video windows on screen.
	 */
	public ScrollView main_fucs = null;
	public LinearLayout changell = null;
	/**
	 * Written from handler messages 3, 4 and 6 and directly by the stop button and onClear; it
	 * always shows the channel as index plus one.
	 */
	public AlwaysMarqueeTextView playstate_tv = null;// 播放状态
	private ImageView mStreamSet = null;// 码流设置
	private RelativeLayout wnd_title_rl = null;
	public TableRow bottomtr = null;
	/**
	 * Null until the bound service connects, so every use must check for null, as the alarm
	 * message does.
	 */
	private MusicService mMusicService;// 音乐服务
	private DBHelper mDBHelper = null;// 数据库对象
	private MyEyeMainActivity mActivity = null;
	private FileUpdate mFileUpdate = null;// 文件更新
	private RightMenuHolder mRightMenuHolder = null;// 右键菜单
	private AlphaAnimation alphaAnimation1;
	/**
	 * Built once in initLayout; shown before page opens and teardown, dismissed by messages 7 and
	 * 8 and in onPause.
	 */
	private Dialog mWaitDlg = null;// 等待
	private MyToast mToast = null;
	private MainFucsHolder mMainFucsHolder = null;// 主功能
	private PTZHolder mPTZHolder = null;// 云台功能
	private BottomFucsHolder mBottomFucsHolder = null;// 底部功能
	private ChangeWndHolder mChangeWndHolder = null;// 切换画面
	/**
	 * Its isShutdown state also tells running open and intercom tasks that onDestroy has happened,
	 * so that they skip their result handling.
	 */
	private ExecutorService mThreads = null;
	private ExecutorService mVideoThreads = null;// 通道打开/关闭按提交顺序执行
	public SplitView mSplitView = null;
	public MyWindowViews wndViews = null;// 显示窗口
	private String username = null;
	private EphemeralData mEphemeralData = null;
	private NetSdk mNetSdk = null;// Sdk对象
	private boolean mSP = false;
	private MyPath mPath = new MyPath();

	/**
	 * Zero means no intercom session. It is written by onStartVoiceIntercom on a pool thread and
	 * reset by onStopVoiceIntercom, onClear and the disconnect broadcast.
	 */
	public long lVoiceHandle = 0;// 语音对讲句柄
	/**
	 * initIntent releases the old device's playing channels only when this is non-negative and
	 * differs from the new device index.
	 */
	public int miOldDevSelP = -1;// 旧设备
	/**
	 * Index into mEphemeralData.mDevInfoList, or -1 for none; the disconnect broadcast sets -1,
	 * and most device calls first check it is at least 0.
	 */
	public int mCurDevSelP = -1;// 当前选中设备
	public int mOldWndNo = 0;// 旧窗口号
	/**
	 * The selected window, also used directly as the channel index into ChnInfoList and
	 * wndViews.views, so window n always shows channel n.
	 */
	public int mCurWndNo = 0;// 当前窗口号
	/**
	 * Windows per page, set only by the split buttons; page p covers channels p*mSplitWnds to
	 * (p+1)*mSplitWnds-1.
	 */
	private int mSplitWnds = 1;// 当前分割画面的个数
	private int mChns = 0;// 当前设备拥有的通道数
	private int mCurWndPage = 0;// 当前窗口页面
	public int mPageCount = 0;
	/**
	 * True only while a split button rebuilds the grid. If setCurPageItem fires onPageSelected
	 * during that time, the callback skips its own stop and open and clears the flag, so the page
	 * is not reopened twice.
	 */
	private boolean mbChangeSplit = false;
	private boolean mbStopCurAllVideo = true;

	private MyBroadcastReciver mBroadcastReciver = null;
	private AudioManager mAudioManager = null;
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Used only as a monitor, so that page open and page stop tasks never touch channel states at
	 * the same time.
	 */
	private byte[] mVideoOpenLock = new byte[1];// 线程锁
	/**
	 * Copied into the channel's nStream when an open task runs, so a change affects only channels
	 * opened afterwards.
	 */
	private int mStreamType = 1;// 默认发送子码流
	/**
	 * Created in initData. The alarm callback appends one map per alarm under its lock, and the
	 * alarm icon click reads and empties it under the same lock.
	 */
	private AlarmInfoAll malarmInfoAll;// 报警数据

	/**
	 * Bound in onCreate; onDestroy unbinds it and sets it to null so that the unbind happens only
	 * once.
	 */
	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's local binder, which only works because the
			// service runs in this process.
			mMusicService = ((MusicService.Localbinder) service).getService();
			System.out.println("ServiceConnneted");
		}
	};

	/**
	 * Built with no looper argument while the activity is created, so it runs on the main thread;
	 * every view update from worker threads and from the SDK comes through here as a message code.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by onShowPicture 2000 ms after a snapshot, to hide the preview.
			case 1:
				mMainFucsHolder.captureiv.setVisibility(View.GONE);
				break;
			// Result of onStartVoiceIntercom: obj 1 means the SDK returned a positive handle;
			// anything else shows the failure toast.
			case 2:
				if ((Integer) msg.obj == 1) {
					mBottomFucsHolder.voicecom_btn.setImageResource(R.drawable.voicecom_selected);
				} else {
					Toast.makeText(WindowViewDlg.this, R.string.intercom_f, Toast.LENGTH_SHORT).show();
				}
				break;
			// Result of an open task: arg1 is the channel index and arg2 is 1 for success or 2 for
			// failure; channel 0 is shown as 1.
			case 3:
				if (msg.arg2 == 1) {
					OutputDebug.OutputDebugLogD(MYLOG, "chnid:" + msg.arg1 + "打开通道成功，正在缓冲数据");
					playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.open_channel_s));
				} else if (msg.arg2 == 2) {
					OutputDebug.OutputDebugLogD(MYLOG, "chnid:" + msg.arg1 + "打开通道失败");
					playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.open_channel_f));
				}
				break;
			// Play state text; onPlayStateLs forwards only state 2.
			case 4:
				if (msg.arg2 == 2) {// 正在播放
					playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.playing));
				} else if (msg.arg2 == 3) {// 暂停
					playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.pause));
				} else if (msg.arg2 == 0) {// 停止
					playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.stop));
				}
				break;
			// Sent by the broadcast receiver after it has already cleared the selection, so the
			// onClear(0) started here skips the per-channel teardown and then finishes through
			// message 7.
			case 5:// 设备断开连接
				Toast.makeText(getApplicationContext(), R.string.dev_disconnect, Toast.LENGTH_SHORT).show();
				if (!mWaitDlg.isShowing()) {
					mWaitDlg.show();
				}
				onClear(0);
				break;
			case 6:// 正在打开某一通道
				playstate_tv.setText(getString(R.string.channel) + ":" + (msg.arg1 + 1) + " " + getString(R.string.opening_channel));
				break;
			// Posted by onClear's task when teardown is done; arg1 is the type given to onClear.
			case 7:
				if (mWaitDlg.isShowing()) {
					mWaitDlg.dismiss();
				}
				switch (msg.arg1) {
				case 0:// 返回
					finish();
					break;
				case 1:// 进入远程回放
					Intent playbackit = new Intent(WindowViewDlg.this, RemotePlayBackActivity.class);
					// Reads the current device's LoginId; the playback button only starts
					// onClear(1) when mCurDevSelP is at least 0.
					playbackit.putExtra("LoginId", mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
					playbackit.putExtra("ChannelNo", mCurWndNo);
					startActivity(playbackit);
					break;
				default:
					finish();
					break;
				}
				// onClear stopped recording and audio on every window, so both icons go back to
				// their idle images.
				mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
				mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
				break;
			// Posted when a page open task finishes, to dismiss the wait dialog shown by
			// onOpenAllChannel.
			case 8:
				if (mWaitDlg.isShowing()) {
					mWaitDlg.dismiss();
				}
				break;
			// Alarm: the icon fades between alpha 0.1 and 1.0 over 1000 ms, reversing, with no
			// end; only the icon click's clearAnimation stops it.
			case 101:// 报警提示
				mMainFucsHolder.alarm_show.setVisibility(View.VISIBLE);
				alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
				alphaAnimation1.setDuration(1000);
				alphaAnimation1.setRepeatCount(Animation.INFINITE);
				alphaAnimation1.setRepeatMode(Animation.REVERSE);
				mMainFucsHolder.alarm_show.setAnimation(alphaAnimation1);
				alphaAnimation1.start();
				// The ring service may not have connected yet; the icon still blinks.
				if (mMusicService != null) {
					mMusicService.onplay();
				}
				break;
			case 1000:
				// Shows arg1 and arg2 as an id and line in a long toast.
				Toast.makeText(WindowViewDlg.this, "id:" + msg.arg1 + "line:" + msg.arg2, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	private MyWindowViews.OnPlayStateListener onPlayStateLs = new MyWindowViews.OnPlayStateListener() {

		@Override
		public void onPlayState(int pos, int playstate) {
			switch (playstate) {
			case 2:// 正在播放
				Message msg = Message.obtain();
				msg.arg1 = pos;
				msg.arg2 = playstate;
				msg.what = 4;
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back button in the title bar behaves like the back key in portrait: show the
			// wait dialog and tear down with type 0, which finishes the activity.
			case R.id.back_btn:
				if (!mWaitDlg.isShowing()) {
					mWaitDlg.show();
				}
				onClear(0);
				break;
			case R.id.full_wnd_btn:
				// Hides the title bar and forces landscape; onConfigurationChanged then hides the
				// remaining controls.
				wnd_title_rl.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case R.id.wnd_one:
				// Split change: stop the current page with the old split first, then resize, go to
				// page 0 and open it. The stop and the open are queued on mVideoThreads in that
				// order, so the stop finishes before the open starts. Example: from 4 windows on
				// page 1 with 8 or more channels, channels 4 to 7 close, then the 1-window open
				// starts channel 0.
				wndViews.bFullWnd = false;
				mbChangeSplit = true;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = 1;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0, false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1");
				mbChangeSplit = false;
				break;
			case R.id.wnd_four:
				wndViews.bFullWnd = false;
				mbChangeSplit = true;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = 4;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0, false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1-4");
				mbChangeSplit = false;
				break;
			case R.id.wnd_nine:
				wndViews.bFullWnd = false;
				mbChangeSplit = true;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = 9;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0, false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1-9");
				mbChangeSplit = false;
				break;
			case R.id.wnd_sixteen:
				wndViews.bFullWnd = false;
				mbChangeSplit = true;
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				mSplitWnds = 16;
				wndViews.onChangeWnds(mChns, mSplitWnds, 0, false);
				wndViews.setCurPageItem(0);
				onOpenAllChannel(mSplitWnds, mChns, 0);
				mChangeWndHolder.wndnoTv.setText("1-16");
				mbChangeSplit = false;
				break;
			case R.id.stop:
				// Every index is range-checked before use, because the disconnect broadcast can
				// set mCurDevSelP to -1 at any time.
				if ((mEphemeralData.mDevInfoList.size() > mCurDevSelP) && (mCurDevSelP >= 0) && (mCurWndNo >= 0) && (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size() > mCurWndNo)) {
					if (wndViews.views[mCurWndNo].getRecordState() == 3) {// 正在录像
						wndViews.views[mCurWndNo].onStopRecord();
						mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
						OutputDebug.OutputDebugLogD(MYLOG, "Record end");
					}
					if (wndViews.views[mCurWndNo].getAudioState() == 1) {// 音频已打开
						wndViews.views[mCurWndNo].setAudioCtrl(0);
						mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
					}
					// Recording and audio are stopped before the view and the SDK stream, so
					// neither keeps working on a stream that is closed; status 10 then lets a tap
					// on the play button reopen it.
					wndViews.views[mCurWndNo].onStop();
					mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).Playhandle);
					onTestClose(mCurWndNo, 596);
					wndViews.views[mCurWndNo].setShowPlayBtn(true);
					wndViews.views[mCurWndNo].DrawPlay();
					playstate_tv.setText(getString(R.string.channel) + ":" + (mCurWndNo + 1) + " " + getString(R.string.stop));
					if (mEphemeralData.mDevInfoList.get(mCurDevSelP) != null)
						mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).devStatus = 10;// 初始化通道的情况
				}
				break;
			case R.id.stream:
				if (mStreamType == 0) {// 主码流切换为子码流
					mStreamSet.setImageResource(R.drawable.sub_stream);
					mStreamType = 1;
				} else {
					mStreamSet.setImageResource(R.drawable.main_stream);
					mStreamType = 0;
				}
				// Switching stream type only takes effect when a channel is reopened. The page is
				// stopped and then reopened with the new mStreamType.
				onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				onOpenAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
				break;
			default:
				break;
			}
		}
	};

	private View.OnTouchListener onMyPTZTL = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if ((mCurDevSelP >= 0) && (mCurWndNo >= 0)) {
				boolean bstop = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bstop = false;
					onContrlPTZ(v.getId(), bstop);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					bstop = true;
					onContrlPTZ(v.getId(), bstop);
					break;
				case MotionEvent.ACTION_MOVE:
					// Stops the move when |x| is larger than the width or |y| larger than the
					// height; for a 200-pixel button, x = 250 or x = -250 stops it and x = -50
					// does not.
					if (Math.abs(event.getX()) > v.getWidth() || Math.abs(event.getY()) > v.getHeight()) {
						bstop = true;
						onContrlPTZ(v.getId(), bstop);
					}
					break;
				default:
					break;
				}
			}
			return false;
		}

	};

	private MyWindowViews.MyAddListener myAddListener = new MyWindowViews.MyAddListener() {

		@Override
		public void onAdd(int wndno) {

		}
	};

	private MyWindowViews.MyPlayListener myPlayListener = new MyWindowViews.MyPlayListener() {

		@Override
		public void onPlay(int wndno) {
			mCurWndNo = wndno;
			wndViews.setCurWndSel(wndno);
			playstate_tv.setText(getString(R.string.channel) + ":" + (wndno + 1) + " " + getString(R.string.opening_channel));
			onOpenChannel(wndno, 0, false);
		}
	};

	private MyWindowViews.MyOneCallBack myOneCallBack = new MyWindowViews.MyOneCallBack() {

		@Override
		public void onClick(int position, MotionEvent e) {
			if (wndViews.views[mCurWndNo].getAudioState() == 1) {
				wndViews.views[mCurWndNo].setAudioCtrl(2);
			}
			if (wndViews.views[position].getAudioState() == 2) {
				wndViews.views[position].setAudioCtrl(1);
				mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_selected);
			} else {
				mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
			}
			mCurWndNo = position;
			wndViews.setCurWndSel(position);
			if (wndViews.views[mCurWndNo].getRecordState() == 3) {
				mMainFucsHolder.record_iv.setImageResource(R.drawable.recording);
			} else {
				mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
			}
		}
	};

	ViewPager.OnPageChangeListener myPageChgLs = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// In full-window mode, paging neither stops nor opens channels, and the window label
			// stays as it is.
			if (!wndViews.bFullWnd) {
				if (!mbChangeSplit) {
					onStopAllChannel(mSplitWnds, mChns, wndViews.mPagePos);
					onOpenAllChannel(mSplitWnds, mChns, position);
				} else {
					mbChangeSplit = false;
				}
				wndViews.mPagePos = position;
				if (mSplitWnds == 1) {
					mChangeWndHolder.wndnoTv.setText(String.valueOf(position + 1));
				} else {
					// Label of the channels on the page, for example 4 windows on page 2 gives
					// (4*2+1)-(3*4), that is "9-12".
					mChangeWndHolder.wndnoTv.setText((mSplitWnds * position + 1) + "-" + (position + 1) * mSplitWnds);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private View.OnClickListener onMainFucsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alarm_show:
				mMainFucsHolder.alarm_show.clearAnimation();
				if (mMainFucsHolder.alarm_show.getVisibility() == View.VISIBLE) {
					mMainFucsHolder.alarm_show.setVisibility(View.GONE);
				}
				// The store is made in initData and kept for the activity's life. It is read and
				// cleared under the lock that the alarm callback appends under.
				AlarmInfoAll alarmInfoAll = malarmInfoAll;
				if (alarmInfoAll != null) synchronized (alarmInfoAll) {
					// Each stored alarm is a map holding one AlarmInfo, keyed by its channel, and
					// becomes one row; "no" is the row index. An event index above 19 stops the
					// inner loop before the row is filled, so that alarm shows as an empty row.
					List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < alarmInfoAll.getAlarmInfoList().size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						for (int j : alarmInfoAll.getAlarmInfoList().get(i).keySet()) {
							if (alarmInfoAll.getAlarmInfoList().get(i).get(j).iEvent > 19)
								break;
							map.put("no", i);
							map.put("channel", alarmInfoAll.getAlarmInfoList().get(i).get(j).iChannel);
							map.put("alarminfo", getString(Config.AlarmEvent[alarmInfoAll.getAlarmInfoList().get(i).get(j).iEvent]) + " " + alarmInfoAll.getAlarmInfoList().get(i).get(j).getTime());
							map.put("status", getString(Config.AlarmStatus[alarmInfoAll.getAlarmInfoList().get(i).get(j).iStatus]));
						}
						list.add(map);
					}
					String[] from = { "no", "channel", "alarminfo", "status" };
					SimpleAdapter adapter = new SimpleAdapter(WindowViewDlg.this, list, R.layout.alarmlist, from, new int[] { R.id.no, R.id.channel, R.id.alarminfo, R.id.status });
					ListView listview = new ListView(WindowViewDlg.this);
					listview.setAdapter(adapter);
					// The list rows are separate maps, so the dialog still shows them after the
					// store is emptied; later alarms start a fresh list.
					alarmInfoAll.onClearData(0);// 显示后清空报警数据
					new AlertDialog.Builder(WindowViewDlg.this).setView(listview).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}
				break;
			case R.id.ptz_ll:
				if (isPTZShowing()) {
					setPTZShow(false);
				} else {
					setPTZShow(true);
				}
				break;
			case R.id.capture_ll:
				// The SDK writes a JPEG of up to 100 KB into the buffer and its length into
				// pPicLen[0]; only that many bytes are written to a file named by the current time
				// in milliseconds.
				byte[] buffer = new byte[1024 * 100];
				int[] pPicLen = new int[1];
				boolean bret = mNetSdk.H264DVRCatchPicInBuffer(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId, 0, buffer, 0, pPicLen);
				if (bret) {
					File picFile = new File(mPath.PATH_PHOTO, System.currentTimeMillis() + ".jpg");
					try {
						picFile.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(picFile);
						fos.write(buffer, 0, pPicLen[0]);
						fos.close();
						// The new file is registered through FileUpdate before the preview and the
						// success toast; an IOException shows the failure toast instead.
						mFileUpdate.onUpdateImageFile(0, picFile);
						onShowPicture(picFile.getAbsolutePath());
						Toast.makeText(WindowViewDlg.this, R.string.screenshot_s, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(WindowViewDlg.this, R.string.screenshot_f, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WindowViewDlg.this, R.string.screenshot_f, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.record_ll:
				// 未录像或准备录像且正在播放时开始录像，正在录像时停止
				if (((wndViews.views[mCurWndNo].getRecordState() == 1) || (wndViews.views[mCurWndNo].getRecordState() == 5)) && (wndViews.views[mCurWndNo].mplaystatus == 2)) {
					// A null result means recording did not start, so the icon and the file
					// registration are left unchanged.
					File videoFile = wndViews.views[mCurWndNo].onStartRecord();
					if (videoFile != null) {
						mMainFucsHolder.record_iv.setImageResource(R.drawable.recording);
						mFileUpdate.onUpdateVideoFile(1, videoFile);
						OutputDebug.OutputDebugLogD(MYLOG, "Record start");
					}
				} else if (wndViews.views[mCurWndNo].getRecordState() == 3) {
					wndViews.views[mCurWndNo].onStopRecord();
					mMainFucsHolder.record_iv.setImageResource(R.drawable.record_sel);
					OutputDebug.OutputDebugLogD(MYLOG, "Record end");
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onBottomFucsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.audio:
				// State 0 turns audio on; any other state, 1 or the 2 set when the window lost the
				// selection, turns it off.
				if (wndViews.views[mCurWndNo].getAudioState() == 0) {
					wndViews.views[mCurWndNo].setAudioCtrl(1);
					mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_selected);
				} else {
					wndViews.views[mCurWndNo].setAudioCtrl(0);
					mBottomFucsHolder.audio_btn.setImageResource(R.drawable.audio_sel);
				}
				break;
			case R.id.y_playback:
				// Playback tears down every channel first with onClear(1); its message 7 then
				// opens RemotePlayBackActivity with the current window as ChannelNo.
				if (mCurDevSelP >= 0) {
					if (!mWaitDlg.isShowing()) {
						mWaitDlg.show();
					}
					onClear(1);
				}
				break;
			case R.id.voicecom:
				// A zero handle, or a negative one from a refused start, means no intercom is
				// running, so the button acts as a toggle.
				if (lVoiceHandle <= 0) {
					onStartVoiceIntercom();
				} else {
					onStopVoiceIntercom();
				}
				break;
			case R.id.otherfucs:
				Intent it = new Intent(WindowViewDlg.this, DevSettingActivity.class);
				it.putExtra("LoginId", mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
				it.putExtra("Snid", mEphemeralData.mDevInfoList.get(mCurDevSelP).SerialNumber);
				try {
					// The device user name bytes are decoded as GBK; if that fails, username keeps
					// its previous value, which is null the first time.
					username = new String(mEphemeralData.mDevInfoList.get(mCurDevSelP).UserName, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				it.putExtra("Name", username);
				it.putExtra("PassWord", mEphemeralData.mDevInfoList.get(mCurDevSelP).PassWord);
				startActivity(it);
				break;
			default:
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener onChangeWndsLs = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int nums = (int) Math.pow(position + 1, 2);
			wndViews.onChangeWnds(wndViews.mPagePos, nums, 0, false);
		}
	};

	private NetSdk.OnAlarmListener OnMyAlarmLs = new NetSdk.OnAlarmListener() {

		@SuppressLint("UseSparseArrays")
		@Override
		public void onAlarm(long loginid, int ichannel, int iEvent, int iStatus, int[] time) {
			System.out.println("报警");
			StringBuilder sb = new StringBuilder();
			sb.append(getString(Config.AlarmEvent[iEvent]));
			sb.append(" ");
			// The month is printed as time[1] + 1, so 0 shows as 01; time[3] is not printed.
			sb.append(String.format("%04d-%02d-%02d %02d:%02d:%02d", time[0], time[1] + 1, time[2], time[4], time[5], time[6]));
			// The lock is the alarm store itself, held strongly so that no alarm is lost to the
			// GC.
			synchronized (malarmInfoAll) {
				HashMap<Integer, AlarmInfo> alarmInfomap = new HashMap<Integer, AlarmInfo>();
				AlarmInfo alarmInfo = new AlarmInfo();
				alarmInfo.iChannel = ichannel;
				alarmInfo.iEvent = iEvent;
				alarmInfo.iStatus = iStatus;
				alarmInfo.time = time;
				// One map per alarm, so two alarms on the same channel stay as two rows.
				alarmInfomap.put(ichannel, alarmInfo);// 以通道为单位
				if (malarmInfoAll != null) {
					malarmInfoAll.getAlarmInfoList().add(alarmInfomap);// 把接收到的报警结果都保存起来，再逐一解析
				}
			}
			mHandler.sendEmptyMessage(101);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		setContentView(R.layout.wnds);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("device.state.action.broadcast");
		mBroadcastReciver = new MyBroadcastReciver();
		// Listens for the device state broadcast; state 0 (disconnect) resets the selection and
		// tears down.
		registerReceiver(mBroadcastReciver, intentFilter);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//获取音量服务

		// A cached pool gives each clear and intercom task its own thread when needed. Page opens
		// and stops, and single channel opens, run one after another on mVideoThreads, in the
		// order they were asked for.
		mThreads = Executors.newCachedThreadPool();// 创建一个可缓存的线程池
		mVideoThreads = Executors.newSingleThreadExecutor();
		
		mPowerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);//电源管理
		// A full wake lock keeps the screen on while video plays; onDestroy releases it.
		mWakeLock=mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");//保持屏幕常亮
		mWakeLock.acquire();

		// Order matters: initLayout uses mHandler and builds wndViews and the wait dialog, and
		// initIntent uses the data objects from initData and the views from initLayout.
		initData();
		initLayout();
		initIntent();
		
		Intent it = new Intent(this, MusicService.class);//绑定出现报警时的本地铃声
		// Bound for the alarm ring; until onServiceConnected runs, mMusicService stays null.
		bindService(it, sc, BIND_AUTO_CREATE);
	}

	private void initData() {
		// Gets the shared device list, the SDK and the database, and registers the alarm callback
		// that fills malarmInfoAll.
		mEphemeralData = EphemeralData.getInstance(this);
		mNetSdk = NetSdk.getInstance();// 获取 netsdk 的实例
		mNetSdk.SetAlarmMessageCallBack();// 设置报警回调函数
		mNetSdk.setOnAlarmListener(OnMyAlarmLs);
		mFileUpdate = FileUpdate.getInstance();// 文件更新
		malarmInfoAll = new AlarmInfoAll();// 实例化全部报警对象
		mDBHelper = DBHelper.getInstance(this);// 创建一个数据库访问器对象
	}

	private void initLayout() {
		// Finds the views, fills the holder objects and sets the listeners. The grid starts as one
		// page with one window, and initIntent then sets the real channel and page counts.
		wnd_title_rl = (RelativeLayout) findViewById(R.id.title);

		mSplitView = new SplitView();
		mSplitView.btn_one = (Button) findViewById(R.id.wnd_one);
		mSplitView.btn_four = (Button) findViewById(R.id.wnd_four);
		mSplitView.btn_nine = (Button) findViewById(R.id.wnd_nine);
		mSplitView.btn_sixteen = (Button) findViewById(R.id.wnd_sixteen);
		mSplitView.btn_stop = (Button) findViewById(R.id.stop);
		playstate_tv = (AlwaysMarqueeTextView) findViewById(R.id.playstate);
		mStreamSet = (ImageView) findViewById(R.id.stream);
		mStreamSet.setOnClickListener(MyOnClickListener);
		mSplitView.btn_one.setOnClickListener(MyOnClickListener);
		mSplitView.btn_four.setOnClickListener(MyOnClickListener);
		mSplitView.btn_nine.setOnClickListener(MyOnClickListener);
		mSplitView.btn_sixteen.setOnClickListener(MyOnClickListener);
		mSplitView.btn_stop.setOnClickListener(MyOnClickListener);

		wndViews = (MyWindowViews) findViewById(R.id.mywndviews);
		wndViews.setViewPageCount(1);
		wndViews.onChangeWnds(1, 1, 0, false);
		wndViews.setOneCallBack(myOneCallBack);
		wndViews.setMyAddListener(myAddListener);
		wndViews.setOnPlayStateListener(onPlayStateLs);
		wndViews.setMyPlayListener(myPlayListener);
		wndViews.setOnPageChangeListener(myPageChgLs);

		mMainFucsHolder = new MainFucsHolder();
		main_fucs = (ScrollView) findViewById(R.id.main_fucs);
		mMainFucsHolder.ptz_ll = (RelativeLayout) findViewById(R.id.ptz_ll);
		mMainFucsHolder.capture_ll = (RelativeLayout) findViewById(R.id.capture_ll);
		mMainFucsHolder.record_ll = (RelativeLayout) findViewById(R.id.record_ll);
		mMainFucsHolder.ptz_rl = (RelativeLayout) findViewById(R.id.ptz_rl);
		mMainFucsHolder.ptz_iv = (ImageView) findViewById(R.id.ptz_iv);
		mMainFucsHolder.capture_iv = (ImageView) findViewById(R.id.capture_iv);
		mMainFucsHolder.record_iv = (ImageView) findViewById(R.id.record_iv);
		mMainFucsHolder.captureiv = (ImageView) findViewById(R.id.capture_show);
		mMainFucsHolder.alarm_show = (ImageView) findViewById(R.id.alarm_show);
		mMainFucsHolder.ptz_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.capture_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.record_ll.setOnClickListener(onMainFucsClick);
		mMainFucsHolder.alarm_show.setOnClickListener(onMainFucsClick);

		mPTZHolder = new PTZHolder();
		mPTZHolder.btn_up = (Button) findViewById(R.id.ptz_up);
		mPTZHolder.btn_down = (Button) findViewById(R.id.ptz_down);
		mPTZHolder.btn_left = (Button) findViewById(R.id.ptz_left);
		mPTZHolder.btn_right = (Button) findViewById(R.id.ptz_right);
		mPTZHolder.btn_zoom = (Button) findViewById(R.id.ptz_jia_zoom);
		mPTZHolder.btn_reduce_zoom = (Button) findViewById(R.id.ptz_jian_zoom);
		mPTZHolder.btn_focus = (Button) findViewById(R.id.ptz_jia_focus);
		mPTZHolder.btn_reduce_focus = (Button) findViewById(R.id.ptz_jian_focus);
		mPTZHolder.btn_aperture = (Button) findViewById(R.id.ptz_jia_aperture);
		mPTZHolder.btn_reduce_aperture = (Button) findViewById(R.id.ptz_jian_aperture);
		mPTZHolder.btn_line = (Button) findViewById(R.id.ptz_center);
		mPTZHolder.btn_up.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_down.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_left.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_right.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_zoom.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_zoom.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_focus.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_focus.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_aperture.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_reduce_aperture.setOnTouchListener(onMyPTZTL);
		mPTZHolder.btn_line.setOnTouchListener(onMyPTZTL);

		mBottomFucsHolder = new BottomFucsHolder();
		bottomtr = (TableRow) findViewById(R.id.bottomtr);
		mBottomFucsHolder.audio_btn = (ImageButton) findViewById(R.id.audio);
		mBottomFucsHolder.r_playback_btn = (ImageButton) findViewById(R.id.y_playback);
		mBottomFucsHolder.voicecom_btn = (ImageButton) findViewById(R.id.voicecom);
		mBottomFucsHolder.otherfucs = (ImageButton) findViewById(R.id.otherfucs);
		mBottomFucsHolder.audio_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.r_playback_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.voicecom_btn.setOnClickListener(onBottomFucsClick);
		mBottomFucsHolder.otherfucs.setOnClickListener(onBottomFucsClick);
		AudioParam audioParam = getAudioParam();
		// The intercom object reports through mHandler; it is stopped and released by
		// onStopVoiceIntercom and onClear.
		mBottomFucsHolder.voiceIntercom = new VoiceIntercom(mHandler, audioParam, this);

		mChangeWndHolder = new ChangeWndHolder();
		changell = (LinearLayout) findViewById(R.id.change_wnd);
		mChangeWndHolder.backBtn = (Button) findViewById(R.id.back_btn);
		mChangeWndHolder.backBtn.setOnClickListener(MyOnClickListener);
		mChangeWndHolder.fullWndBtn = (Button) findViewById(R.id.full_wnd_btn);
		mChangeWndHolder.fullWndBtn.setOnClickListener(MyOnClickListener);
		mChangeWndHolder.wndnoTv = (TextView) findViewById(R.id.wndno_title);
		View layout = LayoutInflater.from(this).inflate(R.layout.changewnd, null);
		mChangeWndHolder.wndnumsAdapter = new MyAdapter(this);
		mChangeWndHolder.wndnumsAdapter.setType(0);
		mChangeWndHolder.wndnumsgv = (GridView) layout.findViewById(R.id.wndnums_gv);
		mChangeWndHolder.wndnumsgv.setAdapter(mChangeWndHolder.wndnumsAdapter);
		mChangeWndHolder.wndnumsgv.setOnItemClickListener(onChangeWndsLs);
		mChangeWndHolder.selectWndDlg = new PopupWindow(layout, 200, 200);
		mChangeWndHolder.selectWndDlg.setAnimationStyle(R.style.mypopwindow_anim_style);
		// A background drawable is set so that touches outside the popup can dismiss it.
		mChangeWndHolder.selectWndDlg.setBackgroundDrawable(new BitmapDrawable());
		mChangeWndHolder.selectWndDlg.setOutsideTouchable(true);
		mChangeWndHolder.selectWndDlg.setFocusable(true);
		mRightMenuHolder = new RightMenuHolder();
		mRightMenuHolder.mRightMenuLl = (LinearLayout) findViewById(R.id.monitor_menu);

		// Built only once, so a second initLayout call would keep the same dialog.
		if (mWaitDlg == null) {//等待
			mWaitDlg = new Dialog(this);
			mWaitDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			mWaitDlg.setContentView(new ProgressBar(this));
			mWaitDlg.setCanceledOnTouchOutside(false);
		}
		mToast = new MyToast(this);//Toast
	}

	private void initIntent() {
		// The extras choose the device and the starting channel, and -1 is used when one is
		// missing. devid is used as an index with no range check, so the caller must pass a valid
		// device.
		Intent it = getIntent();
		int devid = it.getIntExtra("devid", -1);
		int chnid = it.getIntExtra("chnid", -1);
		boolean bOpened = it.getBooleanExtra("bOpened", false);
		mCurDevSelP = devid;
		mCurWndNo = chnid;
		wndViews.setCurWndSel(chnid);
		// The device's alarm channel is set up only when the database marks its serial number as
		// alarmable.
		if (mDBHelper.getAlarmable(mEphemeralData.mDevInfoList.get(mCurDevSelP).SerialNumber)) {
			mNetSdk.SetupAlarmChan(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId);
		}
		if ((miOldDevSelP >= 0) && (miOldDevSelP != devid)) {// 判断是否要释放老的设备资源
			mEphemeralData.mDevInfoList.get(miOldDevSelP).bCurPlay = false;
			mbStopCurAllVideo = true;
		} else {
			mbStopCurAllVideo = false;
		}
		// When the previous device differs, its open channels (status 9) are stopped, every one of
		// them is set to 10, and the windows are destroyed before the new device is shown.
		if (mbStopCurAllVideo) {
			if ((mEphemeralData != null)) {
				if (mEphemeralData.mDevInfoList != null) {
					if (mEphemeralData.mDevInfoList.get(miOldDevSelP) != null) {
						for (int j = 0; j < mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.size(); j++) {
							if (mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).devStatus == 9) {// 释放曾经播放的
								mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).Playhandle);
								onTestClose(chnid, 337);// 通道号，方法行
							}
							mEphemeralData.mDevInfoList.get(miOldDevSelP).ChnInfoList.get(j).devStatus = 10;// 初始化通道的情况
						}
					}
				}
			}
			wndViews.onDestroy();
		}
		playstate_tv.setText(getString(R.string.channel) + ":" + (chnid + 1) + " " + getString(R.string.opening_channel));
		// Only window 0 is opened here; any other starting channel waits for its play button, and
		// bOpened true skips the open.
		if (chnid == 0) {
			onOpenChannel(chnid, 0, bOpened);
		}
		mChangeWndHolder.wndnoTv.setText(String.valueOf(chnid + 1));
		// Example: 10 channels with 1 window per page give mPageCount ((10-1)/1)+1 = 10, and chnid
		// 5 gives page item 5/1 = 5.
		mChns = mEphemeralData.mDevInfoList.get(devid).ChnInfoList.size();
		int item = chnid / mSplitWnds;
		mPageCount = ((mChns - 1) / mSplitWnds) + 1;
		wndViews.setViewPageCount(mPageCount);
		wndViews.setCurPageItem(item);
		// Only windows that have a channel and exist in views get a play button, so with 6
		// channels and 16 windows, windows 6 to 15 have none.
		for (int i = 0; ((i < mChns) && (i < wndViews.views.length)); i++) {
			wndViews.views[i].setShowPlayBtn(true);
			wndViews.onChangeWnds(mChns, mSplitWnds, 0, false);
		}
		// Marks this device as playing and remembers it as the old device for the next initIntent.
		mEphemeralData.mDevInfoList.get(devid).bCurPlay = true;
		miOldDevSelP = devid;
		wndViews.requestFocus();
	}

	/**
	 * 音频初始化
	 */
	public AudioParam getAudioParam() {
		// Fixed values given to VoiceIntercom when initLayout builds it.
		AudioParam audioParam = new AudioParam();
		audioParam.mFrequency = 8000;
		audioParam.mChannel = 2;
		audioParam.mSampBit = 2;
		return audioParam;
	}

	private void onContrlPTZ(int id, boolean bstop) {
		// Maps the button id to an SDK command code and a label. Any other id, the centre button
		// included, leaves -1, so nothing is sent.
		long lPTZCommand = -1;
		String ptzstr = "";
		switch (id) {
		case R.id.ptz_up:
			lPTZCommand = 0;
			ptzstr = getString(R.string.tilt_up);
			break;
		case R.id.ptz_left:
			lPTZCommand = 2;
			ptzstr = getString(R.string.pan_left);
			break;
		case R.id.ptz_down:
			lPTZCommand = 1;
			ptzstr = getString(R.string.tilt_down);
			break;
		case R.id.ptz_right:
			lPTZCommand = 3;
			ptzstr = getString(R.string.pan_right);
			break;
		case R.id.ptz_jia_zoom:
			lPTZCommand = 9;
			ptzstr = getString(R.string.zoom) + " +";
			break;
		case R.id.ptz_jian_zoom:
			lPTZCommand = 8;
			ptzstr = getString(R.string.zoom) + " -";
			break;
		case R.id.ptz_jia_focus:
			lPTZCommand = 10;
			ptzstr = getString(R.string.focus) + " +";
			break;
		case R.id.ptz_jian_focus:
			lPTZCommand = 11;
			ptzstr = getString(R.string.focus) + " -";
			break;
		case R.id.ptz_jia_aperture:
			lPTZCommand = 12;
			ptzstr = getString(R.string.aperture) + " +";
			break;
		case R.id.ptz_jian_aperture:
			lPTZCommand = 13;
			ptzstr = getString(R.string.aperture) + " -";
			break;
		default:
			break;
		}
		if (lPTZCommand >= 0) {
			// 云台速度为 4
			mNetSdk.PTZControl(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId, mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(mCurWndNo).ChannelNo, lPTZCommand, bstop, 4, 0, 0);
			mToast.setContent(ptzstr);
			mToast.show();
		}
	}

	/**
	 * 播放某一通道
	 * 
	 * @param chnid
	 *            通道号
	 * @param nComType
	 *            数据流传输协议
	 * @param bOpened
	 *            是否已打开标识
	 */
	private void onOpenChannel(final int chnid, final int nComType, boolean bOpened) {
		// No open is made for a negative channel, when bOpened is set, or when no device is
		// selected.
		if ((chnid >= 0) && (!bOpened) && (mCurDevSelP >= 0)) {
			// Status 8 blocks a second open of the same channel while one is pending; it is set
			// here on the calling thread before queuing, so a quick second tap already sees it.
			if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus == 8) {
				Toast.makeText(WindowViewDlg.this, R.string.opening_channel, Toast.LENGTH_SHORT).show();
				return;
			}
			// The message is taken here and filled by the task once the result is known.
			final Message msg = Message.obtain();
			mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = 8;// 打开通道
			Runnable open = new Runnable() {

				@Override
				public void run() {
					// A disconnect may clear the selection before a queued open runs.
					if ((mThreads != null) && (mCurDevSelP >= 0)) {
						mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).nStream = mStreamType;
						mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).nComType = nComType;
						OutputDebug.OutputDebugLogD(MYLOG, "nComType:" + nComType);
						// Blocking SDK call; a handle above 0 means success.
						long handleid = mNetSdk.onRealPlay(chnid, mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId, mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid));
						// After onDestroy has shut the pool down, the result is not used: no view
						// or state is updated and no message is sent.
						if (!mThreads.isShutdown()) {
							System.out.println("handleid:" + handleid);
							if (handleid > 0) {
								mNetSdk.setDataCallback(handleid);
								mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = 9;// 通道打开
								mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).Playhandle = handleid;// 保存句柄
								wndViews.views[chnid].onPlay();
								mNetSdk.LoseData(chnid, false);
								msg.arg1 = chnid;
								msg.arg2 = 1;
								msg.what = 3;
								mHandler.sendMessage(msg);
							} else {
								if ((mCurDevSelP >= 0) && (mEphemeralData != null) && (mEphemeralData.mDevInfoList != null)) {
									if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList != null) {
										// Failure sets status 10, so the channel can be tried
										// again, and message 3 arg2 2 shows the failure.
										mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = 10;
										msg.arg1 = chnid;
										msg.arg2 = 2;
										msg.what = 3;
										mHandler.sendMessage(msg);
										System.out.println("打开失败");
									}
								}
							}
						}
					}
				}
			};
			// A tap or the entry open comes on the UI thread, so its blocking open is queued on
			// mVideoThreads, in order with page stops and opens; a page open already runs there.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// Calls made from a page open task already run on mVideoThreads, so they run
				// inline; queuing them would put them behind the rest of that same page task and
				// its sleeps.
				mVideoThreads.execute(open);
			} else {
				open.run();
			}
		}
	}

	/**
	 * 关闭某一通道
	 * 
	 * @param chnid
	 */
	private void onCloseChannel(int chnid) {
		// Channels 64 and higher are ignored. The SDK stream is stopped only when the device has
		// that channel, and the status is then set to 10.
		if (chnid < 64) {
			wndViews.views[chnid].onStop();
			if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size() > chnid) {
				mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).Playhandle);
				onTestClose(chnid, 885);
				mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus = 10;
			}
		}
	}

	/**
	 * 打开某一页所有通道
	 * 
	 * @param splitwnds
	 * @param chns
	 * @param pos
	 */
	private void onOpenAllChannel(final int splitwnds, final int chns, final int pos) {
		// The wait dialog is shown on the calling thread, and the task dismisses it with message 8
		// when all opens are done.
		OutputDebug.OutputDebugLogD(MYLOG, "onOpenAllChannel");
		if (!mWaitDlg.isShowing()) {
			mWaitDlg.show();
		}
		mVideoThreads.execute(new Runnable() {

			@Override
			public void run() {
				// Open and stop tasks run in order on mVideoThreads, so a page's stop finishes
				// before the next open touches the same channel states. The lock guards the
				// same states against other threads.
				synchronized (mVideoOpenLock) {
					int nComType = 0;
					// Full page: opens channels pos*splitwnds onward, splitwnds of them; for
					// example 4 windows, page 1 and 10 channels open channels 4 to 7. nComType
					// stays 0 for a single window and is 255 for more than one.
					if (((pos + 1) * splitwnds) <= chns) {
						if (splitwnds > 1) {
							nComType = 255;
						}
						for (int i = 0; i < splitwnds; i++) {
							int chnid = pos * splitwnds + i;
							OutputDebug.OutputDebugLogD(MYLOG, "chnid:" + chnid + "正在打开");
							// Only channels at status 10 or 3 are opened; any other status gets
							// LoseData(chnid, false) and no new open.
							if ((mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus != 10) && (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(chnid).devStatus != 3)) {
								mNetSdk.LoseData(chnid, false);
							} else {
								Message msg = Message.obtain();
								msg.arg1 = chnid;
								msg.what = 6;
								mHandler.sendMessage(msg);
								onOpenChannel(chnid, nComType, false);
								try {
									// The 2000 ms pause after each open holds mVideoThreads, so a
									// full 16-window page blocks every later stop or open for
									// about 32 seconds.
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// Last, partly filled page: for example 4 windows, page 2 and 10 channels
						// give 12 > 10, so only channels 8 and 9 open, with a 1000 ms pause after
						// each.
						for (int i = pos * splitwnds; i < mChns; i++) {
							if (mChns > 1) {
								nComType = 255;
							}
							if ((mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(i).devStatus != 10) && (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(i).devStatus != 3)) {
								mNetSdk.LoseData(i, false);
							} else {
								Message msg = Message.obtain();
								msg.arg1 = i;
								msg.what = 6;
								mHandler.sendMessage(msg);
								onOpenChannel(i, nComType, false);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					mVideoOpenLock.notifyAll();
					mHandler.sendEmptyMessage(8);
				}
			}
		});
	}

	/**
	 * 关闭某一页所有通道
	 * 
	 * @param splitwnds
	 * @param chns
	 * @param pos
	 */

	private void onStopAllChannel(final int splitwnds, final int chns, final int pos) {
		// Queued behind any pending opens, so a stop never overlaps a page open; it does not show
		// the wait dialog.
		mVideoThreads.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mVideoOpenLock) {
					// On a full page only that page's channels are closed. Otherwise every channel
					// from 0 to chns-1 is closed, not only the tail page.
					if (((pos + 1) * splitwnds) <= chns) {
						// Example: 4 windows, page 1 and 10 channels close channels 4 to 7; page 2
						// closes channels 0 to 9.
						for (int i = 0; i < splitwnds; i++) {
							int chnid = pos * splitwnds + i;
							onCloseChannel(chnid);
						}
					} else {
						for (int i = 0; i < chns; i++) {
							onCloseChannel(i);
						}
					}
				}
			}
		});

	}

	/**
	 * 是否显示云台
	 */
	private boolean isPTZShowing() {
		return mMainFucsHolder.ptz_rl.getVisibility() == View.VISIBLE;
	}

	/**
	 * 展示或者隐藏云台
	 * 
	 * @param bShow
	 */
	private void setPTZShow(boolean bShow) {
		if (bShow)
			mMainFucsHolder.ptz_rl.setVisibility(View.VISIBLE);
		else
			mMainFucsHolder.ptz_rl.setVisibility(View.GONE);
	}

	/**
	 * 显示截屏图片
	 * 
	 * @param filename
	 */
	private void onShowPicture(String filename) {
		// Decodes the saved file into the preview and plays the pop animation; message 1 hides the
		// preview 2000 ms later.
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		mMainFucsHolder.captureiv.setImageBitmap(bitmap);
		mMainFucsHolder.captureiv.setVisibility(View.VISIBLE);
		AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.popshow_anim2);
		mMainFucsHolder.captureiv.setAnimation(animation);
		animation.start();
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * 开始语音对讲
	 */
	private void onStartVoiceIntercom() {
		// Runs on the pool because the SDK start blocks. A new session is asked for only when no
		// positive handle exists, and local audio starts only if prepare succeeds.
		mThreads.execute(new Runnable() {

			@Override
			public void run() {
				if (mCurDevSelP >= 0) {
					Message msg = mHandler.obtainMessage(2);
					if (lVoiceHandle <= 0) {
						lVoiceHandle = mNetSdk.StartVoiceComMR(mEphemeralData.mDevInfoList.get(mCurDevSelP).LoginId, 0);
					}
					if (!mThreads.isShutdown()) {
						if (lVoiceHandle > 0) {
							msg.obj = 1;
							if (mBottomFucsHolder.voiceIntercom.prepare()) {
								mBottomFucsHolder.voiceIntercom.start(lVoiceHandle);
							}
						} else {
							msg.obj = 2;
						}
						// The result message is sent only when bConnectMode is 0, which is its
						// initial value.
						if (mBottomFucsHolder.bConnectMode == 0)
							msg.sendToTarget();
					}
				}
			}
		});

	}

	/**
	 * 停止语音对讲
	 */
	private void onStopVoiceIntercom() {
		// Runs on the caller's thread. Local capture is stopped and released before the SDK
		// session closes; the handle is then reset to 0 so the button starts a new session next
		// time.
		mBottomFucsHolder.voiceIntercom.stop();
		mBottomFucsHolder.voiceIntercom.release();
		if (lVoiceHandle > 0) {
			mNetSdk.StopVoiceCom(lVoiceHandle);// 关闭语音对讲
			lVoiceHandle = 0;
		}
		mBottomFucsHolder.voicecom_btn.setImageResource(R.drawable.voicecom_sel);
	}

	/**
	 * Holds the main function views: the PTZ, snapshot and record entries, the PTZ panel, the
	 * snapshot preview and the blinking alarm icon.
	 */
	class MainFucsHolder {
		RelativeLayout ptz_ll;
		RelativeLayout capture_ll;
		RelativeLayout record_ll;

		RelativeLayout ptz_rl;
		ImageView ptz_iv;
		ImageView record_iv;
		ImageView capture_iv;
		ImageView captureiv;
		ImageView alarm_show;
	}

	/**
	 * Holds the PTZ pad buttons; each one that initLayout finds gets the onMyPTZTL touch listener.
	 */
	class PTZHolder {
		Button btn_up = null;
		Button btn_down = null;
		Button btn_right = null;
		Button btn_left = null;
		Button btn_rightup = null;
		Button btn_leftup = null;
		Button btn_rightdown = null;
		Button btn_leftdown = null;

		Button btn_focus = null;
		Button btn_reduce_focus = null;
		Button btn_zoom = null;
		Button btn_reduce_zoom = null;
		Button btn_aperture = null;
		Button btn_reduce_aperture = null;

		Button btn_line = null;
	}

	/**
	 * Holds the bottom bar buttons and the intercom object; bConnectMode decides whether
	 * onStartVoiceIntercom sends message 2.
	 */
	class BottomFucsHolder {
		ImageButton audio_btn;
		ImageButton r_playback_btn;
		ImageButton voicecom_btn;
		ImageButton otherfucs;

		VoiceIntercom voiceIntercom = null;
		int bConnectMode = 0;
		AlertDialog voiceIntercomDlg = null;
	}

	class ChangeWndHolder {
		Button backBtn;
		Button fullWndBtn;
		TextView wndnoTv;

		MyAdapter wndnumsAdapter;
		GridView wndnumsgv;
		PopupWindow selectWndDlg;
	}

	class RightMenuHolder {
		LinearLayout mRightMenuLl;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("device.state.action.broadcast")) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:// 设备连接断开
					mCurDevSelP = -1;
					mCurWndNo = 0;
					lVoiceHandle = 0;
					mHandler.sendEmptyMessage(5);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Holds the split and stop buttons that MyOnClickListener handles.
	 */
	public class SplitView {
		Button btn_one;
		Button btn_four;
		Button btn_nine;
		Button btn_sixteen;
		Button btn_pre_page;
		Button btn_next_page;
		Button btn_stop;

		RelativeLayout rl_split;
	}

	/**
	 * 用于测试
	 * 
	 * @param chnid
	 * @param line
	 */
	private void onTestClose(int chnid, int line) {
	}

	/**
	 * 监听音量调节键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so each key, listed or not, is consumed here. Volume keys
		// change the music stream by one step from its current value, for example from 5 to 6.
		int index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The system volume UI shows while the key changes the music stream volume.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++index, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --index, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:// 捕获返回键
			// In landscape, back first returns to portrait; only in portrait does it tear down
			// with type 0 and finish.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (!mWaitDlg.isShowing()) {
					mWaitDlg.show();
				}
				onClear(0);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides every control so the video fills the screen. Portrait shows them again
		// and re-enables the full sensor, which undoes the fixed orientation that the full-window
		// button or the back key requested.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			main_fucs.setVisibility(View.GONE);
			bottomtr.setVisibility(View.GONE);
			changell.setVisibility(View.GONE);
			wnd_title_rl.setVisibility(View.GONE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			main_fucs.setVisibility(View.VISIBLE);
			bottomtr.setVisibility(View.VISIBLE);
			changell.setVisibility(View.VISIBLE);
			wnd_title_rl.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 清理资源
	 */
	private void onClear(final int type) {
		// Teardown on a pool thread: stop the local intercom, then, if a valid device is selected,
		// close the SDK intercom and every window's stream, recording and audio, and finally post
		// message 7 with the type so the UI thread can finish or open playback.
		mThreads.execute(new Runnable() {

			@Override
			public void run() {
				// The intercom's local recorder is stopped on every leave, a disconnect included.
				mBottomFucsHolder.voiceIntercom.stop();
				mBottomFucsHolder.voiceIntercom.release();
				if (mEphemeralData != null && mEphemeralData.mDevInfoList != null && mCurDevSelP >= 0 && mEphemeralData.mDevInfoList.size() > mCurDevSelP && mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList != null) {
					if (mEphemeralData.mDevInfoList.get(mCurDevSelP) != null) {
						mNetSdk.StopVoiceCom(lVoiceHandle);// 关闭语音对讲
						lVoiceHandle = 0;
						for (int j = 0; j < mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.size(); j++) {
							// Only channels that have a window are reset; a playing channel
							// (status 9) also has its view and SDK stream stopped, and every reset
							// channel goes back to 10 with its play button drawn.
							if (j < wndViews.views.length) {
								if (mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).devStatus == 9) {// 释放播放的通道
									wndViews.views[j].onStop();
									mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).Playhandle);
									onTestClose(j, 1346);
								}
								mEphemeralData.mDevInfoList.get(mCurDevSelP).ChnInfoList.get(j).devStatus = 10;// 初始化通道的情况
								wndViews.views[j].setShowPlayBtn(true);
								wndViews.views[j].DrawPlay();
								if (wndViews.views[j].getRecordState() == 3) {
									wndViews.views[j].onStopRecord();
								}
								if (wndViews.views[j].getAudioState() == 1) {
									wndViews.views[j].setAudioCtrl(0);
								}
							}
						}
					}
				}
				Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = type;
				mHandler.sendMessage(msg);
			}
		});
		// Set at once on the calling thread, before the task has run.
		playstate_tv.setText(R.string.stop);
	}

	@Override
	protected void onRestart() {
		OutputDebug.OutputDebugLogD(MYLOG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// The wait dialog is not left on screen when the activity leaves the foreground; the next
		// operation that needs it shows it again.
		mWaitDlg.dismiss();
		OutputDebug.OutputDebugLogD(MYLOG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		OutputDebug.OutputDebugLogD(MYLOG, "stop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// wndViews.onDestroy is queued before shutdown, and shutdown still lets tasks already
		// queued run, so the windows are destroyed. Queued opens on mVideoThreads also still run,
		// but their isShutdown check on mThreads skips their results.
		mWakeLock.release();
		mThreads.execute(new Runnable() {

			@Override
			public void run() {
				wndViews.onDestroy();
			}
		});
		if (mBroadcastReciver != null) {
			unregisterReceiver(mBroadcastReciver);
		}
		mThreads.shutdown();
		mVideoThreads.shutdown();
		if (sc != null) {
			unbindService(sc);
			sc = null;
		}
		super.onDestroy();
	}

}
