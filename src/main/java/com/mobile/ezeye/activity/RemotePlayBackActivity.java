/*
 * Searches one device channel for recordings of a chosen day and record type, lists their start
 * times, and plays a picked file in a surface view with pause, resume, seek, full-screen and
 * swipe-to-next controls. Every NetSdk call runs on a cached thread pool. Results return to the UI
 * thread as mHandler messages, whose what codes 0 to 5 update the list, toasts, seek bar and
 * window. mFileDataList and mStartTimeList are parallel by index, and mFilePos, mlPlayHandle and
 * mPlayState are shared by the workers and the UI listeners. Each open goes through onLocateFile,
 * whose worker sets mFilePos before sending message 0, which then sizes the seek bar from that
 * file.
 */
package com.mobile.ezeye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jr.FileData;
import com.jr.FindInfo;
import com.jr.NetSdk;
import com.jr.video.MySurfaceView;
import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.MyAdapter;
import com.mobile.ezeye.base.BaseActivity;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.utils.MyUtils;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemotePlayBackActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log tag passed to OutputDebug for most messages here.
	 */
	private static final String MYLOG = "RemotePlayBackActivity";
	private NetSdk mNetSdk;
	private Button mSearchBtn;
	private Button mCancelBtn;
	private Button mOkBtn;
	private DatePicker mDatePicker;
	private TextView mTimeTv;
	private AlertDialog mCalendar;
	private Dialog mWaitDlg;
	private VideoTypeHolder mVideoTypeHolder;
	private RelativeLayout mPlayBackRl;
	private MyListView mFileList;
	private WndHolder mWndHolder;
	private Date mCurDate;
	private ExecutorService mThreads;
	/**
	 * Taken from the "LoginId" extra (0 when absent) and passed to every file search and playback
	 * open.
	 */
	private long mLoginId = 0;
	/**
	 * Taken from the "ChannelNo" extra (0 when absent) and used for the surface view, the search
	 * filter and playback.
	 */
	private int mChannelNo = 0;
	private RelativeLayout mTimeRl;
	private View mWndLayout;
	private WindowManager mWManager;
	/**
	 * Rows for the file list, each with "filename" (begin time as HH.MM.SS) and "filetype"; row i
	 * describes mFileDataList entry i.
	 */
	private ArrayList<HashMap<String, Object>> mStartTimeList;
	private List<FileData> mFileDataList;
	private float mDensity;
	private ViewGroup.LayoutParams wmParams = null;
	/**
	 * 0 means nothing is open; PlayBackByName's result counts as success only when positive, and
	 * is then passed to every control and stop call.
	 */
	private long mlPlayHandle = 0;
	/**
	 * Index in mFileDataList of the file last opened; swipes step it forward and back.
	 */
	private int mFilePos = 0;
	/**
	 * Start, end and length of the current file in seconds of the day; a file from 10:00:00 to
	 * 10:30:00 gives 36000, 37800 and a seek bar max of 1800.
	 */
	private int mTotalTime = 0;
	private int mStartTime = 0;
	private int mEndTime = 0;
	private int mCurTime = 0;// 当前时间
	private int mDeviation;// 第一次锁定文件时回放位置与文件起始时间的偏差
	private long mPercentage = 0;// 播放百分比
	private int mPlayState = 0;// 播放状态：1：正在锁定文件，但还未播放,2:播放，3：暂停
	private int mCurFileType=0;
	private boolean mbFirstIFrame=true;
	
	
	/**
	 * Last seek bar value, in the same seconds as mTotalTime, used to work out the seek
	 * percentage.
	 */
	private long mProgress;// 当前进度
	/**
	 * Set only by a user drag while mTotalTime is positive, so a touch that does not move the bar
	 * sends no seek.
	 */
	private boolean mbSeek;
	/**
	 * True while the window is in landscape full-screen; toggled by the full-screen button and
	 * cleared by the back key.
	 */
	private boolean mbFull;
	/**
	 * Width measured in onCreate, later used as the window height in landscape, where the short
	 * side becomes the height.
	 */
	public static int mScreenWidth;
	// screen height
	public static int mScreenHeight;
	/**
	 * Slide-in and slide-out animations for the playback window, built in initwnd.
	 */
	private TranslateAnimation mShowAnimation;
	private TranslateAnimation mHideAnimation;

	/**
	 * Groups the record-type label, its clickable row and the drop-down popup with its list.
	 */
	class VideoTypeHolder
	{
		MyAdapter mAdpater;
		ListView mListView;
		RelativeLayout mVideoTypeRl;
		TextView mVideoTypeTv;
		PopupWindow mVideoTypeSelDlg;

	}

	/**
	 * Groups the playback window's buttons, seek bar, file label and surface view.
	 */
	class WndHolder
	{
		Button mBackBtn;
		Button mCloseBtn; // 关闭播放按钮
		Button mFullBtn;// 全屏幕按钮
		RelativeLayout mBottomRl;
		Button mPlayCtrlBtn;
		Button mPauseCtrlBtn;
		SeekBar mSeekBar;
		MySurfaceView mPlayBackVV;
		TextView mFileNameTv;
	}

	/**
	 * initdata must run before init, because init reads mCurDate for the date label and mChannelNo
	 * for the surface view; mDensity must be set before init sizes the popup and initwnd sizes the
	 * window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remoteplayback);
		mScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		mScreenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Threads are created on demand; onDestroy shuts the pool down, and workers check
		// isShutdown before posting results.
		mThreads = Executors.newCachedThreadPool();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		initdata();
		init();
		initwnd();
	}

	private void init()
	{
		mNetSdk = NetSdk.getInstance();
		mVideoTypeHolder = new VideoTypeHolder();
		mTimeRl = (RelativeLayout) findViewById(R.id.timerl);
		mVideoTypeHolder.mVideoTypeRl= (RelativeLayout) findViewById(R.id.videotyperl);
		mVideoTypeHolder.mVideoTypeTv = (TextView) findViewById(R.id.videotypetv);
		mSearchBtn = (Button) findViewById(R.id.search);
		mTimeTv = (TextView) findViewById(R.id.timetv);
		mSearchBtn.setOnClickListener(this);
		mTimeRl.setOnClickListener(this);
		mVideoTypeHolder.mVideoTypeRl.setOnClickListener(this);
		// Date.getYear counts from 1900 and getMonth from 0, hence the two offsets for the
		// yyyy-MM-dd label.
		String datetime = String.format("%04d-%02d-%02d", mCurDate.getYear()+ 1900,mCurDate.getMonth() + 1, mCurDate.getDate());
		mTimeTv.setText(datetime);
		// The first type label matches the initial mCurFileType of 0.
		mVideoTypeHolder.mVideoTypeTv.setText(Config.videotype_id[0]);
		mFileList = (MyListView) findViewById(R.id.filelist);
		mFileList.setOnItemClickListener(onItemClickLs);
		mFileList.setPullLoadEnable(false);
		// Pull-to-refresh is enabled, but its listener only ends the refresh and does not search
		// again.
		mFileList.setPullRefreshEnable(true);
		mFileList.setXListViewListener(iXListViewLs);
		mFileList.setOnScrollListener(onScrollLs);
		mWndHolder = new WndHolder();
		mWndHolder.mBackBtn = (Button) findViewById(R.id.back_btn);
		mWndHolder.mBackBtn.setOnClickListener(this);
		mWndHolder.mCloseBtn = (Button) findViewById(R.id.close_btn);
		mWndHolder.mCloseBtn.setOnClickListener(this);
		mWndHolder.mFullBtn = (Button) findViewById(R.id.full_btn);
		mWndHolder.mFullBtn.setOnClickListener(this);
		mWndHolder.mPlayBackVV = (MySurfaceView) findViewById(R.id.playback_vv);
		mWndHolder.mPlayBackVV.init(getApplicationContext(), mChannelNo);
		mWndHolder.mPlayBackVV.setAudioCtrl(0);
		mWndHolder.mPlayBackVV.setOnMyTouchListener(onMyTouchLs);
		mWndHolder.mPlayBackVV.setOneCallBack(myOneCallBack);
		mWndHolder.mPlayBackVV.setOnPlayBackPosListener(onPlayBackPosLs);
		mWndHolder.mPlayBackVV.setOnPlayStateListener(onPlayStateLs);
		mWndHolder.mPlayBackVV.SetPlayStateHandler(mHandler);
		// Download completion is registered on the shared NetSdk instance, which
		// onRPlayBackCompleted forwards to the surface view.
		mNetSdk.setOnRPlayBackCompletedListener(onRPlayBackCompleted);
		mWndHolder.mFileNameTv = (TextView) findViewById(R.id.filename);
		mWndHolder.mPlayCtrlBtn = (Button) findViewById(R.id.playctrl);
		mWndHolder.mPlayCtrlBtn.setOnClickListener(this);
		mWndHolder.mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mWndHolder.mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeLs);
		mWndHolder.mBottomRl = (RelativeLayout) findViewById(R.id.bottom_rl);
		mWndHolder.mPauseCtrlBtn = (Button) findViewById(R.id.pausectrl);
		mWndHolder.mPauseCtrlBtn.setOnClickListener(this);
		// The spinner dialog is built once, cannot be cancelled by an outside touch, is shown
		// while a search runs and is dismissed by messages 3, 4 and 5.
		if (mWaitDlg == null)
		{
			mWaitDlg = new Dialog(this);
			mWaitDlg.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mWaitDlg.setContentView(new ProgressBar(this));
			mWaitDlg.setCanceledOnTouchOutside(false);
		}
		View layout =getLayoutInflater().inflate(R.layout.videotype, null);
		// Popup is 150 dp square, converted with the density; at density 2 it is 300 by 300
		// pixels.
		mVideoTypeHolder.mVideoTypeSelDlg=new PopupWindow(layout, (int)(150*mDensity), (int)(150*mDensity));
		mVideoTypeHolder.mVideoTypeSelDlg.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Giving the popup a background together with outside touch lets a touch outside it close
		// it.
		mVideoTypeHolder.mVideoTypeSelDlg.setBackgroundDrawable(new BitmapDrawable());
		mVideoTypeHolder.mVideoTypeSelDlg.setOutsideTouchable(true);
		mVideoTypeHolder.mVideoTypeSelDlg.setFocusable(true);
		
		mVideoTypeHolder.mAdpater =new MyAdapter(this);
		mVideoTypeHolder.mAdpater.setType(1);
		// The list shows five rows; a row beyond Config.videotype_id falls back to the first type
		// below.
		mVideoTypeHolder.mAdpater.setCount(5);
		mVideoTypeHolder.mListView=(ListView) layout.findViewById(R.id.videotype_list);
		mVideoTypeHolder.mListView.setAdapter(mVideoTypeHolder.mAdpater);
		mVideoTypeHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
			{
				// The fallback keeps mCurFileType a valid index into the label array, which
				// onSearchFile sends as the file type.
				if(position<Config.videotype_id.length)
				{
					mVideoTypeHolder.mVideoTypeTv.setText(Config.videotype_id[position]);
					mCurFileType=position;
				}
				else
				{
					mVideoTypeHolder.mVideoTypeTv.setText(Config.videotype_id[0]);
					mCurFileType=0;
				}
				mVideoTypeHolder.mVideoTypeSelDlg.dismiss();
			}

		});
	}

	/**
	 * mFileDataList starts as an empty list, so the touch handler and onLocateFile see a non-null
	 * list before any search.
	 */
	private void initdata()
	{
		Intent it = getIntent();
		mLoginId = it.getLongExtra("LoginId", 0);
		mChannelNo = it.getIntExtra("ChannelNo", 0);
		mCurDate = new Date(System.currentTimeMillis());
		mFileDataList = new ArrayList<FileData>();
	}

	/**
	 * Created on the UI thread, so every case below runs there; workers only send codes and
	 * arguments.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Sent by the onLocateFile worker with arg2 1 after a successful open and 2 after a
			// failed one.
			case 0:
				// 文件锁定
				if (msg.arg2 == 1)
				{
					// mFilePos is assigned before this message is sent, so these times come from
					// the file just opened.
					mStartTime = mFileDataList.get(mFilePos).stBeginTime.hour
							* 60 * 60
							+ mFileDataList.get(mFilePos).stBeginTime.minute
							* 60
							+ mFileDataList.get(mFilePos).stBeginTime.second;
					mEndTime = mFileDataList.get(mFilePos).stEndTime.hour * 60
							* 60
							+ mFileDataList.get(mFilePos).stEndTime.minute
							* 60
							+ mFileDataList.get(mFilePos).stEndTime.second;
					mTotalTime = mEndTime - mStartTime;
					OutputDebug.OutputDebugLogD(this.getClass().toString(),
							"mTotalTime:" + mTotalTime + "mEndTime:" + mEndTime+" mStartTime:"+mStartTime);
					// The seek bar counts seconds into the file, from 0 to mTotalTime.
					mWndHolder.mSeekBar.setMax(mTotalTime);
					OutputDebug.OutputDebugLogD(MYLOG, "打开录像成功，正在缓冲数据");
					Toast.makeText(RemotePlayBackActivity.this,
							getString(R.string.open_video_s),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg2 == 2)
				{
					Toast.makeText(RemotePlayBackActivity.this,
							getString(R.string.open_video_f),
							Toast.LENGTH_SHORT).show();
					OutputDebug.OutputDebugLogD(MYLOG, "打开录像失败");
				}
				break;
				
			// Sent when onPlayStateLs reports state 0; clearing mbFirstIFrame's reset lets the
			// next file record its own deviation.
			case 1:
				// 回放播放完成
				Toast.makeText(getApplicationContext(), R.string.play_completed, Toast.LENGTH_SHORT)
				.show();
                if(isWndShowing())
                {
                    setWndShow(false);
                }
                mbFirstIFrame=true;

				break;
			// arg2 carries the play state: 2 playing, 3 paused, 0 stopped.
			case 2:
				// 播放或暂停状态
				if (msg.arg2 == 2)
				{
					Toast.makeText(RemotePlayBackActivity.this,
							getString(R.string.playing), Toast.LENGTH_SHORT)
							.show();
					OutputDebug.OutputDebugLogD(MYLOG,
							getString(R.string.playing));

				} else if (msg.arg2 == 3)
				{

					Toast.makeText(RemotePlayBackActivity.this,
							getString(R.string.pause), Toast.LENGTH_SHORT)
							.show();
					OutputDebug.OutputDebugLogD(MYLOG,
							getString(R.string.pause));
				} else if (msg.arg2 == 0)
				{
					Toast.makeText(RemotePlayBackActivity.this,
							getString(R.string.stop), Toast.LENGTH_SHORT)
							.show();
					OutputDebug.OutputDebugLogD(MYLOG,
							getString(R.string.stop));
				}

				break;
			// The runnable that swaps in the new lists was posted before this message, so
			// mStartTimeList here is the new search result.
			case 3:
				// 搜索录像文件成功
				mWaitDlg.dismiss();
				if (mStartTimeList != null)
				{
					SimpleAdapter filelist_adapter = new SimpleAdapter(
							RemotePlayBackActivity.this, mStartTimeList,
							R.layout.filelist, new String[]
							{ "filename", "filetype" }, new int[]
							{ R.id.filename, R.id.filetype });
					mFileList.setAdapter(filelist_adapter);
					mPlayState=1;
				}
				break;
			// An empty result still replaces the adapter, so rows from an earlier search
			// disappear.
			case 4:
				// 搜索录像文件失败
				mWaitDlg.dismiss();
				if (mStartTimeList != null)
				{
					SimpleAdapter filelist_adapter = new SimpleAdapter(
							RemotePlayBackActivity.this, mStartTimeList,
							R.layout.filelist, new String[]
							{ "filename", "filetype" }, new int[]
							{ R.id.filename, R.id.filetype });
					mFileList.setAdapter(filelist_adapter);
					mPlayState=1;
				}
				Toast.makeText(getApplicationContext(), R.string.search_f, Toast.LENGTH_SHORT)
				.show();
				
				break;
			// Sent by onClear once playback is stopped; the activity then closes.
			case 5:
				if (mWaitDlg.isShowing())
				{
					mWaitDlg.dismiss();
				}
				finish();
				break;
			}
		}
	};

	/**
	 * Show slides the window up from one own-height below, hide slides it back down, each over 500
	 * ms; the window starts 300 dp tall, 900 pixels at density 3.
	 */
	private void initwnd()
	{
		mPlayBackRl = (RelativeLayout) findViewById(R.id.wnd);
		mShowAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		mHideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 1.0F);
		mShowAnimation.setDuration(500);
		mHideAnimation.setDuration(500);
		ViewGroup.LayoutParams lp = mPlayBackRl.getLayoutParams();
		lp.height = (int) (300 * mDensity);
		mPlayBackRl.setLayoutParams(lp);

	}





	/**
	 * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
	 */
	public boolean isWndShowing()
	{
		if (mPlayBackRl.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	/**
	 * Surface and container visibility change together, so a hidden window also hides the video
	 * surface.
	 */
	public void setWndShow(boolean bShow)
	{
		if (bShow)
		{
			mPlayBackRl.setVisibility(View.VISIBLE);
			mWndHolder.mPlayBackVV.setVisibility(View.VISIBLE);
			mPlayBackRl.startAnimation(mShowAnimation);
		} else
		{
			mPlayBackRl.setVisibility(View.GONE);
			mWndHolder.mPlayBackVV.setVisibility(View.GONE);
			mPlayBackRl.startAnimation(mHideAnimation);
		}
	}

	/**
	 * Handles the screen's buttons and the calendar dialog's ok and cancel buttons, which are
	 * given this listener when the dialog is built.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ok:
			if (mDatePicker != null)
			{
				// The day is set to 1 first so that changing year and month cannot roll over; with
				// the current day 31, setting a 30-day month first would jump to the next month.
				mCurDate.setDate(1);
				mCurDate.setYear(mDatePicker.getYear() - 1900);
				mCurDate.setMonth(mDatePicker.getMonth());
				mCurDate.setDate(mDatePicker.getDayOfMonth());
				String time = String.format("%04d-%02d-%02d",
						mDatePicker.getYear(), mDatePicker.getMonth() + 1,
						mDatePicker.getDayOfMonth());
				mTimeTv.setText(time);
				mCalendar.dismiss();
			}

			break;
		case R.id.cancel:
			mCalendar.dismiss();
			break;
		case R.id.back_btn:
			onClear();
			break;
		// Entering full screen switches to landscape with the window as tall as mScreenWidth;
		// leaving restores portrait and the 300 dp height.
		case R.id.full_btn:
			ViewGroup.LayoutParams lp = mPlayBackRl.getLayoutParams();
			if (mbFull)
			{
				lp.height = (int) (300 * mDensity);
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mbFull = false;
			} else
			{
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				lp.height = mScreenWidth;
				mbFull = true;
			}
			mPlayBackRl.setLayoutParams(lp);
			break;
		// Stops the open handle and the surface, hides the window and re-arms first-position
		// handling for the next file.
		case R.id.close_btn:// 停止播放
			mNetSdk.StopPlayBack(mlPlayHandle);
			mWndHolder.mPlayBackVV.onStop();
            if(isWndShowing())
            {
                setWndShow(false);
            }
            mbFirstIFrame=true;

			break;

		// Resumes only from pause (state 3), but always hides the play button and marks state 2.
		case R.id.playctrl:// 播放
			if (mPlayState == 3)// 暂停中
			{
				// 继续播放
				onPlayorPause(2);
			}
			mWndHolder.mPlayCtrlBtn.setVisibility(View.GONE);
			mPlayState = 2;
			break;

		// Pauses only while playing (state 2), then shows the play button, hides the bottom
		// controls and marks state 3.
		case R.id.pausectrl:
			if (mPlayState == 2)
			{
				// 暂停
				onPlayorPause(3);
			}
			mWndHolder.mPlayCtrlBtn.setVisibility(View.VISIBLE);
			mWndHolder.mBottomRl.setVisibility(View.GONE);
			mPlayState = 3;

			break;
		// The date dialog is built on first use and reused; a second tap closes it if it is
		// showing.
		case R.id.timerl:
			if (mCalendar == null)
			{
				View layout = LayoutInflater.from(RemotePlayBackActivity.this)
						.inflate(R.layout.calendar, null);
				mOkBtn = (Button) layout.findViewById(R.id.ok);
				mCancelBtn = (Button) layout.findViewById(R.id.cancel);
				mDatePicker = (DatePicker) layout.findViewById(R.id.datepicker);
				mOkBtn.setOnClickListener(this);
				mCancelBtn.setOnClickListener(this);
				mCalendar = new AlertDialog.Builder(RemotePlayBackActivity.this).create();
				mCalendar.setView(layout);
			}
			if (mCalendar.isShowing())
			{
				mCalendar.dismiss();
			} else
			{
				mCalendar.show();

			}

			break;
		case R.id.videotyperl:
			if(!mVideoTypeHolder.mVideoTypeSelDlg.isShowing())
			{
				// Opens the type list below its row, shifted 100 pixels left.
				mVideoTypeHolder.mVideoTypeSelDlg.showAsDropDown(mVideoTypeHolder.mVideoTypeRl,-100,0);
			}
			else
			{
				mVideoTypeHolder.mVideoTypeSelDlg.dismiss();
			}
		    
			break;
		// The search runs on the pool into fresh lists, so the shown lists stay unchanged until
		// the UI thread swaps them in.
		case R.id.search:
			mWaitDlg.show();
			// 搜索录像文件
			mThreads.execute(new Runnable()
			{
				@Override
				public void run()
				{
					final List<FileData> files = new ArrayList<FileData>();
					final ArrayList<HashMap<String, Object>> list = onSearchFile(files);
					// Nothing is posted after onDestroy has shut the pool down.
					if (!mThreads.isShutdown())
					{
						// The shown lists are only replaced on the UI thread, both at once, just before
						// the result message that shows them.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mFileDataList = files;
								mStartTimeList = list;
							}
						});
						if (list.size()>0)
						{
							mHandler.sendEmptyMessage(3);
						} else
						{
							mHandler.sendEmptyMessage(4);
						}
					}
				}
			});

			break;
		}
	}



	/**
	 * The control call runs on the pool, while mPlayState changes at once on the caller's thread;
	 * 2 sends onPlay with control 1, 3 sends onPause with control 0, and any other value only sets
	 * the state.
	 */
	private void onPlayorPause(final int playstate)
	{
		mThreads.execute(new Runnable()
		{
			@Override
			public void run()
			{
				switch (playstate)
				{
				case 2:
					mWndHolder.mPlayBackVV.onPlay();
					mNetSdk.PlayBackControl(mlPlayHandle, 1,
							0);

					break;
				case 3:
					mWndHolder.mPlayBackVV.onPause();
					mNetSdk.PlayBackControl(mlPlayHandle, 0,
							0);
					break;
				}
			}

		});
		mPlayState = playstate;
	}

	/**
	 * Fills files and returns the matching rows for the whole selected day, hour 0 to 24, for the
	 * chosen channel and type.
	 */
	private ArrayList<HashMap<String, Object>> onSearchFile(List<FileData> files)
	{
		// Both lists are built anew on every search, files and rows in the same order, so that an
		// index in the displayed list matches the same index in mFileDataList once they are shown.
		
		OutputDebug.OutputDebugLogD(MYLOG,"mCurFileType:"+mCurFileType);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		FindInfo findInfo = new FindInfo();
		findInfo.nChannelN0 = mChannelNo;
		findInfo.nFileType = mCurFileType;
		findInfo.startTime.year = mCurDate.getYear() + 1900;// 开始时间
		findInfo.startTime.month = mCurDate.getMonth() + 1;
		findInfo.startTime.day = mCurDate.getDate();
		findInfo.startTime.hour = 0;
		findInfo.endTime.year = mCurDate.getYear() + 1900;// 结束时间
		findInfo.endTime.month = mCurDate.getMonth() + 1;
		findInfo.endTime.day = mCurDate.getDate();
		findInfo.endTime.hour = 24;
		int count;
		do
		{
			// Fresh FileData objects each round, because the entries are kept in files after the
			// loop goes on.
			FileData[] filedata = new FileData[64];
			for (int i = 0; i < filedata.length; i++)
			{
				filedata[i] = new FileData();
			}
			count = mNetSdk.FindFile(mLoginId, findInfo, filedata,
					256, 5000);
			// A full page of 64 means more may follow, so the next query starts at the end time of
			// the 64th file; a day with 130 files, if each page continues after the last, gives
			// rounds of 64, 64 and 2.
			if (count == 64)
			{
				findInfo.startTime.year = filedata[63].stEndTime.year;
				findInfo.startTime.month = filedata[63].stEndTime.month;
				findInfo.startTime.day = filedata[63].stEndTime.day;
				findInfo.startTime.hour = filedata[63].stEndTime.hour;
				findInfo.startTime.minute = filedata[63].stEndTime.minute;
				findInfo.startTime.second = filedata[63].stEndTime.second;
			}
			// A negative count, or one above 64, adds nothing and ends the loop.
			for (int j = 0; j < count && count <= 64; j++)
			{
				files.add(filedata[j]);
				// Row label is the begin time as HH.MM.SS; the type text comes from the file name.
				String starttime = String.format("%02d.%02d.%02d",
						filedata[j].stBeginTime.hour,
						filedata[j].stBeginTime.minute,
						filedata[j].stBeginTime.second);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filename", starttime);
				map.put("filetype",
						MyUtils.getFileType(getApplicationContext(),
								filedata[j].sFileName));
				list.add(map);
			}
		} while (count == 64);
		return list;
	}

	/**
	 * Position 0 is ignored and position n opens file n-1, so the code treats the list's first
	 * position as not a file.
	 */
	private AdapterView.OnItemClickListener onItemClickLs = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
		{
			// 播放录像文件
			if (position > 0)
			{
				onLocateFile(position - 1);
			}
		}
	};

	private AbsListView.OnScrollListener onScrollLs = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
		{

		}
	};

	/**
	 * Shows the file's time range, marks state 1, and shows the window at once while the open runs
	 * on the pool.
	 */
	private void onLocateFile(final int pos)
	{
		if (mFileDataList != null)
		{
			String starttime = String.format("%02d.%02d.%02d",
					mFileDataList.get(pos).stBeginTime.hour,
					mFileDataList.get(pos).stBeginTime.minute,
					mFileDataList.get(pos).stBeginTime.second);
			String endtime = String.format("%02d.%02d.%02d",
					mFileDataList.get(pos).stEndTime.hour,
					mFileDataList.get(pos).stEndTime.minute,
					mFileDataList.get(pos).stEndTime.second);
			mWndHolder.mFileNameTv.setText(starttime + "-" + endtime);
			mPlayState = 1;
			mThreads.execute(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg=Message.obtain();
					// Any open handle is stopped first, so at most one playback handle is held
					// here.
					if (mlPlayHandle > 0)
					{
						mWndHolder.mPlayBackVV.onStop();
						mNetSdk.StopPlayBack(mlPlayHandle);
						mlPlayHandle = 0;
						mbFirstIFrame=true;
					}
					OutputDebug.OutputDebugLogD("channel:", "channel:"+mFileDataList.get(pos).ch);
					mlPlayHandle = mNetSdk.PlayBackByName(mChannelNo, mLoginId,
							mFileDataList.get(pos), 1);
					// On success the state becomes 2 and the surface data is reset before message
					// 0 reaches the handler.
					if (mlPlayHandle > 0)
					{
						mPlayState = 2;
						mWndHolder.mPlayBackVV.initData();
						//锁定成功
						msg.arg2=1;
						OutputDebug.OutputDebugLogD("PlayBack",
								"mlPlayHandl:" + mlPlayHandle);
					} else
					{
						//失败
						msg.arg2=2;
						OutputDebug.OutputDebugLogD("PlayBack", "失败");
					}
					// Set even when the open fails, so swipes continue from the file just tried.
					mFilePos = pos;
					mHandler.sendMessage(msg);
				}
			});
            if(!isWndShowing())
            {
                setWndShow(true);

            }
		}
	}

	/**
	 * Only marks the surface's download state as 2; the handle and size arguments are not used.
	 */
	private NetSdk.OnRPlayBackCompletedListener onRPlayBackCompleted = new NetSdk.OnRPlayBackCompletedListener()
	{
		@Override
		public void onRPlayBackCompleted(long lPlayHandle, long lTotalSize,
				long lDownLoadSize, long dwUser)
		{
			mWndHolder.mPlayBackVV
					.setPlayBackDownLoadState(2);
		}
	};

	/**
	 * A tap hides the bottom controls when shown, shows them while playing, or resumes when
	 * paused; in state 1 it does nothing.
	 */
	private MySurfaceView.MyOneCallBack myOneCallBack = new MySurfaceView.MyOneCallBack()
	{
		@Override
		public void onClick(int position, MotionEvent e)
		{
			if (mWndHolder.mBottomRl.getVisibility() == View.VISIBLE)
			{
				mWndHolder.mBottomRl.setVisibility(View.GONE);
			} else if (mPlayState == 2)
			{
				mWndHolder.mBottomRl.setVisibility(View.VISIBLE);
			} else if (mPlayState == 3)
			{
				onPlayorPause(2);
				mWndHolder.mPlayCtrlBtn.setVisibility(View.GONE);
				mPlayState = 2;
			}
		}
	};

	private MySurfaceView.OnPlayBackPosListener onPlayBackPosLs = new MySurfaceView.OnPlayBackPosListener()
	{
		@Override
		public void onPlayBackPos(int pos)
		{
			// Negative positions are ignored; positions are compared with mStartTime as seconds of
			// the day.
			if(pos >=0)
            {
                // The first position of an opened file fixes mDeviation when it lies 3000 or
                // more away from the file start; the flag is reset to true whenever playback stops or
                // another file is opened.
                if(mbFirstIFrame&&Math.abs(pos-mStartTime)>=3000)
                {
                    mDeviation=pos-mStartTime;
					OutputDebug.OutputDebugLogD(MYLOG," mDeviation"+mDeviation);
                }
                mbFirstIFrame=false;
                // The seek bar counts from the file start minus the recorded deviation, so with
                // mStartTime 3600, mDeviation 0 and pos 3725 the bar shows 125.
                mCurTime=pos - mStartTime-mDeviation;
				OutputDebug.OutputDebugLogD(MYLOG, "mCurTime:" + mCurTime);
				mWndHolder.mSeekBar.setProgress(mCurTime);
            }
		}
	};

	/**
	 * State 0 becomes message 1 and state 2 becomes message 2 with arg2 2; other states are
	 * ignored.
	 */
	private MySurfaceView.OnPlayStateListener onPlayStateLs = new MySurfaceView.OnPlayStateListener()
	{
		@Override
		public void onPlayState(int pos, int playstate)
		{
			switch (playstate)
			{
			case 0:
				// 播放完成
				mHandler.sendEmptyMessage(1);
				break;
			case 2:
				// 播放
				if (!mThreads.isShutdown())
				{
					Message msg = Message.obtain();
					msg.arg1 = pos;
					msg.arg2 = playstate;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

				break;
			}
		}
	};

	/**
	 * A drag pauses playback, a seek is sent only if the user moved the bar, and playback resumes
	 * on release even if it was paused before.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeLs = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (mTotalTime > 0)
			{
				if (mbSeek)
				{
					// Integer percent of the file; progress 450 of 1800 gives 25, and anything
					// under 18 of 1800 gives 0.
					mPercentage = (mProgress * 100) / mTotalTime;
					mNetSdk.PlayBackControl(mlPlayHandle, 5,
							mPercentage);
					mbSeek = false;
				}
			}
			mWndHolder.mPlayBackVV.onPlay();
			mNetSdk.PlayBackControl(mlPlayHandle, 1, 0);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			mWndHolder.mPlayBackVV.onPause();
			mNetSdk.PlayBackControl(mlPlayHandle, 0, 0);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser)
		{
			mProgress = progress;
			if (fromUser)
			{
				if (mTotalTime > 0)
				{
					mbSeek = true;
				}
			}
		}
	};

	/**
	 * Refresh and load-more only end their animations; no new search starts here.
	 */
	private MyListView.IXListViewListener iXListViewLs=new MyListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			mFileList.stopRefresh();
		}

		@Override
		public void onLoadMore()
		{
			mFileList.stopLoadMore();
		}
	};


	private float x;
	private float y;
	private float StartX;
	private float StartY;
	int state;//用于指定当前的触摸状态
	/**
	 * Down position of the current touch, compared with the up position to detect a horizontal
	 * swipe.
	 */
	private float mTouchStartX, mTouchStartY;

	/**
	 * Acts only once mFileDataList exists; vertical movement is ignored.
	 */
	private MySurfaceView.OnMyTouchListener onMyTouchLs=new MySurfaceView.OnMyTouchListener()
	{
		@Override
		public void onMyTouchEvent(MotionEvent event)
		{
			if(mFileDataList!=null)
			{
				x=event.getX();
				y=event.getY();
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					state=0;
					StartX=x;
					StartY=y;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					state=2;
					break;
				case MotionEvent.ACTION_UP:
					state=1;
					// A swipe needs more than 100 pixels of horizontal travel; down at 400 and up
					// at 250 is a 150-pixel left swipe that opens the next file.
					if(mTouchStartX - x > 100){
						/* left */
						mFilePos++;
						if (mFilePos < mFileDataList.size())
						{
							onLocateFile(mFilePos);
						} else
						{
							// Past the last file the position stays on the last file, so the next
							// right swipe steps back to the one before it.
							mFilePos = mFileDataList.size() - 1;
						}

					}else if(x - mTouchStartX > 100){
						/* right */
						mFilePos--;
						// Before the first file the position stays at 0 and nothing new opens.
						if (mFilePos >= 0)
						{
							onLocateFile(mFilePos);
						} else
						{
							mFilePos = 0;
						}

					}
					// Reset so the next gesture's own ACTION_DOWN sets the start.
					mTouchStartX=mTouchStartY=0;
					break;
				}
			}
		}
	};

	/**
	 * shutdown refuses new tasks but lets queued ones finish; their isShutdown checks keep them
	 * from posting results.
	 */
	@Override
	public void onDestroy()
	{
		mThreads.shutdown();
		super.onDestroy();
	}

	/**
	 * Stops playback off the UI thread and then sends message 5, which closes the activity; used
	 * by the back button and the back key in portrait.
	 */
	private void onClear()
	{
		mThreads.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mWndHolder.mPlayBackVV.onStop();
				mNetSdk.StopPlayBack(mlPlayHandle);
				mHandler.sendEmptyMessage(5);
				mbFirstIFrame = true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// In landscape, back leaves full screen, restoring portrait and the 300 dp height, instead
		// of closing.
		case KeyEvent.KEYCODE_BACK:
			if(this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
        	{
				ViewGroup.LayoutParams lp = mPlayBackRl.getLayoutParams();
				lp.height = (int) (300 * mDensity);
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mbFull = false;
				mPlayBackRl.setLayoutParams(lp);
				mbFull = false;
        	}
			else
			{
				onClear();
			}
			
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is reported as handled; other keys get the default handling.
		return true;
	}

	
	/**
	 * Returns the 8 characters that start 18 before the first '['; with '[' at 30 that is
	 * substring(12, 20). When '[' is absent or at 26 or earlier the result is null.
	 */
	private String getStartTime(String str)
	{
		String starttime = null;
		int pos = str.indexOf("[");
		if (pos > 26)
		{
			starttime = str.substring(pos - 18, pos - 10);
		}
		return starttime;
	}
}
