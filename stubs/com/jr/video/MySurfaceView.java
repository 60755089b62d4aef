/*
 * Stand-in for the maker's video renderer com.jr.video.MySurfaceView: draws no video, only a dark
 * window with a play button, and keeps the play, record and audio state the app reads. A view set
 * up with init(context, index) shows the remote playback that NetSdk.PlayBackByName opened on
 * that index and reports its position.
 */
package com.jr.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jr.NetSdk;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MySurfaceView extends View {
	// 0 停止, 2 播放, 3 暂停
	public int mplaystatus = 0;
	private int mIndex = 0;
	// 1 空闲, 3 录像中
	private int mRecordState = 1;
	// 0 关, 1 开, 2 静音(声音在别的窗口)
	private int mAudioState = 0;
	private boolean mShowPlayBtn = false;
	private boolean mShowAdd = false;
	private Drawable mPlayDrawable = null;
	private String mRecordPath = null;
	private Handler mStateHandler = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private GestureDetector mGestureDetector;

	private MyOneCallBack mOneCallBack = null;
	private MyTwoCallBack mTwoCallBack = null;
	private MyPlayListener mPlayListener = null;
	private OnPlayStateListener mPlayStateListener = null;
	private OnPlayBackPosListener mPlayBackPosListener = null;
	private OnMyTouchListener mMyTouchListener = null;

	public MySurfaceView(Context context, int index) {
		super(context);
		mIndex = index;
		initView(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isOnPlayBtn(e)) {
					if (mPlayListener != null) {
						mPlayListener.onPlay(mIndex);
					}
				} else if (mOneCallBack != null) {
					mOneCallBack.onClick(mIndex, e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTwoCallBack != null) {
					mTwoCallBack.setOnDoubleTap(mIndex, e);
				}
				return true;
			}
		});
	}

	/**
	 * For a view from a layout: the index it shows, the one given to NetSdk.PlayBackByName.
	 */
	public void init(Context context, int index) {
		mIndex = index;
		NetSdk.getInstance().setPlayBackView(index, this);
	}

	/**
	 * A newly opened playback stream starts playing.
	 */
	public void initData() {
		mplaystatus = 2;
		postInvalidate();
	}

	public void initPlayBtn(int resId) {
		mPlayDrawable = getResources().getDrawable(resId);
	}

	public void initRecord(String path) {
		mRecordPath = path;
	}

	public void SetPlayStateHandler(Handler handler) {
		mStateHandler = handler;
	}

	public void setShowPlayBtn(boolean bShow) {
		mShowPlayBtn = bShow;
		postInvalidate();
	}

	public void setShowAdd(boolean bShow) {
		mShowAdd = bShow;
		postInvalidate();
	}

	public void DrawPlay() {
		postInvalidate();
	}

	public void onPlay() {
		mplaystatus = 2;
		reportPlayState(2);
		postInvalidate();
	}

	public void onPause() {
		if (mplaystatus == 2) {
			mplaystatus = 3;
			reportPlayState(3);
			postInvalidate();
		}
	}

	public void onStop() {
		mplaystatus = 0;
		postInvalidate();
	}

	public void onDestroy() {
		mplaystatus = 0;
		mRecordState = 1;
		mAudioState = 0;
		postInvalidate();
	}

	/**
	 * Creates a new .avi file in the folder given to initRecord; null when it cannot be made.
	 */
	public File onStartRecord() {
		File dir = new File(mRecordPath);
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + (mIndex + 1) + ".avi");
		try {
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		mRecordState = 3;
		postInvalidate();
		return file;
	}

	public void onStopRecord() {
		mRecordState = 1;
		postInvalidate();
	}

	public int getRecordState() {
		return mRecordState;
	}

	public void setAudioCtrl(int state) {
		mAudioState = state;
		postInvalidate();
	}

	public int getAudioState() {
		return mAudioState;
	}

	/**
	 * 2: the playback has been sent to its end, so the view has played it all and stops.
	 */
	public void setPlayBackDownLoadState(int state) {
		if (state == 2 && mplaystatus != 0) {
			mplaystatus = 0;
			reportPlayState(0);
			postInvalidate();
		}
	}

	/**
	 * Called by NetSdk with the playback position (seconds of the day).
	 */
	public void inputPlayBackPos(int pos) {
		if (mPlayBackPosListener != null) {
			mPlayBackPosListener.onPlayBackPos(pos);
		}
	}

	private void reportPlayState(final int state) {
		if (mPlayStateListener == null) {
			return;
		}
		if (mStateHandler != null) {
			mStateHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayStateListener.onPlayState(mIndex, state);
				}
			});
		} else {
			mPlayStateListener.onPlayState(mIndex, state);
		}
	}

	private float getBtnRadius() {
		return Math.min(getWidth(), getHeight()) / 6f;
	}

	private boolean isOnPlayBtn(MotionEvent e) {
		if (!mShowPlayBtn || mplaystatus == 2) {
			return false;
		}
		float dx = e.getX() - getWidth() / 2f;
		float dy = e.getY() - getHeight() / 2f;
		float r = getBtnRadius() * 2;
		return dx * dx + dy * dy <= r * r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMyTouchListener != null) {
			mMyTouchListener.onMyTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float cx = w / 2f;
		float cy = h / 2f;
		float r = getBtnRadius();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mplaystatus == 0 ? 0xFF101010 : 0xFF1C2A38);
		canvas.drawRect(2, 2, w - 2, h - 2, mPaint);
		if (mplaystatus != 0) {
			mPaint.setColor(0xFFB0C4D8);
			mPaint.setTextSize(Math.max(12, h / 12));
			canvas.drawText("CH" + (mIndex + 1) + (mplaystatus == 3 ? " ||" : ""), 8, 8 + mPaint.getTextSize(), mPaint);
		}
		if (mShowPlayBtn && mplaystatus != 2) {
			if (mPlayDrawable != null) {
				mPlayDrawable.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
				mPlayDrawable.draw(canvas);
			}
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			canvas.drawCircle(cx, cy, r, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPath.reset();
			mPath.moveTo(cx - r / 3, cy - r / 2);
			mPath.lineTo(cx - r / 3, cy + r / 2);
			mPath.lineTo(cx + r / 2, cy);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		} else if (mShowAdd && mplaystatus == 0) {
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawRect(cx - r, cy - r / 6, cx + r, cy + r / 6, mPaint);
			canvas.drawRect(cx - r / 6, cy - r, cx + r / 6, cy + r, mPaint);
		}
		if (mRecordState == 3) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFE02020);
			canvas.drawCircle(w - 14, 14, 6, mPaint);
		}
		if (mAudioState == 1) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFF30C040);
			canvas.drawRect(w - 30, 8, w - 24, 20, mPaint);
		}
	}

	public void setOneCallBack(MyOneCallBack callBack) {
		mOneCallBack = callBack;
	}

	public void setMyTwoCallBack(MyTwoCallBack callBack) {
		mTwoCallBack = callBack;
	}

	public void setMyPlayListener(MyPlayListener listener) {
		mPlayListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mPlayStateListener = listener;
	}

	public void setOnPlayBackPosListener(OnPlayBackPosListener listener) {
		mPlayBackPosListener = listener;
	}

	public void setOnMyTouchListener(OnMyTouchListener listener) {
		mMyTouchListener = listener;
	}

	public static interface MyOneCallBack {
		public void onClick(int position, MotionEvent e);
	}

	public static interface MyTwoCallBack {
		public void setOnDoubleTap(int wndNo, MotionEvent e);
	}

	public static interface MyAddListener {
		public void onAdd(int wndNo);
	}

	public static interface MyPlayListener {
		public void onPlay(int wndno);
	}

	public static interface OnPlayStateListener {
		public void onPlayState(int pos, int playstate);
	}

	public static interface OnPlayBackPosListener {
		public void onPlayBackPos(int pos);
	}

	public static interface OnMyTouchListener {
		public void onMyTouchEvent(MotionEvent event);
	}
}
