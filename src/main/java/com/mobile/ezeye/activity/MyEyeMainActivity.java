/*
 * Runs the main screen after login: a sliding left menu of four entries switches which of four
 * right-hand panels is visible, each panel driven by its own dialog object. On create, the
 * activity records the login type in the shared EphemeralData instance, builds the panels and the
 * menu list, and five seconds later may show an app-update dialog that can start a download. Back
 * must be pressed twice within three seconds to leave. On destroy, it stops live streams, logs
 * devices out and clears the shared data, ending the process when the exit came from that double
 * back press.
 */
package com.mobile.ezeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jr.NetSdk;
import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.BasePageAdapter;
import com.mobile.ezeye.adapter.LeftAdapter;
import com.mobile.ezeye.adapter.MyExpandableListAdapter;
import com.mobile.ezeye.base.BaseSlidingFragmentActivity;
import com.mobile.ezeye.dialog.DeviceListDlg;
import com.mobile.ezeye.dialog.HelpDlg;
import com.mobile.ezeye.dialog.PictureListDlg;
import com.mobile.ezeye.dialog.SettingDlg;
import com.mobile.ezeye.dialog.VideoListDlg;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.slidingmenu.SlidingMenu;
import com.mobile.ezeye.utils.DownLoadApp;
import com.mobile.ezeye.utils.MyUtils;
import com.mobile.ezeye.utils.OutputDebug;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the AnimationListener for the title animations, so its onAnimationEnd clears the
 * mIsAnim flag that gates touch tracking.
 */
public class MyEyeMainActivity extends BaseSlidingFragmentActivity implements Animation.AnimationListener{
	private final String LIST_TITLE = "title";
	public InputMethodManager imm;
	private BasePageAdapter mBasePageAdapter;
	private LeftAdapter lvAdapter;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews;
	private int mTag = 0;
	public TextView txt_choose = null;
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;
	private Button btn_showmenu = null;
	private LeftHolder mLeftHolder = null;
	private ExpandableListView  exlistView = null;
	private MyExpandableListAdapter myExlistAdapter = null;
	private RightHolder mRightHolder = null;
	/**
	 * Static, filled by initMain from the default display; the update dialog sizes itself from
	 * these values.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;
	private float mDensity;
	public boolean isFullWnd = false;

	private SlidingMenu sMenu;

	class UpdateHolder{
		Dialog mAppUpdateDlg;
		DownLoadApp mDownLoadApp;
		Button mOk, mCancel;
		TextView mMsg;
		SeekBar mSeekBar;
		ProgressDialog mProgressDlg;
	};
	/**
	 * Created in initMain; its dialog is built lazily by the first handled update message and then
	 * reused.
	 */
	private UpdateHolder mUpdateHolder;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private EphemeralData mEphemeralData = null;
	public static final String MYLOG = "MyEyeMainActivity";
	private NetSdk mNetSdk;
	/**
	 * Volatile because the back-key Timer thread resets it while the UI thread reads it in
	 * onKeyDown and onDestroy.
	 */
	private volatile boolean mExit = false;
	private int DevicePos = 0;
	/**
	 * The order is required: initData must run before initMain, because initMain reads
	 * mEphemeralData.mLoginSType and would throw on a null instance. mDensity is read before
	 * either, since the update dialog size depends on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlidingMenu();
		setContentView(R.layout.activity_main_above);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        initData();
        initMain();
        initListView();
		
		mNetSdk = NetSdk.getInstance();//获取JNI对象实例
	}
	
	/**
	 * Attaches the menu layout behind the content and sets shadow, offset and fade; full-screen
	 * touch mode lets a swipe anywhere on the content open the menu.
	 */
	private void initSlidingMenu(){
		setBehindContentView(R.layout.activity_main_slidingmenu);
		sMenu = getSlidingMenu();
		sMenu.setShadowWidth(R.dimen.menu_width);
		sMenu.setShadowWidthRes(R.dimen.shadow_width);
		sMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sMenu.setFadeDegree(0.35f);
		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sMenu.setShadowWidth(10);
		sMenu.setBehindScrollScale(0.0f);
	}

