/*
 * Runs the device-list panel of a host activity. It covers an expandable list of devices whose
 * channels open in WindowViewDlg, an add-device form by serial number or by IP and port, a device
 * search started by button or by shaking, an edit panel and a rotating banner. Device state lives
 * in the shared EphemeralData.mDevInfoList, and list group positions are indexes into it. Blocking
 * NetSdk calls run on the mThreads pool and report back to myHandler by numeric message codes, and
 * the handler then updates adapters and views. mLoginSType 0 keeps devices in DBHelper, while 1
 * sends each add, edit and delete to NetSdk with the user's credentials first.
 */
package com.mobile.ezeye.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jr.DevInfo;
import com.jr.NetSdk;
import com.jr.SearchDeviceInfo;
import com.jr.UserInfo;
import com.mobile.ezeye.R;
import com.mobile.ezeye.activity.CaptureActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.WindowViewDlg;
import com.mobile.ezeye.adapter.BannerAdapter;
import com.mobile.ezeye.adapter.DeviceAdapter;
import com.mobile.ezeye.adapter.MyExpandableListAdapter;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.other.ShakeListener;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.utils.ViewRotate;
import com.mobile.ezeye.view.ChildViewPager;
import com.mobile.ezeye.view.MyExpandableListView;
import com.mobile.ezeye.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Not a Dialog subclass: it wraps an already inflated view and is driven by MyEyeMainActivity
 * through setShow, setAddDevShow, setCoreResult, setPos, onStopShake and onDestory.
 */
@SuppressLint("HandlerLeak")
public class DeviceListDlg implements View.OnClickListener {

	private static final String MYMSG = "DeviceListActivity";
	private NetSdk mNetSdk = null;
	private EphemeralData mEphemeralData = null;
	private View mDeviceListView = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private MyExpandableListAdapter myExAdapter = null;
	private MyExpandableListView expandableListView = null;
	private RelativeLayout mDeviceEditRl = null;
	private ViewRotate mViewRotate;
	private DeviceEditHolder mDeviceEditHolder;
	private DBHelper mDBHelper;
	/**
	 * Group currently expanded or acted on, or -1 for none. Expanding a group collapses this one,
	 * so at most one group is open through these paths.
	 */
	private int mCurGroupSel = -1;
	// The device being edited; mCurGroupSel can move while the edit panel is open.
	private int mEditPos = -1;
	private UserInfo mUserInfo;
	/**
	 * Set by setPos; onStopShake keeps the shake listener running only while this is 0.
	 */
	private int mPosition;
	/**
	 * Progress dialog shared by add, edit and delete; the 6001 to 6006 handler cases dismiss it.
	 */
	private Dialog mWaitDlg;
	private TranslateAnimation mShowAnimationUpToDowm;
	private TranslateAnimation mShowAnimationDownToUp;
	private TranslateAnimation mHideAnimationDownToUp;
	private TranslateAnimation mHideAnimationUpToDown;
	private TranslateAnimation mShowAnimationRightToLeft;
	private TranslateAnimation mHideAnimationLeftToRight;
	private View mView = null;

	private RelativeLayout mAddDevLayout;
	private Button mSenior;
	private Button mOk;
	private float mDensity;

	private LinearLayout mLoginTypeSelLL;
	private RelativeLayout mLoginSetRl;
	private LocalHolder mLocalHolder = null;
	private SNHolder mSNHolder = null;
	/**
	 * 0 selects the IP and port form, 2 the serial-number form; btn_add, btn_senior and
	 * onSearchDev branch on it.
	 */
	private int mSocketStyle = 2; // SN登录
	private Button mShowAddDevBtn;
	/**
	 * Last string passed to setCoreResult.
	 */
	private String mCoreResult;
	private SearchDevHolder mSearchDevHolder;
	private BannerHolder mBannerHolder;
	private MyEyeMainActivity mActivity;
	/**
	 * Set on the UI thread before a group login is queued and cleared by the worker, so a second
	 * group tap is refused while one login runs.
	 */
	private boolean mbDevLogining;
	/**
	 * Written by the lookup task queued in initData.
	 */
	private String serverip = null;

	/**
	 * Views of the IP and port add form.
	 */
	class LocalHolder {
		Button mIpBtn = null;
		EditText mIpET = null;
		EditText mPortET = null;
		EditText mUserNameET = null;
		EditText mPassWordET = null;
		RelativeLayout mLocalRl = null;
	}

	/**
	 * Views of the serial-number add form.
	 */
	class SNHolder {
		Button mSnBtn = null;
		EditText mSnET = null;
		EditText mUserNameET = null;
		EditText mPassWordET = null;
		Button mCoreBtn;
		RelativeLayout mSnRl = null;
	}

	/**
	 * Views of the edit panel that ViewRotate flips in over the list.
	 */
	class DeviceEditHolder {
		TextView tv_sn;
		EditText et_devname;
		EditText et_username;
		EditText et_password;
		Button btn_ok;
		Button btn_cancel;
	}

	/**
	 * Views of the search-result panel, with its own progress dialog, vibrator and shake listener.
	 */
	class SearchDevHolder {
		RelativeLayout mSearchRl;
		LinearLayout mSearchLl;
		Button mSearchBtn;
		MyListView mListView;
		DeviceAdapter mAdapter;
		Button mSelectAllBtn;
		Button mOkBtn;
		Button mCancelBtn;
		Dialog mWaitDlg;
		TextView mIPSNTv;
		Vibrator vibrator;
		ShakeListener shakels;
		RelativeLayout mShowDeviceListRl;

		/**
		 * Uses mContext, so a holder can be built only after the constructor has set it;
		 * initLayout does this.
		 */
		SearchDevHolder() {
			mWaitDlg = new Dialog(mContext);
			mWaitDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mWaitDlg.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mWaitDlg.setCanceledOnTouchOutside(false);
			mWaitDlg.setContentView(R.layout.progress);
		}
	}

	/**
	 * Banner pages, the page-indicator dots and the timer that turns the pages.
	 */
	class BannerHolder {
		ChildViewPager mBannerVP;
		ArrayList<View> mList;
		BannerAdapter mAdapter;
		Timer mBannerTimer;
		BannerTask mBannerTask;
		LinearLayout mViewPoints;
		ImageView[] mImageViews;
	}

	/**
	 * Field initializers such as myHandler and the two NetSdk listeners have already run here, so
	 * the listeners registered below are not null.
	 */
	public DeviceListDlg(MyEyeMainActivity activity, Context context, View view) {
		mActivity = activity;
		mContext = context;
		mNetSdk = NetSdk.getInstance();
		mNetSdk.setOnDevStatus(myOnDevStatusLS);
		mNetSdk.setOnDisConnectListener(onDisConnectLs);
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		// Must exist before initData, which queues the server lookup on it, and before any
		// listener can queue work.
		mThreads = Executors.newCachedThreadPool();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		initData();
		initLayout();
	}

	public final void setOnMyResult(MyResult result) {
		this.mResult = result;
	}

	/**
	 * Callback stored by setOnMyResult.
	 */
	public static interface MyResult {
		void onResult(int type, int devid, int chnid, boolean bOpened);
	}

