/*
 * Bound service that loads one alarm sound into a SoundPool and plays it on request. onCreate
 * starts the load, and onLoadComplete stores the sample id and posts a message so the handler sets
 * the ready flag. Until that flag is set, or after the pool is released, onplay does nothing.
 * Clients reach the instance through the Localbinder that onBind returns, and destory releases the
 * pool.
 */
package com.mobile.ezeye.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mobile.ezeye.R;
import com.mobile.ezeye.utils.OutputDebug;

public class MusicService extends Service implements OnLoadCompleteListener {
	SoundPool m_MusicMP;
	private MyHandler mHandler = null;
	private final static int SOUND_LOAD_OK = 1;
	private int mSoundid;
	private boolean mBinit = false;
	Localbinder mbinder = new Localbinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mbinder;
	}

	@Override
	public void onCreate() {
		mHandler = new MyHandler();
		// A maxStreams of 1 lets only one sound play at a time.
		m_MusicMP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous; the sample can be played only after onLoadComplete fires.
		m_MusicMP.load(this, R.raw.alarmsound, 1);
		m_MusicMP.setOnLoadCompleteListener(this);
		super.onCreate();
		OutputDebug.OutputDebugLogD("MusicService", this.toString());
	}

	public class Localbinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	public void destory() {
		if (m_MusicMP != null) {
			m_MusicMP.release();
		}
		// Clearing the reference makes onplay skip the released pool.
		m_MusicMP = null;
	}

	public void onplay() {
		if ((m_MusicMP != null) && (mBinit)) {
			// Plays at 0.8 volume on both channels with priority 16, loop 0 (play once) and normal
			// rate 1.0.
			m_MusicMP.play(mSoundid, 0.8f, 0.8f, 16, 0, 1.0f);
		}
	}

	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		String BROADCAST = "xm.alarmsound";

		@Override
		public void onCompletion(MediaPlayer mp) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST);
			intent.putExtra("key", "stop");
			sendBroadcast(intent);
		}
	};

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOUND_LOAD_OK:
				mBinit = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// The sample id is stored before the message is sent, so it is already set when the
		// handler marks the pool ready.
		Message msg = mHandler.obtainMessage(SOUND_LOAD_OK);
		mSoundid = sampleId;
		mHandler.sendMessage(msg);
	}
}