	/**
	 * Binds the views and builds the four panel dialogs over their layouts. The logout button
	 * reads "cancellation" when login type is 1 and "user login" otherwise, and the add-device
	 * option is enabled only for login type 0.
	 */
	@SuppressWarnings("deprecation")
	private void initMain() {
		mScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		mRightHolder = new RightHolder();
		mLeftHolder = new LeftHolder();
		mUpdateHolder = new UpdateHolder();
		imm = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		txt_choose = (TextView) this.findViewById(R.id.txt_choose);
		txt_choose.setText(R.string.main_menu_devicelist);
		mLeftHolder.listview_show = (ListView) findViewById(R.id.listview_listshow);
		mLeftHolder.cancellation_btn = (Button)findViewById(R.id.cancellationbtn);
		if(mEphemeralData.mLoginSType == 1) {
			mLeftHolder.cancellation_btn.setText(R.string.main_menu_cancellation);
		}else {
			mLeftHolder.cancellation_btn.setText(R.string.main_menu_userlogin);
		}
		
		mLeftHolder.cancellation_btn.setOnClickListener(MyOnClickListener);
		//显示左边菜单的按钮 
		btn_showmenu = (Button) this.findViewById(R.id.btn_showmenu);
		mRightHolder.relativeLayout_devicelist = (RelativeLayout) this.findViewById(R.id.relativeLayout_devicelist);
		mRightHolder.relativeLayout_video = (RelativeLayout) this.findViewById(R.id.relativeLayout_video);
		mRightHolder.relativeLayout_photo = (RelativeLayout) this.findViewById(R.id.relativeLayout_photo);
		mRightHolder.relativeLayout_setting = (RelativeLayout) this.findViewById(R.id.relativeLayout_setting);
		
		exlistView = (ExpandableListView)findViewById(R.id.exlistview_devicelist);
		myExlistAdapter = new MyExpandableListAdapter(this);
		exlistView.setAdapter(myExlistAdapter);
		exlistView.setGroupIndicator(null);
		
		btn_showmenu.setOnClickListener(MyOnClickListener);
		mRightHolder.mDeviceListDlg = new DeviceListDlg(this, this, mRightHolder.relativeLayout_devicelist);
		if(mEphemeralData.mLoginSType == 0) {
			mRightHolder.mDeviceListDlg.setAddDevShow(true);
		}
		mRightHolder.mPictureListDlg = new PictureListDlg(this, mRightHolder.relativeLayout_photo);
		mRightHolder.mVideoListDlg = new VideoListDlg(this, mRightHolder.relativeLayout_video);
		// The settings dialog gets mHandler, so it can post messages to the same handler that
		// shows the update dialog.
		mRightHolder.mSettingDlg = new SettingDlg(this, mRightHolder.relativeLayout_setting, mHandler);
	}
	