	/**
	 * Finds every view in mView, builds the animations and wires all list, button and shake
	 * listeners; called once from the constructor.
	 */
	private void initLayout() {
		mAddDevLayout = (RelativeLayout) mView.findViewById(R.id.all_dev_layout);
		// Offsets are fractions of the view's own size: this one starts a full height above (-1.0)
		// and ends in place (0.0), so the panel slides down. The next ones mirror it for up, down
		// and sideways.
		mShowAnimationUpToDowm = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHideAnimationDownToUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mShowAnimationDownToUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHideAnimationUpToDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAnimationRightToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHideAnimationLeftToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// Every slide lasts 500 ms.
		mShowAnimationUpToDowm.setDuration(500);
		mHideAnimationDownToUp.setDuration(500);
		mShowAnimationDownToUp.setDuration(500);
		mHideAnimationUpToDown.setDuration(500);
		mShowAnimationRightToLeft.setDuration(500);
		mHideAnimationLeftToRight.setDuration(500);
		mDeviceListView = mView.findViewById(R.id.devicelist_bg);
		expandableListView = (MyExpandableListView) mView
				.findViewById(R.id.exlistview_devicelist);
		mDeviceEditRl = (RelativeLayout) mView.findViewById(R.id.device_edit);

		if (mWaitDlg == null) {
			mWaitDlg = new Dialog(mContext);
			mWaitDlg.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mWaitDlg.setContentView(R.layout.progress);
			mWaitDlg.setCanceledOnTouchOutside(false);
		}
		// onEdit, the cancel button and a successful edit each call applyRotation(0, 0, 90) to
		// swap between the list and the edit panel.
		mViewRotate = new ViewRotate(mContext, mDeviceListView,
				expandableListView, mDeviceEditRl, mInflater);
		// The adapter comes from a static getInstance, so other screens may share the same
		// instance.
		myExAdapter = MyExpandableListAdapter.getInstance(mContext);
		expandableListView.setAdapter(myExAdapter);
		// Pull-to-refresh is on and load-more is off; iXListViewLs only stops the refresh
		// indicator.
		expandableListView.setPullLoadEnable(false);
		expandableListView.setPullRefreshEnable(true);
		expandableListView.setXListViewListener(iXListViewLs);
		// Channel tap reported by the adapter's own channel button; unlike onChildClick it never
		// starts playback itself.
		myExAdapter
				.setOnChanClickListener(new MyExpandableListAdapter.OnChanClickListener() {
					@Override
					public void onChanClick(View v, int groupPosition,
							int childPosition) {
						System.out.println("groupPosition:" + groupPosition);
						System.out.println("childPosition:" + childPosition);
						System.out.println("mWndNo:" + mWndNo);

						// Status 10 or 3 counts as closed and takes the else branch; any other
						// status is checked further.
						if (mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
								.get(childPosition).devStatus != 10
								&& mEphemeralData.mDevInfoList
										.get(groupPosition).ChnInfoList
										.get(childPosition).devStatus != 3) {
							// Status 9 is set after a successful onRealPlay, so the channel is
							// already playing and the window is opened with bOpened true.
							if (mEphemeralData.mDevInfoList
									.get(groupPosition).ChnInfoList
									.get(childPosition).devStatus == 9) {
								
									Intent it = new Intent(mContext,
											WindowViewDlg.class);
									it.putExtra("type", 0);
									it.putExtra("devid", groupPosition);
									it.putExtra("chnid", childPosition);
									it.putExtra("bOpened", true);
									mContext.startActivity(it);
									// Moves the counter on after opening an already playing
									// channel.
									mWndNo++;
							} else {
								Toast.makeText(mContext,
										R.string.opening_channel, Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							// Closed channel: records its channel number and opens the window with
							// bOpened false, without calling onRealPlay here.
							mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
									.get(childPosition).ChannelNo = childPosition;
							Intent it = new Intent(mContext, WindowViewDlg.class);
							it.putExtra("type", 0);
							it.putExtra("devid", groupPosition);
							it.putExtra("chnid", childPosition);
							it.putExtra("bOpened", false);
							mContext.startActivity(it);
						}
					}

				});

		// Row tap on a channel; this path starts playback itself.
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, final int groupPosition,
							final int childPosition, long id) {
						System.out.println("groupPosition:" + groupPosition);
						System.out.println("childPosition:" + childPosition);
						System.out.println("mWndNo:" + mWndNo);

						if (mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
								.get(childPosition).devStatus != 10
								&& mEphemeralData.mDevInfoList
										.get(groupPosition).ChnInfoList
										.get(childPosition).devStatus != 3) {
							if (mEphemeralData.mDevInfoList
									.get(groupPosition).ChnInfoList
									.get(childPosition).devStatus == 9) {
								Intent it = new Intent(mContext,
										WindowViewDlg.class);
								it.putExtra("type", 0);
								it.putExtra("devid", groupPosition);
								it.putExtra("chnid", childPosition);

								it.putExtra("bOpened", true);
								mContext.startActivity(it);
								mWndNo++;
							} else {
								Toast.makeText(mContext,
										R.string.opening_channel, Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
									.get(childPosition).ChannelNo = childPosition;
							// Status 8 marks the request as running, so a second tap in the
							// meantime falls into the toast branch.
							mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
									.get(childPosition).devStatus = 8;
							// The window number is taken at the tap, so quick taps get different
							// windows.
							final int wndno = mWndNo++;

							// onRealPlay blocks, so it runs on the pool; the result comes back as
							// message 2 or 3.
							mThreads.execute(new Runnable() {

								@Override
								public void run() {
									long handleid = mNetSdk.onRealPlay(wndno,
											mEphemeralData.mDevInfoList.get(
													groupPosition).LoginId,
											mEphemeralData.mDevInfoList.get(
													groupPosition).ChnInfoList
													.get(childPosition));
									System.out.println("handleid:" + handleid);
									// A handle above 0 means the stream opened; the data callback
									// is bound to it before the channel is marked 9 and its handle
									// stored.
									if (handleid > 0) {
										mNetSdk.setDataCallback(handleid);
										mEphemeralData.mDevInfoList.get(
												groupPosition).ChnInfoList
												.get(childPosition).devStatus = 9;
										mEphemeralData.mDevInfoList.get(
												groupPosition).ChnInfoList
												.get(childPosition).Playhandle = handleid;
										// arg1 and arg2 carry group and channel, and obj carries
										// the window number for case 2.
										Message msg = Message.obtain();
										msg.arg1 = groupPosition;
										msg.arg2 = childPosition;
										msg.obj = wndno;
										msg.what = 2;
										myHandler.sendMessage(msg);

									} else {

										// Failure: message 3 shows a toast and the channel is set
										// to 10, so the next tap retries.
										Message msg = Message.obtain();
										msg.arg1 = groupPosition;
										msg.arg2 = childPosition;
										msg.what = 3;
										myHandler.sendMessage(msg);
										mEphemeralData.mDevInfoList.get(
												groupPosition).ChnInfoList
												.get(childPosition).devStatus = 10;
										System.out.println("打开失败");
									}

								}

							});

						}

						// Returning false leaves the event to the list's default handling.
						return false;
					}

				});

		// Group tap either collapses an open group, logs the device in, or expands it once logged
		// in.
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, final int groupPosition, long id) {
						System.out.println("arg2:" + groupPosition);
						// An expanded group is only collapsed; no login or status check follows.
						if (expandableListView.isGroupExpanded(groupPosition)) {
							expandableListView.collapseGroup(groupPosition);
						} else {
							// Status 1 is set after a failed login and 7 after a disconnect, so
							// both allow a new login.
							if ((mEphemeralData.mDevInfoList.get(groupPosition).devStatus == 7)
									|| (mEphemeralData.mDevInfoList
											.get(groupPosition).devStatus == 1)) {
								// Only one device login runs at a time.
								if (!mbDevLogining) {
									mbDevLogining = true;
									mEphemeralData.mDevInfoList
											.get(groupPosition).devStatus = 5;
									// Cleared before login so that only deletes made while this
									// login runs leave index entries for the worker to read.
									mEphemeralData.mDeleteDevPosMap.clear();
									// Shows the group's progress bar; handler cases 0 and 1 hide
									// it again.
									myExAdapter.onShowGropPBar(groupPosition,
											View.VISIBLE);
									mThreads.execute(new Runnable() {

										@Override
										public void run() {
											// Position at the time of the tap; it may be remapped
											// below.
											int pos2 = groupPosition;
											System.out.println("pos2:" + pos2);
											Message msg = Message.obtain();
											long loginId = onLoginDev(pos2);
											// Cleared before the shutdown check, so the flag is
											// released on every path.
											mbDevLogining = false;
											// After onDestory has shut the pool down, the result
											// is reported as a failure instead of being applied.
											if (!mThreads.isShutdown()) {
												// An entry keyed by the original position holds the
												// device's new index after a delete; e.g. tap at 3,
												// delete at 1, the entry maps 3 to 2.
												if (mEphemeralData.mDeleteDevPosMap
														.get(pos2) != null) {
													pos2 = mEphemeralData.mDeleteDevPosMap
															.remove(pos2);
												}
												msg.arg1 = pos2;
												mEphemeralData.mDevInfoList
														.get(pos2).LoginId = loginId;

												// Above 0 is success: message 0 expands the group;
												// otherwise the device is set to status 1 and
												// message 1 shows the failure toast.
												if (loginId > 0) {
													msg.what = 0;
													myHandler
															.sendMessage(msg);
												} else {
													mEphemeralData.mDevInfoList
															.get(
																	msg.arg1).devStatus = 1;
													msg.what = 1;
													myHandler
															.sendMessage(msg);
												}

											} else {
												// arg1 is left at 0 on this path.
												msg.what = 1;
												myHandler
														.sendMessage(msg);

											}

										}

									});
								} else {
									Toast.makeText(mContext,
											R.string.logining2, Toast.LENGTH_SHORT)
											.show();
								}

							} else if (mEphemeralData.mDevInfoList
									.get(groupPosition).devStatus == 6) {

								expandableListView.expandGroup(groupPosition);
								if (mCurGroupSel != -1
										&& mCurGroupSel != groupPosition) {
									expandableListView.collapseGroup(mCurGroupSel);

								}
								mCurGroupSel = groupPosition;
							} else if (mbDevLogining) {
								Toast.makeText(mContext,
										R.string.logining2, Toast.LENGTH_SHORT)
										.show();
							}
						}
						// Returning true consumes the tap, so only the code above expands or
						// collapses groups.
						return true;
					}

				});

		// Fills the edit panel for the device at position and rotates it into view.
		myExAdapter.setOnEditListener(new MyExpandableListAdapter.OnEditListener() {

			@Override
			public void onEdit(int position) {
				OutputDebug.OutputDebugLogD(MYMSG, "position:" + position);
				// mEditPos keeps the edited device even if later taps move mCurGroupSel.
				mCurGroupSel = position;
				mEditPos = position;
				// Serial-number devices (Socketstyle 2) show their serial; others show their IP.
				if (mEphemeralData.mDevInfoList.get(position).Socketstyle == 2) {
					mDeviceEditHolder.tv_sn
							.setText(mEphemeralData.mDevInfoList.get(position).SerialNumber);
				} else {
					mDeviceEditHolder.tv_sn
							.setText(mEphemeralData.mDevInfoList.get(position).Ip);
				}
				// The list is disabled while the edit panel is shown.
				mDeviceListView.setEnabled(false);
				mViewRotate.applyRotation(0, 0, 90);
				initEdit(position);
			}

		});

		// Delete button on a group row.
		myExAdapter
				.setOnDeleteListener(new MyExpandableListAdapter.OnDeleteListener() {

					@Override
					public void onDelete(final int position) {
						mCurGroupSel = position;

						// 5: the device is logging in
						if (mEphemeralData.mDevInfoList.get(position).devStatus == 5) {
							Toast.makeText(mContext, R.string.delete_dev_error,
									Toast.LENGTH_SHORT).show();
						} else {

							// Server mode deletes on the server first and removes the device
							// locally only on success.
							if (mEphemeralData.mLoginSType == 1) {
								mWaitDlg.show();
								mThreads.execute(new Runnable() {

									@Override
									public void run() {
										long lRet = mNetSdk.DeleteDev(
												mEphemeralData.mDevInfoList
														.get(position), mUserInfo.UserName,
												mUserInfo.PassWord);
										if (lRet > 0) {
											// Position rides in arg1 so case 6001 removes the
											// device the request was made for.
											myHandler.sendMessage(myHandler.obtainMessage(6001, position, 0));
										} else {
											// An empty message leaves arg1 at 0, so case 6002
											// shows the generic delete failure.
											myHandler.sendEmptyMessage(6002);
										}
									}

								});
							} else {
							    // Local mode removes at once through the same 6001 case.
							    myHandler.sendMessage(myHandler.obtainMessage(6001, position, 0));
							}

						}

					}

				});

		// Long press on a group row toggles its delete button.
		expandableListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						OutputDebug.OutputDebugLogD(MYMSG, "arg2:" + position);
						// The adapter tags each row view with its group and child positions.
						int grouppos = (Integer) v.getTag(R.id.grouppos);
						int childpos = (Integer) v.getTag(R.id.childpos);
						mCurGroupSel = grouppos;
						// A negative child position marks a group row, whose getTag holds a
						// ViewHolderGroup.
						if (childpos < 0) {
							MyExpandableListAdapter.ViewHolderGroup holder = (MyExpandableListAdapter.ViewHolderGroup) v
									.getTag();
							// Shows the button with a slide from the left when hidden, otherwise
							// hides it without animation.
							if (holder.btn_delete.getVisibility() == View.GONE) {
								holder.btn_delete.setVisibility(View.VISIBLE);
								holder.btn_delete.startAnimation(mShowAnimationRightToLeft);
							} else {
								holder.btn_delete.setVisibility(View.GONE);
							}
						}
						// Returning true stops the long press from also counting as a tap.
						return true;
					}

				});

		// Three fixed banner pages.
		mBannerHolder = new BannerHolder();
		mBannerHolder.mList = new ArrayList<View>();
		ImageView view1 = new ImageView(mContext);
		view1.setImageResource(R.drawable.banner_1);
		ImageView view2 = new ImageView(mContext);
		view2.setImageResource(R.drawable.banner_2);
		ImageView view3 = new ImageView(mContext);
		view3.setImageResource(R.drawable.banner_3);
		mBannerHolder.mList.add(view1);
		mBannerHolder.mList.add(view2);
		mBannerHolder.mList.add(view3);
		// One dot per banner page. Dots are built only when there is more than one page.
		mBannerHolder.mImageViews = new ImageView[mBannerHolder.mList.size()];
		mBannerHolder.mViewPoints = (LinearLayout) mView
				.findViewById(R.id.banner_ll);
		// With a single page no dots are made and the bar stays empty.
		if (mBannerHolder.mImageViews.length > 1) {
			for (int i = 0; i < mBannerHolder.mImageViews.length; i++) {
				mBannerHolder.mImageViews[i] = new ImageView(mContext);
				// Dots are 10 dp square with 3 dp side margins; at density 2.0 that is 20 px dots
				// with 6 px margins.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * mDensity),
						(int) (10 * mDensity));
				params.setMargins((int) (3 * mDensity), 0, (int) (3 * mDensity),
						0);
				mBannerHolder.mImageViews[i].setLayoutParams(params);
				// The first dot starts selected, matching page 0.
				if (i == 0) {
					mBannerHolder.mImageViews[i]
							.setBackgroundResource(R.drawable.page_dian_1);
				} else {
					mBannerHolder.mImageViews[i]
							.setBackgroundResource(R.drawable.page_dian_2);
				}
				mBannerHolder.mViewPoints.addView(mBannerHolder.mImageViews[i]);
			}
		}
		mBannerHolder.mAdapter = new BannerAdapter(mBannerHolder.mList);
		mBannerHolder.mBannerVP = (ChildViewPager) mView
				.findViewById(R.id.banner);
		mBannerHolder.mBannerVP.setAdapter(mBannerHolder.mAdapter);
		mBannerHolder.mBannerVP.setMove(true);
		mBannerHolder.mBannerVP
				.setOnPageChangeListener(new GuidePageChangeListener());
		// The timer thread fires every 5000 ms after a first wait of 5000 ms; BannerTask only
		// posts 8001, so the page changes on the handler's thread.
		mBannerHolder.mBannerTimer = new Timer();
		mBannerHolder.mBannerTask = new BannerTask();
		mBannerHolder.mBannerTimer.schedule(mBannerHolder.mBannerTask, 5000,
				5000);

		// Buttons of the add-device form; all clicks go to onClick in this class.
		mOk = (Button) mView.findViewById(R.id.btn_add);
		mOk.setOnClickListener(this);
		mSenior = (Button) mView.findViewById(R.id.btn_senior);
		mSenior.setOnClickListener(this);
		mLoginTypeSelLL = (LinearLayout) mView.findViewById(R.id.login_type_ll);
		mLoginSetRl = (RelativeLayout) mView.findViewById(R.id.loginset_rl);
		mLocalHolder = new LocalHolder();
		mSNHolder = new SNHolder();

		mSNHolder.mSnBtn = (Button) mView.findViewById(R.id.sn_btn);
		mSNHolder.mSnBtn.setOnClickListener(this);
		mLocalHolder.mIpBtn = (Button) mView.findViewById(R.id.ip_btn);
		mLocalHolder.mIpBtn.setOnClickListener(this);
		mLocalHolder.mLocalRl = (RelativeLayout) mView
				.findViewById(R.id.local_rl);
		mSNHolder.mSnRl = (RelativeLayout) mView.findViewById(R.id.sn_rl);
		mSNHolder.mSnET = (EditText) mView.findViewById(R.id.edt_serial);
		mLocalHolder.mIpET = (EditText) mView.findViewById(R.id.edt_ip);
		mLocalHolder.mPortET = (EditText) mView.findViewById(R.id.edt_port);
		mLocalHolder.mUserNameET = (EditText) mView
				.findViewById(R.id.edt_local_username);
		mLocalHolder.mPassWordET = (EditText) mView
				.findViewById(R.id.edt_local_password);
		mSNHolder.mUserNameET = (EditText) mView
				.findViewById(R.id.edt_sn_username);
		mSNHolder.mPassWordET = (EditText) mView
				.findViewById(R.id.edt_sn_password);
		mSNHolder.mCoreBtn = (Button) mView.findViewById(R.id.core_btn);
		mSNHolder.mCoreBtn.setOnClickListener(this);
		// Spinner adapter built from the login-type list.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(mContext, R.array.login_types2,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mShowAddDevBtn = (Button) mView.findViewById(R.id.add_dev_btn);
		mShowAddDevBtn.setOnClickListener(this);

		mDeviceEditHolder = new DeviceEditHolder();
		mDeviceEditHolder.tv_sn = (TextView) mView
				.findViewById(R.id.txt_serial);
		mDeviceEditHolder.et_devname = (EditText) mView
				.findViewById(R.id.devname);
		mDeviceEditHolder.et_username = (EditText) mView
				.findViewById(R.id.username);
		mDeviceEditHolder.et_password = (EditText) mView
				.findViewById(R.id.passwd);
		mDeviceEditHolder.btn_ok = (Button) mView
				.findViewById(R.id.btn_confirm);
		mDeviceEditHolder.btn_cancel = (Button) mView
				.findViewById(R.id.btn_cancel);
		// Edit-panel buttons use myOnClick, not this class's onClick.
		mDeviceEditHolder.btn_ok.setOnClickListener(myOnClick);
		mDeviceEditHolder.btn_cancel.setOnClickListener(myOnClick);

		mSearchDevHolder = new SearchDevHolder();
		mSearchDevHolder.mSearchRl = (RelativeLayout) mView
				.findViewById(R.id.search_device);
		mSearchDevHolder.mSearchLl = (LinearLayout) mView
				.findViewById(R.id.search_ll);
		mSearchDevHolder.mShowDeviceListRl = (RelativeLayout) mView
				.findViewById(R.id.showdevicelist_rl);
		mSearchDevHolder.mSearchBtn = (Button) mView
				.findViewById(R.id.search_btn);
		mSearchDevHolder.mListView = (MyListView) mView
				.findViewById(R.id.s_devicelv);
		// Pull-to-refresh on the search list only stops its indicator.
		mSearchDevHolder.mListView.setXListViewListener(searchIXListViewLs);
		mSearchDevHolder.mListView.setPullLoadEnable(false);
		mSearchDevHolder.mListView.setPullRefreshEnable(true);
		mSearchDevHolder.mSearchBtn.setOnClickListener(this);

		// Starts with no data; onSearchDev fills it through updateData.
		mSearchDevHolder.mAdapter = new DeviceAdapter(mContext, null);
		mSearchDevHolder.mListView.setAdapter(mSearchDevHolder.mAdapter);

		mSearchDevHolder.mSelectAllBtn = (Button) mView
				.findViewById(R.id.selectall_btn);
		mSearchDevHolder.mSelectAllBtn.setOnClickListener(this);

		mSearchDevHolder.mOkBtn = (Button) mView.findViewById(R.id.s_ok_btn);
		mSearchDevHolder.mOkBtn.setOnClickListener(this);

		mSearchDevHolder.mCancelBtn = (Button) mView
				.findViewById(R.id.s_cancel_btn);
		mSearchDevHolder.mCancelBtn.setOnClickListener(this);

		mSearchDevHolder.mIPSNTv = (TextView) mView
				.findViewById(R.id.ip_sn_title);

		mSearchDevHolder.vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Sound played on each shake; it is rewound after each use so the next shake plays from
		// the start.
		player = MediaPlayer.create(mContext, R.raw.shake);
		mSearchDevHolder.shakels = new ShakeListener(mContext); // 实例化摇一摇对象
		// A shake vibrates, plays the sound and, 2000 ms later, opens the search panel and starts
		// a search.
		mSearchDevHolder.shakels
				.setOnShakeListener(new ShakeListener.OnShakeListener() {

					@Override
					public void onShake() {
						// Stopped first, so shakes during the 2000 ms wait do not queue more
						// searches.
						mSearchDevHolder.shakels.stop();
						startVibrato(); // 开始 震动 发出提示音
						player.start();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mSearchDevHolder.mSearchRl
										.setVisibility(View.VISIBLE);
								mSearchDevHolder.mSearchLl
										.setVisibility(View.VISIBLE);
								onSearchDev();
								// Cancels vibration, which the pattern in startVibrato has already
								// finished after 1400 ms.
								mSearchDevHolder.vibrator.cancel(); // 程序执行完毕之后，关闭 震动提示
								player.pause();
								player.seekTo(0);

								// Listening resumes only after the search has been queued.
								mSearchDevHolder.shakels.start();
							}

						}, 2000);
					}

				});

	}

	/**
	 * Loads devices from the database in local mode and queues the server-address lookup.
	 */
	@SuppressLint("UseSparseArrays")
	private void initData() {
		mEphemeralData = EphemeralData.getInstance(mContext);
		mUserInfo = UserInfo.getInstance();
		mDBHelper = DBHelper.getInstance(mContext);
		// In server mode the list is left as EphemeralData holds it.
		if (mEphemeralData.mLoginSType == 0) {
			mEphemeralData.mDevInfoList = mDBHelper.getDevInfo();

			for (int i = 0; i < mEphemeralData.mDevInfoList.size(); i++) {
				// Every group starts with its progress bar marked as hidden.
				mEphemeralData.mShowGropPBarMap.put(i, false);
			}
		}
		// Runs on the pool so a name lookup cannot block the constructing thread; on
		// UnknownHostException the second fixed address is used instead.
		mThreads.execute(new Runnable() {

			@Override
			public void run() {
				InetAddress inetHost;
				try {
					inetHost = InetAddress.getByName("203.0.113.10");
					serverip = inetHost.getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					serverip = "203.0.113.11";
				}
			}
		});
	}

	/**
	 * Copies name, user and password of the device at pos into the edit fields.
	 */
	private void initEdit(int pos) {
		String devname = null;
		String username = null;
		try {
			// Names are stored as GBK bytes; on UnsupportedEncodingException both strings stay
			// null and the fields are cleared.
			devname = new String(mEphemeralData.mDevInfoList.get(pos).DevName,
					"GBK");
			username = new String(
					mEphemeralData.mDevInfoList.get(pos).UserName, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mDeviceEditHolder.et_devname.setText(devname);
		mDeviceEditHolder.et_username.setText(username);
		mDeviceEditHolder.et_password
				.setText(mEphemeralData.mDevInfoList.get(pos).PassWord);
	}

	/**
	 * Next window number for a channel opened through onChildClick; setWndNo sets it from outside.
	 */
	private int mWndNo = 0;
	/**
	 * Created without a Looper, so it is bound to the thread that constructs this object; every
	 * worker result comes back through it.
	 */
	protected Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Login succeeded for group arg1: redraw, expand it, collapse the previous group and
			// hide its progress bar.
			case 0:
				int pos = msg.arg1;
				if (myExAdapter != null) {
					myExAdapter.notifyDataSetChanged();
				}
				if (expandableListView != null) {
					expandableListView.expandGroup(pos);
					if (mCurGroupSel != -1 && mCurGroupSel != pos) {
						expandableListView.collapseGroup(mCurGroupSel);
					}
					mCurGroupSel = pos;
				}
				myExAdapter.onShowGropPBar(pos, View.INVISIBLE);
				OutputDebug
						.OutputDebugLogD(MYMSG, pos + "登陆成功");
				break;
			// Login failed: hides the progress bar and adds the server IP reported by NetSdk to
			// the toast.
			case 1:
				OutputDebug
						.OutputDebugLogD(MYMSG, msg.arg1 + "登陆失败");
				myExAdapter.onShowGropPBar(msg.arg1, View.INVISIBLE);
				Toast.makeText(mContext, 
						mContext.getString(R.string.login_failed)+"："+mNetSdk.GetRealServerIp(), Toast.LENGTH_SHORT).show();
				break;
			// Playback opened: hides the channel progress bar, records window number, group and
			// channel, then opens WindowViewDlg with bOpened false.
			case 2:
				myExAdapter.onShowChildPBar(msg.arg1, msg.arg2, View.INVISIBLE);
				// obj is the window number the tap took.
				mEphemeralData.updateWndInfo((Integer) msg.obj, msg.arg1, msg.arg2);
				Intent it = new Intent(mContext, WindowViewDlg.class);
				it.putExtra("type", 0);
				it.putExtra("devid", msg.arg1);
				it.putExtra("chnid", msg.arg2);
				it.putExtra("bOpened", false);
				mContext.startActivity(it);
				break;
			case 3:
				Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
				break;
			// Logs in group arg1 again on the pool and answers with 0 or 1 on this handler;
			// failure sets status 1 so a tap can retry.
			case 4:
				final int pos2 = msg.arg1;
				OutputDebug.OutputDebugLogD(MYMSG, "重连");
				myExAdapter.onShowGropPBar(pos2, View.VISIBLE);
				mThreads.execute(new Runnable() {

					@Override
					public void run() {
						Message _msg2 = Message.obtain();
						long loginId = onLoginDev(pos2);
						// After onDestory the result is reported as failure and not written to the
						// list.
						if (mThreads.isShutdown()) {
							OutputDebug.OutputDebugLogD(MYMSG, "重连失败");
							_msg2.what = 1;
							_msg2.arg1 = pos2;
							sendMessage(_msg2);
							return;
						}

						if (loginId <= 0) {
							OutputDebug.OutputDebugLogD(MYMSG, "重连失败");
							_msg2.what = 1;
							_msg2.arg1 = pos2;
							mEphemeralData.mDevInfoList.get(_msg2.arg1).devStatus = 1;
						} else {
							mEphemeralData.mDevInfoList.get(pos2).LoginId = loginId;
							_msg2.what = 0;
							_msg2.arg1 = pos2;
						}
						sendMessage(_msg2);

					}

				});
				break;
			// Ends a refresh: stops the list indicators, stamps the time and expands every
			// logged-in group.
			case 6000:
				expandableListView.stopRefresh();
				expandableListView.stopLoadMore();
				expandableListView.setRefreshTime(new Date().toLocaleString());
				if (expandableListView != null) {
					for (int i = 0; i < mEphemeralData.mDevInfoList.size(); i++) {
						// 6: the device is logged in
						if (mEphemeralData.mDevInfoList.get(i).devStatus == 6) {
							expandableListView.expandGroup(i);
						}
					}
				}
				myExAdapter.notifyDataSetChanged();
				break;
			// Removes the device at arg1 after a successful delete in either mode.
			case 6001:
				mWaitDlg.dismiss();
				// 6001 acts on the position in arg1, which the delete request was made for. The
				// database row is removed before onRemoveData, because it is read from the list at
				// that index.
				int delpos = msg.arg1;
				myExAdapter.onShowGropPBar(delpos, View.INVISIBLE);
				if (mEphemeralData.mLoginSType == 0) {
					mDBHelper.DeleteDevInfo(mEphemeralData.mDevInfoList
							.get(delpos));
				}
				// updataDeleteDevPos runs before onRemoveData, while arg1 still indexes the device
				// being removed.
				myExAdapter.updataDeleteDevPos(delpos);
				myExAdapter.onRemoveData(delpos);
				myExAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, R.string.delete_dev_s, Toast.LENGTH_SHORT).show();
				break;
			// Delete failed: -21 and -22 get their own messages, any other code the generic one.
			case 6002:
				switch (msg.arg1) {
				case -21:
					Toast.makeText(mContext, R.string.user_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case -22:
					Toast.makeText(mContext, R.string.password_error3, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mContext, R.string.delete_dev_f, Toast.LENGTH_SHORT).show();
					break;
				}

				mWaitDlg.dismiss();

				break;
			// Edit succeeded: flips back to the list and, in local mode, saves the edited device
			// to the database.
			case 6003:
				mWaitDlg.dismiss();
				mViewRotate.applyRotation(0, 0, 90);
				myExAdapter.notifyDataSetChanged();
				if (mEphemeralData.mLoginSType == 0) {
					mDBHelper
							.ModifyDevInfo(mEphemeralData.mDevInfoList
									.get(mEditPos));
				}
				Toast.makeText(mContext, R.string.modify_dev_s, Toast.LENGTH_SHORT).show();
				break;
			// Edit failed on the server, with the same -21 and -22 handling as case 6002.
			case 6004:
				switch (msg.arg1) {
				case -21:
					Toast.makeText(mContext, R.string.user_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case -22:
					Toast.makeText(mContext, R.string.password_error3, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mContext, R.string.modify_dev_f, Toast.LENGTH_SHORT).show();
					break;
				}

				mWaitDlg.dismiss();
				break;
			// Add succeeded: redraws and closes the add form if it is still open.
			case 6005:
				mWaitDlg.dismiss();
				// obj is a device the server accepted; the local add has already listed its own.
				if (msg.obj != null) {
					myExAdapter.onAddData((DevInfo) msg.obj);
				}
				myExAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, R.string.add_dev_s, Toast.LENGTH_SHORT).show();
				if (isAddDevShowing()) {
					setAddDevShow(false);
				}
				break;
			// Server add failed, with the same -21 and -22 handling.
			case 6006:
				switch (msg.arg1) {
				case -21:
					Toast.makeText(mContext, R.string.user_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case -22:
					Toast.makeText(mContext, R.string.password_error3, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mContext, R.string.add_dev_f, Toast.LENGTH_SHORT).show();
					break;
				}
				mWaitDlg.dismiss();
				break;
			// Redraw after a disconnect cleared a device.
			case 6007:
				if (myExAdapter != null) {
					myExAdapter.notifyDataSetChanged();
				}
				break;
			// Search found devices: shows the result panel and list and hides the search layout,
			// then closes the search progress dialog.
			case 7001:
				mSearchDevHolder.mSearchRl.setVisibility(View.VISIBLE);
				mSearchDevHolder.mSearchLl.setVisibility(View.VISIBLE);
				mSearchDevHolder.mAdapter.notifyDataSetChanged();
				mSearchDevHolder.mShowDeviceListRl.setVisibility(View.VISIBLE);
				mSearchDevHolder.mSearchLl.setVisibility(View.GONE);
				if (mSearchDevHolder.mWaitDlg.isShowing()) {
					mSearchDevHolder.mWaitDlg.cancel();
				}
				break;
			// Search found nothing, or its count was 0 or less.
			case 7002:
				if (mSearchDevHolder.mWaitDlg.isShowing()) {
					mSearchDevHolder.mWaitDlg.cancel();
				}
				Toast.makeText(mContext, "没有设备", Toast.LENGTH_SHORT).show();
				break;
			// Banner tick from BannerTask.
			case 8001:
				int curpos1 = mBannerHolder.mBannerVP.getCurrentItem();
				// Moves to the next page and wraps around. With 3 pages at index 2, (2+1)%3 = 0.
				mBannerHolder.mBannerVP.setCurrentItem((++curpos1)
						% mBannerHolder.mList.size());
				break;
			}

			// Runs after every case, including unknown codes.
			super.handleMessage(msg);
		}

	};

	/**
	 * Receives codes from myOnDevStatusLS, which sends the reported device id as the message code;
	 * 0 and 1 act on group 0 only.
	 */
	private Handler myHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Redraws and expands group 0.
			case 0:
				OutputDebug.OutputDebugLogD(MYMSG, "登陆成功");
				if (myExAdapter != null) {
					myExAdapter.notifyDataSetChanged();
				}
				if (expandableListView != null) {
					expandableListView.expandGroup(0);
				}
				break;
			// Redraws and collapses group 0 if it is open.
			case 1:
				OutputDebug.OutputDebugLogD(MYMSG, "登陆失败");
				if (myExAdapter != null) {
					myExAdapter.notifyDataSetChanged();
				}
				if (expandableListView != null) {
					if (expandableListView.isGroupExpanded(0)) {
						expandableListView.collapseGroup(0); // 折叠
					}
				}
				break;
			case 2:
				OutputDebug.OutputDebugLogD(MYMSG, "打开通道成功");
				break;
			case 3:
				OutputDebug.OutputDebugLogD(MYMSG, "打开通道失败");
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Sets the next window number used by onChildClick.
	 */
	public void setWndNo(int wndno) {
		mWndNo = wndno;
	}

	/**
	 * True while the panel view is visible.
	 */
	public boolean onShow() {
		return mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * GONE removes the panel from layout rather than only hiding it.
	 */
	public void setShow(boolean bShow) {
		if (bShow) {
			mView.setVisibility(View.VISIBLE);
		} else {
			mView.setVisibility(View.GONE);
		}

	}

	/**
	 * Logs in the device at position and returns the login id, which is above 0 on success.
	 * Blocks, so it is called only from pool threads here.
	 */
	protected long onLoginDev(int position) {
		OutputDebug.OutputDebugLogD(MYMSG, "sn:"+mEphemeralData.mDevInfoList.get(position).SerialNumber);
		OutputDebug.OutputDebugLogD(MYMSG, "Socketstyle:"+mEphemeralData.mDevInfoList.get(position).Socketstyle);
		// The DevInfo reference is taken before the blocking call so that the result can be
		// checked against the same object afterwards.
		DevInfo devInfo = mEphemeralData.mDevInfoList.get(position);
		long loginId = mNetSdk.onLoginDev(position, devInfo, null,
				devInfo.Socketstyle);
		// The result goes to the device that logged in, not to its index: a delete while the
		// blocking login runs moves the later devices down.
		if (loginId > 0 && mEphemeralData.mDevInfoList != null
				&& mEphemeralData.mDevInfoList.contains(devInfo)) {
			devInfo.devStatus = 6;
			// Receives the current window counter.
			devInfo.inputChnData(mWndNo);
			devInfo.LoginId = loginId;
		}
		// The id is returned even when the device was removed meanwhile, so callers still choose
		// the success or failure message from it.
		return loginId;
	}

	/**
	 * Starts a login for every device, ignoring each result; returns false only when there is no
	 * list.
	 */
	protected boolean onLoginDev() {
		if (mEphemeralData.mDevInfoList != null) {
			for (int i = 0; i < mEphemeralData.mDevInfoList.size(); i++) {
				mNetSdk.onLoginDev(i, mEphemeralData.mDevInfoList.get(i), null,
						mEphemeralData.mDevInfoList.get(i).Socketstyle);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Forwards device status reports from NetSdk to myHandler2.
	 */
	private NetSdk.OnDevStatusListener myOnDevStatusLS = new NetSdk.OnDevStatusListener() {

		@Override
		public void onDevStatus(int devid) {
			myHandler2.sendEmptyMessage(devid);
		}

	};

	/**
	 * Called by NetSdk when a device connection drops; id is treated as an index into the device
	 * list.
	 */
	private NetSdk.OnDisConnectListener onDisConnectLs = new NetSdk.OnDisConnectListener() {

		@Override
		public void onDisConnect(final int id, long LoginId, byte[] ip,
				long port) {
			// Ignores an id outside the current list, for example after a delete has shrunk it.
			if (mEphemeralData.mDevInfoList == null
					|| id >= mEphemeralData.mDevInfoList.size()
					|| mEphemeralData.mDevInfoList.get(id) == null) {
				return;
			}

			// For the device currently playing, clears the channel and broadcasts state 0 on the
			// device.state.action.broadcast action.
			if (mEphemeralData.mDevInfoList.get(id).bCurPlay) {
				mNetSdk.onClearChannel();
				Intent intent = new Intent();
				intent.putExtra("state", 0);
				intent.setAction("device.state.action.broadcast");
				mContext.sendBroadcast(intent);

			}
			// The redraw is queued before status 7 is set, so it runs on the handler after this
			// write; status 7 lets a later group tap log in again.
			mEphemeralData.mDevInfoList.get(id).clearData();
			myHandler.sendEmptyMessage(6007);
			mEphemeralData.mDevInfoList.get(id).devStatus = 7;

		}

	};

	/**
	 * Handles the edit panel's confirm and cancel buttons, and the btn_delete id if it is routed
	 * here.
	 */
	private View.OnClickListener myOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				// Does nothing until onEdit has chosen a device.
				if (mEditPos >= 0) {
					try {
						// Edits are written into the shared DevInfo before any server call, so the
						// list shows them even if the server refuses.
						mEphemeralData.mDevInfoList.get(mEditPos).DevName = mDeviceEditHolder.et_devname
								.getText().toString().getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						mEphemeralData.mDevInfoList.get(mEditPos).UserName = mDeviceEditHolder.et_username
								.getText().toString().getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mEphemeralData.mDevInfoList.get(mEditPos).PassWord = mDeviceEditHolder.et_password
							.getText().toString();
					// Server mode: ChangeDevInfo on the pool, then 6003 on success or 6004 with
					// the code in arg1.
					if (mEphemeralData.mLoginSType == 1) {
						mWaitDlg.show();
						mThreads.execute(new Runnable() {

							@Override
							public void run() {
								long lRet = mNetSdk.ChangeDevInfo(
										mEphemeralData.mDevInfoList
												.get(mEditPos),
										mUserInfo.UserName, mUserInfo.PassWord);
								if (lRet > 0) {
									myHandler.sendEmptyMessage(6003);
								} else {
									Message msg = Message.obtain();
									msg.what = 6004;
									msg.arg1 = (int) lRet;
									myHandler.sendMessage(msg);
								}
							}

						});
					} else {
						// Local mode goes straight to 6003, which writes the database row.
						myHandler.sendEmptyMessage(6003);
					}
				}
				break;
			case R.id.btn_cancel:
				mViewRotate.applyRotation(0, 0, 90);
				break;
			case R.id.btn_delete:
				if (mEphemeralData.mLoginSType == 1) {
					mWaitDlg.show();
					mThreads.execute(new Runnable() {

						@Override
						public void run() {
							// Reads mCurGroupSel when the task runs, not when the button was
							// pressed.
							int pos = mCurGroupSel;
							int ret = (int) mNetSdk.DeleteDev(
									mEphemeralData.mDevInfoList.get(pos),
									mUserInfo.UserName, mUserInfo.PassWord);
							// Success here is a return of exactly 1; any other value goes to 6002
							// with its code in arg1.
							if (ret == 1) {
								myHandler.sendMessage(myHandler.obtainMessage(6001, pos, 0));
							} else {
								Message msg = Message.obtain();
								msg.what = 6002;
								msg.arg1 = ret;
								myHandler.sendMessage(msg);
							}
						}

					});
				}
				break;
			default:
				break;
			}
		}

	};

	private MyResult mResult = null;

	/**
	 * Adds a device with fixed address, port 34567 and fixed login to the adapter only; nothing is
	 * written to the database.
	 */
	private void onAddDevice() {
		DevInfo devInfo = new DevInfo();
		devInfo.Ip = "10.2.33.19";
		devInfo.TCPPort = 34567;
		try {
			devInfo.UserName = "admin".getBytes("GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		devInfo.PassWord = "8";
		myExAdapter.onAddData(devInfo);
		myExAdapter.notifyDataSetChanged();
	}

	/**
	 * Click handler for the add form, the search panel and the add-device toggle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_dev_btn:
			if (isAddDevShowing()) {
				setAddDevShow(false);
			} else {
				setAddDevShow(true);
			}
			break;
		// Switches the form to serial-number entry, style 2, and slides the search panel up.
		case R.id.sn_btn:
			mLoginTypeSelLL.setVisibility(View.GONE);
			mLoginSetRl.setVisibility(View.VISIBLE);
			mSNHolder.mSnRl.setVisibility(View.VISIBLE);
			mLocalHolder.mLocalRl.setVisibility(View.GONE);
			mSocketStyle = 2;
			
			mSearchDevHolder.mSearchRl.setVisibility(View.VISIBLE);
			mSearchDevHolder.mSearchRl.startAnimation(mShowAnimationDownToUp);
			mSearchDevHolder.mSearchLl.setVisibility(View.VISIBLE);
			break;
		// Switches the form to IP and port entry, style 0, with the same search panel.
		case R.id.ip_btn:
			mLoginTypeSelLL.setVisibility(View.GONE);
			mLoginSetRl.setVisibility(View.VISIBLE);
			mSNHolder.mSnRl.setVisibility(View.GONE);
			mLocalHolder.mLocalRl.setVisibility(View.VISIBLE);
			mSocketStyle = 0;
			
			mSearchDevHolder.mSearchRl.setVisibility(View.VISIBLE);
			mSearchDevHolder.mSearchRl.startAnimation(mShowAnimationDownToUp);
			mSearchDevHolder.mSearchLl.setVisibility(View.VISIBLE);
			break;
		// The host activity gets the result under request code 1; setCoreResult fills the serial
		// field with a string.
		case R.id.core_btn:
			Intent it = new Intent(mContext, CaptureActivity.class);
			mActivity.startActivityForResult(it, 1);
			break;
		// Shows or hides the user name and password fields of the active form.
		case R.id.btn_senior:
			switch (mSocketStyle) {
			case 0:
				if (mLocalHolder.mUserNameET.getVisibility() == View.GONE) {
					mLocalHolder.mUserNameET.setVisibility(View.VISIBLE);
					mLocalHolder.mPassWordET.setVisibility(View.VISIBLE);
				} else {
					mLocalHolder.mUserNameET.setVisibility(View.GONE);
					mLocalHolder.mPassWordET.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (mSNHolder.mUserNameET.getVisibility() == View.GONE) {
					mSNHolder.mUserNameET.setVisibility(View.VISIBLE);
					mSNHolder.mPassWordET.setVisibility(View.VISIBLE);
				} else {
					mSNHolder.mUserNameET.setVisibility(View.GONE);
					mSNHolder.mPassWordET.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

			break;
		// Builds a DevInfo from the active form and adds it to the server or the local list.
		case R.id.btn_add:
			DevInfo devInfo = new DevInfo();
			int port = 0;
			switch (mSocketStyle) {
			case 0:
				// An empty or non-numeric port is refused with the address toast.
				try {
					port = Integer.parseInt(mLocalHolder.mPortET.getText()
							.toString());
				} catch (NumberFormatException e) {
					Toast.makeText(mContext, R.string.ip_error, Toast.LENGTH_SHORT).show();
					return;
				}
				devInfo.Ip = mLocalHolder.mIpET.getText().toString();
				// Local devices use their IP as serial number and as name.
				devInfo.SerialNumber = devInfo.Ip;
				devInfo.TCPPort = port;
				try {
					devInfo.DevName = mLocalHolder.mIpET.getText().toString()
							.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					devInfo.UserName = mLocalHolder.mUserNameET.getText()
							.toString().getBytes("GBK");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				devInfo.PassWord = mLocalHolder.mPassWordET.getText()
						.toString();
				break;
			case 2:
				// The name is set before the empty check; the check returns before anything is
				// stored.
				try {
					devInfo.DevName = mSNHolder.mSnET.getText().toString()
							.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (mSNHolder.mSnET.getText().toString().equals("")) {
					Toast.makeText(mContext, R.string.sn_error, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				devInfo.SerialNumber = mSNHolder.mSnET.getText().toString();
				devInfo.Ip = mSNHolder.mSnET.getText().toString();
				try {
					devInfo.UserName = mSNHolder.mUserNameET.getText()
							.toString().getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				devInfo.PassWord = mSNHolder.mPassWordET.getText().toString();
				break;
			default:
				break;
			}
			// Any style other than 0 or 2 leaves the DevInfo fields unset.
			devInfo.Socketstyle = mSocketStyle;
			// Server mode: addDevice on the pool; 6005 carries the device in obj, and 6006 carries
			// the failure code.
			if (mEphemeralData.mLoginSType == 1) {
				mWaitDlg.show();
				mThreads.execute(new Runnable() {

					@Override
					public void run() {
						// Server mode: the device is added to the list, by the 6005 handler, only
						// after the server accepts it. A failure code is passed in arg1.
						long lRet = mNetSdk.addDevice(devInfo,
								mUserInfo.UserName, mUserInfo.PassWord);
						if (lRet > 0) {
							myHandler.sendMessage(myHandler.obtainMessage(6005, devInfo));
						} else {
							Message msg = Message.obtain();
							msg.what = 6006;
							msg.arg1 = (int) lRet;
							myHandler.sendMessage(msg);
						}
					}

				});
			} else {
				// Local mode checks for an empty key, then for a duplicate serial or IP in the
				// database, before adding.
				if (devInfo.Socketstyle == 2
						&& (devInfo.SerialNumber == null || devInfo.SerialNumber
								.equals(""))) {
					Toast.makeText(mContext, R.string.sn_error, Toast.LENGTH_SHORT).show();
					return;
				} else if (devInfo.Socketstyle == 0
						&& (devInfo.Ip == null || devInfo.Ip.equals(""))) {
					Toast.makeText(mContext, R.string.ip_error, Toast.LENGTH_SHORT).show();
					return;
				}

				if (devInfo.Socketstyle == 2
						&& mDBHelper.isDevInfoSNExist(devInfo.SerialNumber)) {
					Toast.makeText(mContext, R.string.sn_cf, Toast.LENGTH_SHORT).show();
					return;
				} else if (devInfo.Socketstyle == 0
						&& mDBHelper.isDevInfoIPExist(devInfo.Ip)) {
					Toast.makeText(mContext, R.string.ip_cf, Toast.LENGTH_SHORT).show();
					return;
				}

				// Added to the adapter and the database, then 6005 without obj, so the handler
				// does not add it a second time.
				myExAdapter.onAddData(devInfo);
				mDBHelper.AddDevInfo(devInfo);
				myHandler.sendEmptyMessage(6005);
			}
			break;
		case R.id.search_btn:
			onSearchDev();
			break;
		case R.id.selectall_btn:
			mSearchDevHolder.mAdapter.onSelectAll();
			break;
		// Adds the selected search results, empties the search list, redraws and closes the form.
		case R.id.s_ok_btn:
			mSearchDevHolder.mAdapter.AddData();
			mSearchDevHolder.mAdapter.clearData();
			myExAdapter.notifyDataSetChanged();
			setAddDevShow(false);
			break;
		// Drops the search results and closes the form without adding.
		case R.id.s_cancel_btn:
			mSearchDevHolder.mAdapter.clearData();
			setAddDevShow(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Logs in every device in order on one pool thread, then sends 6000 to end the refresh.
	 */
	private void onRefreshDevList() {
		mThreads.execute(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mEphemeralData.mDevInfoList.size(); i++) {
					onLoginDev(i);
				}
				myHandler.sendEmptyMessage(6000);
			}

		});
	}

	/**
	 * The add form counts as showing while its layout is VISIBLE.
	 */
	public boolean isAddDevShowing() {
		return mAddDevLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows or hides the add form with its slide animation and switches the toggle button image.
	 */
	public void setAddDevShow(boolean bShow) {
		if (bShow) {
			mAddDevLayout.setVisibility(View.VISIBLE);
			mAddDevLayout.startAnimation(mShowAnimationUpToDowm);
			mShowAddDevBtn.setBackgroundResource(R.drawable.add_dev_expand_sel);
			// Server mode skips the login-type choice and opens the form directly.
			if (mEphemeralData.mLoginSType == 1) {
				mLoginSetRl.setVisibility(View.VISIBLE);
				mLoginTypeSelLL.setVisibility(View.GONE);
			} else {
				mLoginTypeSelLL.setVisibility(View.VISIBLE);
				mLoginSetRl.setVisibility(View.GONE);
			}
			// Old search results are hidden each time the form opens.
			mSearchDevHolder.mShowDeviceListRl.setVisibility(View.GONE);
		} else {
			// Visibility is set to GONE before the hide animation is started.
			mAddDevLayout.setVisibility(View.GONE);
			mAddDevLayout.startAnimation(mHideAnimationDownToUp);
			mShowAddDevBtn
					.setBackgroundResource(R.drawable.add_dev_collapse_sel);
			// Closing resets both advanced sections to hidden.
			mSNHolder.mUserNameET.setVisibility(View.GONE);
			mSNHolder.mPassWordET.setVisibility(View.GONE);
			mLocalHolder.mUserNameET.setVisibility(View.GONE);
			mLocalHolder.mPassWordET.setVisibility(View.GONE);
			// The search panel slides down only if it is open.
			if (mSearchDevHolder.mSearchRl.getVisibility() == View.VISIBLE) {
				mSearchDevHolder.mSearchRl.startAnimation(mHideAnimationUpToDown);
				mSearchDevHolder.mSearchRl.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Stores the string and puts it into the serial-number field.
	 */
	public void setCoreResult(String result) {
		mCoreResult = result;
		OutputDebug.OutputDebugLogD(MYMSG, "result:"+result);
		this.mSNHolder.mSnET.setText(result);
	}

	/**
	 * Maps type 0 to IP style 0 and type 1 to serial style 2; any other type leaves the style
	 * unchanged.
	 */
	private void onShowNC(int type) {
		switch (type) {
		case 0:
			mSocketStyle = 0;
			break;
		case 1:
			mSocketStyle = 2;
			break;
		}
	}

	/**
	 * Cached pool used for every blocking NetSdk call; shut down in onDestory.
	 */
	private ExecutorService mThreads;

	/**
	 * Shows the search progress dialog, sets the list title for the current style and searches on
	 * the pool.
	 */
	private void onSearchDev() {
		if (mNetSdk != null) {
			mSearchDevHolder.mWaitDlg.show();
			if (mSocketStyle == 2) {
				mSearchDevHolder.mIPSNTv.setText(R.string.sn_username);
			} else if (mSocketStyle == 0) {
				mSearchDevHolder.mIPSNTv.setText(R.string.ip_username);
			}
			mThreads.execute(new Runnable() {

				@Override
				public void run() {
					// Room for at most 100 results; the true flag is passed only for serial-number
					// style.
					SearchDeviceInfo[] deviceInfos = new SearchDeviceInfo[100];
					int count = 0;
					if (mSocketStyle == 2) {
						count = mNetSdk.SearchDevice(deviceInfos, 100, 8000,
								true);
					} else {
						count = mNetSdk.SearchDevice(deviceInfos, 100, 8000,
								false);
					}
					ArrayList<SearchDeviceInfo> devinfolist = new ArrayList<SearchDeviceInfo>();
					OutputDebug.OutputDebugLogD(MYMSG, "mSocketStyle:"+mSocketStyle);
					if (count > 0) {
						// Each found device gets user name admin and the current style.
						for (int i = 0; i < count; i++) {
							deviceInfos[i].UserName = "admin";
							deviceInfos[i].Socketstyle = mSocketStyle;
							devinfolist.add(deviceInfos[i]);
							// The adapter is handed the same growing list on every pass; e.g.
							// three results give three calls with one, two and three entries.
							mSearchDevHolder.mAdapter.updateData(devinfolist);
						}
						OutputDebug.OutputDebugLogD(MYMSG, "mac:"+deviceInfos[0].sMac);
						// Case 7001 shows the results on the handler's thread.
						myHandler.sendEmptyMessage(7001);
					} else {
						myHandler.sendEmptyMessage(7002);
					}
				}

			});
		}

	}

	private MediaPlayer player;

	/**
	 * Runs on the Timer thread and only posts 8001, so the ViewPager is not touched from the timer
	 * thread.
	 */
	class BannerTask extends TimerTask {

		@Override
		public void run() {
			if (mBannerHolder.mList.size() > 0) {
				myHandler.sendEmptyMessage(8001);
			}
		}

	}

	/**
	 * Waits 500 ms, vibrates 200 ms, waits 500 ms, vibrates 200 ms; -1 plays the pattern once.
	 */
	private void startVibrato() { // 定义震动
		long[] pattern = { 500, 200, 500, 200 }; // 停止 开启 停止 开启

		mSearchDevHolder.vibrator.vibrate(pattern, -1);
	}

	/**
	 * Shuts the pool so running workers report failure, cancels the banner timer and stops shake
	 * listening.
	 */
	public void onDestory() {
		mThreads.shutdown();
		mBannerHolder.mBannerTimer.cancel();
		if (mSearchDevHolder.shakels != null) {
			mSearchDevHolder.shakels.stop();
		}
	}

	/**
	 * Shake search stays on only while the host position is 0.
	 */
	@SuppressWarnings("deprecation")
	public void onStopShake() {
		if (mPosition != 0) {
			mSearchDevHolder.shakels.stop();
		} else {
			mSearchDevHolder.shakels.start();
		}

	}

	public void setPos(int position) {
		mPosition = position;
	}

	public int getPos() {
		return mPosition;
	}

	/**
	 * Keeps the dots in step with the banner page.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected dot and resets every other dot, so exactly one shows as selected.
			for (int i = 0; i < mBannerHolder.mImageViews.length; i++) {
				mBannerHolder.mImageViews[position]
						.setBackgroundResource(R.drawable.page_dian_1);
				if (position != i) {
					mBannerHolder.mImageViews[i]
							.setBackgroundResource(R.drawable.page_dian_2);
				}
			}
		}

	}

	/**
	 * Pull-to-refresh on the device list stops at once without reloading anything.
	 */
	private MyExpandableListView.IXListViewListener iXListViewLs = new MyExpandableListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			expandableListView.stopRefresh();
		}

		@Override
		public void onLoadMore() {

		}

	};
	
	/**
	 * Search-list refresh and load-more only stop their indicators.
	 */
	private MyListView.IXListViewListener searchIXListViewLs = new MyListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			mSearchDevHolder.mListView.stopRefresh();
			
		}

		@Override
		public void onLoadMore() {
			mSearchDevHolder.mListView.stopLoadMore();
		}

	};
}
