/*
 * Shows a draggable floating window over other apps. onCreate inflates the pipview layout, and
 * createView adds it to the WindowManager at the screen's top-left at a fixed 200x200 size. The
 * layout params come from the application object, so the changes made here alter that shared
 * object. A touch listener records where inside the view the finger went down, and on each move
 * and on release it places the window so that point stays under the finger. onDestroy removes the
 * window, and onBind returns null, so the service can only be started, not bound.
 */
package com.mobile.ezeye.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import com.mobile.ezeye.MyEyeApplication;
import com.mobile.ezeye.R;
import com.mobile.ezeye.view.MyWindowViews;

public class PIPService extends Service {
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View mLayout;
	private MyWindowViews mWndViews;
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private float StartX;
	private float StartY;
	private int state;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLayout = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		mWndViews = (MyWindowViews) mLayout.findViewById(R.id.mywndviews);
		createView();
	}

	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// These params are fetched from the application rather than created here, so every field
		// set below stays on that shared object.
		wmParams = ((MyEyeApplication) getApplication()).getMywmParams();
		// The flag is ORed in so any flags already set on the shared params are kept.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		/* 设置悬浮窗口长宽数据 */
		wmParams.width = 200;
		wmParams.height = 200;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(mLayout, wmParams);
		mLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				x = event.getRawX();
				// A fixed 25 pixels is taken off the raw Y before any use, so every window
				// position computed from y carries the same offset.
				y = event.getRawY() - 25;
				Log.i("currP", "currX" + x + "====currY" + y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state = MotionEvent.ACTION_DOWN;
					// 获取相对View的坐标，即以此View左上角为原点
					StartX = x;
					StartY = y;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					Log.i("startP", "startX" + mTouchStartX + "====startY" + mTouchStartY);
					break;

				case MotionEvent.ACTION_MOVE:
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					state = MotionEvent.ACTION_UP;
					updateViewPosition();
					// The offsets are cleared after release; the next ACTION_DOWN sets them again
					// before any move uses them.
					mTouchStartX = mTouchStartY = 0;
					break;
				}
				// Returning true consumes the gesture, so the listener keeps getting the MOVE and
				// UP events that follow a DOWN.
				return true;
			}
		});
	}

	/**
	 * Example: the finger goes down at view offset (30, 40) and moves to raw (300, 525), so y
	 * becomes 500 and the window moves to x=270, y=460, keeping the grabbed point under the
	 * finger.
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX); // 相对于屏幕左上角的x坐标值
		wmParams.y = (int) (y - mTouchStartY); // 相对于屏幕左上角的y坐标值
		wm.updateViewLayout(mLayout, wmParams); // 刷新显示
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Removing the view balances the addView in createView; otherwise the overlay would stay
		// on screen after the service ends.
		wm.removeView(mLayout);
		super.onDestroy();
	}
}