	//初始化List listview
	private void initListView() {
		// The list is backed by getData, so row positions 0 to 3 match the cases in onShowLayout.
		lvAdapter = new LeftAdapter(this, mLeftHolder.listview_show, getData());
		mLeftHolder.listview_show.setAdapter(lvAdapter);

		//单击
		mLeftHolder.listview_show.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The list tag holds the row view highlighted last. Tapping that row again only closes the
		// menu; tapping another clears the old highlight, marks the new row black, sets the title
		// and switches panels.
		mLeftHolder.listview_show.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mRightHolder.mDeviceListDlg.setPos(position);
				mRightHolder.mDeviceListDlg.onStopShake();
				// The tag is compared by reference; recycled row views can make a different
				// position count as the same row.
				if(mLeftHolder.listview_show.getTag() != null){
					if(mLeftHolder.listview_show.getTag() == view){
						showContent();
						return ;
					}else {
						((View)mLeftHolder.listview_show.getTag()).setBackgroundColor(Color.TRANSPARENT);
					}
				}
				// The tag must be stored before onShowLayout so the next click can compare against
				// it.
				mLeftHolder.listview_show.setTag(view);
				txt_choose.setText(getData().get(position).get(LIST_TITLE).toString());
				view.setBackgroundColor(Color.BLACK);
				onShowLayout(position, true);
			}
		});
		
		//滚动
		mLeftHolder.listview_show.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Keeps the highlight in step with keyboard or trackball selection, but does not
			// switch panels or change the title.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(mLeftHolder.listview_show.getTag() != null){
					if(mLeftHolder.listview_show.getTag() == view){
						showContent();
						return ;
					}else {
						((View)mLeftHolder.listview_show.getTag()).setBackgroundColor(Color.TRANSPARENT);
					}
				}
				mLeftHolder.listview_show.setTag(view);
				// The selected view may be null, so it is painted only when present.
				if(view != null){
					view.setBackgroundColor(Color.BLACK);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * getIntent's "logintype" defaults to 0 when the extra is absent, and the value is stored on
	 * the shared instance for other screens to read.
	 */
	private void initData(){
		mEphemeralData = EphemeralData.getInstance(getApplicationContext());
		Intent it = getIntent();
		mEphemeralData.mLoginSType = it.getIntExtra("logintype", 0);
		// Schedules the update check for 5000 ms later; onDestroy removes pending message 100 so
		// it cannot fire after teardown.
		mHandler.sendEmptyMessageDelayed(100, 5000);
	}
	/**
	 * Only message 100 is handled: when the shared update flag SignUpdate equals 1, it shows the
	 * update dialog, building it the first time and re-showing the same dialog on later messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if(mEphemeralData.mAppUpdate.SignUpdate == 1){//有最新版本
					if(mUpdateHolder.mAppUpdateDlg == null){
						mUpdateHolder.mAppUpdateDlg = new Dialog(MyEyeMainActivity.this);
						try {
							View layout = getLayoutInflater().inflate(R.layout.update, null);
							mUpdateHolder.mOk = (Button) layout.findViewById(R.id.ok);
							mUpdateHolder.mCancel = (Button) layout.findViewById(R.id.cancel);
							mUpdateHolder.mMsg = (TextView) layout.findViewById(R.id.msg);
							mUpdateHolder.mSeekBar = (SeekBar) layout.findViewById(R.id.update_pb);
							mUpdateHolder.mOk.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {//更新
											// A spinner progress dialog is shown and handed to
											// DownLoadApp, which runs as a cancellable task;
											// onDestroy cancels it if it is still referenced.
											mUpdateHolder.mProgressDlg = new ProgressDialog(MyEyeMainActivity.this);
											mUpdateHolder.mProgressDlg.setTitle(R.string.download);
											mUpdateHolder.mProgressDlg.setMessage(getString(R.string.wait));
											mUpdateHolder.mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											mUpdateHolder.mProgressDlg.show();
											mUpdateHolder.mDownLoadApp = new DownLoadApp(MyEyeMainActivity.this, mUpdateHolder.mProgressDlg);
											mUpdateHolder.mDownLoadApp.execute("https://download.example/android/update.apk");
											mUpdateHolder.mAppUpdateDlg.dismiss();
										}
									}
							);
							mUpdateHolder.mCancel.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {//下次更新
											// Clearing the flag means any later message 100 skips
											// the dialog.
											mEphemeralData.mAppUpdate.SignUpdate = 0;
											mUpdateHolder.mAppUpdateDlg.dismiss();
										}
									}
							);
							mUpdateHolder.mSeekBar.setOnSeekBarChangeListener(
									new SeekBar.OnSeekBarChangeListener() {
										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
										}											
										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {
										}
										@Override
										public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
										}
									}
							);
							
							// The tip arrives as raw bytes and is decoded as GBK; an unsupported
							// charset lands in the catch, and then the dialog object exists but is
							// never shown.
							String tip = new String(mEphemeralData.mAppUpdate.APPUpdateTip, "GBK");
							mUpdateHolder.mMsg.setText(tip);
							// The no-title feature must be requested before setContentView, or the
							// Dialog throws.
							mUpdateHolder.mAppUpdateDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);//无头
							mUpdateHolder.mAppUpdateDlg.setContentView(layout);
							Window dialogWindow = mUpdateHolder.mAppUpdateDlg.getWindow();
					        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					        dialogWindow.setGravity(Gravity.CENTER);//让Dialog在正中间
					        // The dialog is inset 50 dp from the screen size in each direction;
					        // for example, at density 2.0 on a 1080 by 1920 screen it becomes 980
					        // by 1820 pixels.
					        lp.width = mScreenWidth - (int)(50*mDensity);//宽
					        lp.height = mScreenHeight - (int)(50*mDensity);//高
					        dialogWindow.setAttributes(lp);//把属性添到window中
							mUpdateHolder.mAppUpdateDlg.show();
							
							mUpdateHolder.mAppUpdateDlg.setCanceledOnTouchOutside(false);//点击对远外不取消
							OutputDebug.OutputDebugLogD(MYLOG, "更新地址:" + tip);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}else {
						// The dialog built earlier is reused, so its decoded text reflects the
						// first message.
						mUpdateHolder.mAppUpdateDlg.show();
					}
				}
				break;
			}
		};
	};

	
	private DeviceListDlg.MyResult onMyResult = new DeviceListDlg.MyResult() {
		public void onResult(int iType, int wParam, int lParam, boolean bOpened) {
			
		}
	};
	
	/**
	 * Caches the left menu views looked up in initMain.
	 */
	class LeftHolder {
		ListView listview_show = null;
		Button cancellation_btn = null;
	}

	/**
	 * Groups the right-hand panel layouts with the dialog objects that fill them; onShowLayout
	 * switches visibility among the four panel layouts.
	 */
	class RightHolder {
		RelativeLayout relativeLayout_devicelist, relativeLayout_help;
		RelativeLayout relativeLayout_photo, relativeLayout_setting;
		RelativeLayout relativeLayout_video;
		DeviceListDlg mDeviceListDlg = null;
		PictureListDlg mPictureListDlg = null;
		VideoListDlg mVideoListDlg = null;
		SettingDlg mSettingDlg = null;
		HelpDlg mHelpDlg = null;
	}

	/**
	 * Builds a fresh four-entry list each call: device list, video, picture and setting, each map
	 * keyed by LIST_TITLE. The click handler calls it again to read a title by position.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TITLE, getResources().getString(R.string.main_menu_devicelist));
		list.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TITLE, getResources().getString(R.string.main_menu_video));
		list.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TITLE, getResources().getString(R.string.main_menu_picture));
		list.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TITLE, getResources().getString(R.string.main_menu_setting));
		list.add(map);
		
		return list;
	}


	/**
	 * Shared by the menu button and the logout button, dispatching on the clicked view's id.
	 */
	private OnClickListener MyOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_showmenu:
				setMenuShow();
				break;
			case R.id.cancellationbtn://注销按钮
				onCancellation();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		OutputDebug.OutputDebugLogD(MYLOG, "pause****************************************");
		// Only a hint to the VM to collect garbage before the activity leaves the foreground.
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Tears down in order: cancel the download task, stop streams and log out devices, clear
	 * shared data, release the three panel dialogs, drop the pending update message, then exit the
	 * process if the double back press set mExit.
	 */
	@Override
	protected void onDestroy() {
		if(mUpdateHolder.mDownLoadApp != null){
			mUpdateHolder.mDownLoadApp.cancel(true);
			mUpdateHolder.mDownLoadApp = null;
		}
		if(mEphemeralData != null){
			if(mEphemeralData.mDevInfoList != null){
				for(int i = 0; i < mEphemeralData.mDevInfoList.size(); i ++){
					// Only devices with status 6 get stream stops and a logout. Inside them,
					// channels with status 9 have their play handle stopped, and every channel is
					// then set to 10.
					if(mEphemeralData.mDevInfoList.get(i).devStatus == 6){
						for(int j = 0; j < mEphemeralData.mDevInfoList.get(i).ChnInfoList.size(); j ++){
							if(mEphemeralData.mDevInfoList.get(i).ChnInfoList.get(j).devStatus == 9){
								mNetSdk.onStopRealPlay(mEphemeralData.mDevInfoList.get(i).ChnInfoList.get(j).Playhandle);
							}
							mEphemeralData.mDevInfoList.get(i).ChnInfoList.get(j).devStatus = 10;
						}
						mNetSdk.onDevLogout(mEphemeralData.mDevInfoList.get(i).LoginId);
					}
					// Every device, whatever its prior status, ends at status 10 with its data
					// cleared.
					mEphemeralData.mDevInfoList.get(i).devStatus = 10;
					mEphemeralData.mDevInfoList.get(i).clearData();
				}
			}
			mEphemeralData.clearData();
			mEphemeralData = null;
		}
		mRightHolder.mPictureListDlg.onDestory();
		mRightHolder.mVideoListDlg.onDestory();
		mRightHolder.mDeviceListDlg.onDestory();
		
		mHandler.removeMessages(100);
		// mExit is still true here only when finish came from the second back press inside the
		// three-second window, so that path ends the whole process rather than just this activity.
		if(mExit){ System.exit(0); }
		super.onDestroy();
	}

	/**
	 * Back and menu are consumed and return true; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			if(!sMenu.isMenuShowing()){
				// The first press arms mExit and shows a toast; a second press while it is still
				// armed calls finish. While the menu is open, back is consumed and does nothing.
				if(!mExit){
					mExit = true;
					Toast.makeText(this, R.string.keyback_msg, Toast.LENGTH_SHORT).show();
					// A fresh Timer is created per first press and cancels itself after clearing
					// the flag, so its thread ends.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mExit = false;
							timer.cancel();
						}
					}, 3000);
				}else {
					finish();
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU: // 显示菜单的按钮
			if (sMenu.isMenuShowing()) {
				toggle();
			} else {
				showMenu();
				// Opening the menu also calls onDestory on the video and picture dialogs, the same
				// as setMenuShow.
				mRightHolder.mVideoListDlg.onDestory();
				mRightHolder.mPictureListDlg.onDestory();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Events always go to the superclass first, so views still get touches; the return value is
	 * always false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While mIsAnim is true, touch tracking is skipped until onAnimationEnd clears it.
		super.dispatchTouchEvent(event);
		if(!mIsAnim){
			int action = event.getAction();
			float start_x = event.getX();
			float start_y = event.getY();
			switch(action) {
				case MotionEvent.ACTION_DOWN:{
					lastY = start_y;
					lastX = start_x;
				}
				break;
				case MotionEvent.ACTION_MOVE:{
					// Distances are measured from the previous move, not from the down point. For
					// example, moving from y 300 to 290 with x nearly fixed gives sy 10 and sx
					// under 8; the y value fell, so isScroll2Top is false.
					float sy = Math.abs(start_y - lastY);
					float sx = Math.abs(start_x - lastX);
					boolean isScroll2Top;   //手指是否向屏幕下方移动
					if( start_y>lastY ){
						isScroll2Top = true;
					}else{
						isScroll2Top = false;
					}
					lastY = start_y;
					lastX = start_x;
					// A mostly vertical step over 8 px picks the push_top_in animation when the
					// title is shown and the finger moves up, or push_top_out when it is hidden
					// and the finger moves down; any other move leaves the state unchanged.
					if(sx < 8 && sy > 8 && !mIsTitleHide && !isScroll2Top){//top_Show
						Animation topIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
						topIn.setFillAfter(true);
						topIn.setAnimationListener(this);
					}else if(sx< 8 && sy > 8 && mIsTitleHide && isScroll2Top){
						Animation topOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
						topOut.setFillAfter(true);
						topOut.setAnimationListener(this);
					}else {
						break;
					}
					// The hidden flag flips and mIsAnim is set together, once per qualifying move.
					mIsTitleHide = !mIsTitleHide;
					mIsAnim = true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Calls defaultFinish when an animation it listens to ends.
	 */
	class tvOffAnimListener implements AnimationListener {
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Closes the menu if it is open; otherwise opens it and calls onDestory on the video and
	 * picture dialogs.
	 */
	public void setMenuShow() {
		if (sMenu.isMenuShowing()) {
			toggle();
		} else {
			showMenu();
			mRightHolder.mVideoListDlg.onDestory();
			mRightHolder.mPictureListDlg.onDestory();
		}
	}
	
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at the selected position with page_dian_1 and every other dot with
		 * page_dian_2; position must be within imageViews.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_dian_1);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_dian_2);
				}
			}
		}
	}
	
	/**
	 * Serves pageViews by index, adding a view to the ViewPager when it is instantiated and
	 * removing it when it is destroyed; each page object is its own view, which isViewFromObject
	 * relies on.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViews.get(position));
		}
		@Override
		public void finishUpdate(View v) {
		}
		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			// The returned object is the view itself, which isViewFromObject compares by identity.
			return pageViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}
		@Override
		public void startUpdate(View v) {
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Clears the flag set in dispatchTouchEvent so touch tracking resumes.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * The first fragment page gets full-screen swipe-to-open for the menu; every other page uses
	 * margin mode, so in-page swipes reach the pager instead.
	 */
	class MyPageChangeListener implements OnPageChangeListener {
		//当页面状态改变的时候呗调用
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		//当页面滚动的时候被调用
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		//当页面被选中的时候被调用
		@Override
		public void onPageSelected(int position) {
			if(position == 0){
				MyEyeMainActivity.this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}else if(position == mBasePageAdapter.mFragments.size() -1) {
				MyEyeMainActivity.this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}else {
				MyEyeMainActivity.this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	/**
	 * Shows exactly one of the four panel layouts for menu positions 0 to 3, optionally closing
	 * the menu first; any other position changes only the menu state.
	 */
	private void onShowLayout(int nPos, boolean bToggle) {
		if(bToggle){
			toggle();	
		}
		switch (nPos) {
			case 0://设备列表
				mRightHolder.relativeLayout_devicelist.setVisibility(View.VISIBLE);
				mRightHolder.relativeLayout_video.setVisibility(View.GONE);
				mRightHolder.relativeLayout_photo.setVisibility(View.GONE);
				mRightHolder.relativeLayout_setting.setVisibility(View.GONE);
				// Only the device list forces portrait; the other cases do not set an orientation,
				// so they keep whatever was requested last.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 1://视频录像
				mRightHolder.relativeLayout_devicelist.setVisibility(View.GONE);
				mRightHolder.relativeLayout_video.setVisibility(View.VISIBLE);
				mRightHolder.relativeLayout_photo.setVisibility(View.GONE);
				mRightHolder.relativeLayout_setting.setVisibility(View.GONE);
				break;
			case 2://图片
				mRightHolder.relativeLayout_photo.setVisibility(View.VISIBLE);
				mRightHolder.relativeLayout_devicelist.setVisibility(View.GONE);
				mRightHolder.relativeLayout_video.setVisibility(View.GONE);
				mRightHolder.relativeLayout_setting.setVisibility(View.GONE);
				break;
			case 3://设置
				mRightHolder.relativeLayout_photo.setVisibility(View.GONE);
				mRightHolder.relativeLayout_devicelist.setVisibility(View.GONE);
				mRightHolder.relativeLayout_video.setVisibility(View.GONE);
				mRightHolder.relativeLayout_setting.setVisibility(View.VISIBLE);
				break;
		default:
				break;
		}
	}
	
	/**
	 * Handles any RESULT_OK regardless of request code, reading the "core_result" string extra
	 * from the returned intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			String result = data.getStringExtra("core_result");
			// Only text that MyUtils.isSn accepts reaches the device list; anything else shows an
			// invalid-number toast.
			if(MyUtils.isSn(result)){
				mRightHolder.mDeviceListDlg.setCoreResult(result);
			}else {
				Toast.makeText(this, R.string.sn_invalid, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Writes Cancellation=true to the private "userInfo" preferences with a synchronous commit
	 * before opening the login screen, then finishes this activity, which runs the onDestroy
	 * teardown.
	 */
	private void onCancellation() {
		SharedPreferences spFerences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		if(spFerences != null){
			Editor editor = spFerences.edit();
			editor.putBoolean("Cancellation", true);
			editor.commit();
			Intent it = new Intent();
			it.setClass(MyEyeMainActivity.this, LoginActivity.class);
			startActivity(it);
			MyEyeMainActivity.this.finish();
		}
	}
	
	/**
	 * Clears each device's data and then the shared instance, and nulls the field; unlike
	 * onDestroy, it stops no streams and logs no devices out.
	 */
	private void onClearData(){
		if(mEphemeralData != null){
			if(mEphemeralData.mDevInfoList != null){
				for(int i = 0; i < mEphemeralData.mDevInfoList.size(); i ++){
					mEphemeralData.mDevInfoList.get(i).clearData();
				}
			}
			mEphemeralData.clearData();
			mEphemeralData = null;
		}
	}
}
