/*
 * Stand-in for the maker's intercom audio (com.jr.audio.VoiceIntercom): records nothing, only
 * keeps the prepared/started state and the voice handle it sends to.
 */
package com.jr.audio;

import android.content.Context;
import android.os.Handler;

public class VoiceIntercom {
	private AudioParam mParam;
	private int mBufferSize;
	private long mHandle;

	public VoiceIntercom(Handler handler, AudioParam param, Context context) {
		mParam = param;
	}

	/**
	 * Sizes a 20 ms buffer for the audio format; false when the format is unusable.
	 */
	public boolean prepare() {
		mBufferSize = mParam.mFrequency * mParam.mChannel * mParam.mSampBit / 50;
		return mBufferSize > 0;
	}

	public void start(long handle) {
		if (mBufferSize > 0) {
			mHandle = handle;
		}
	}

	public void stop() {
		mHandle = 0;
	}

	public void release() {
		mHandle = 0;
		mBufferSize = 0;
	}

	public boolean isStarted() {
		return mHandle > 0;
	}
}
