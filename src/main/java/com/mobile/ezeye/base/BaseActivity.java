/*
 * Activity base that adds defaultFinish, which calls Activity.finish directly and so skips any
 * subclass override of finish.
 */
package com.mobile.ezeye.base;

import android.app.Activity;

public class BaseActivity extends Activity {

	public void defaultFinish() {
		super.finish();
	}
}
