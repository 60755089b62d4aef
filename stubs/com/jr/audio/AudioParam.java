/*
 * Stand-in for the maker's intercom audio (com.jr.audio): the audio format of voice talk.
 */
package com.jr.audio;

public class AudioParam {
	public int mFrequency;// Hz
	public int mChannel;
	public int mSampBit;
}
