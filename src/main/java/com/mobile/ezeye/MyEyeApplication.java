/*
 * Application subclass that keeps one WindowManager.LayoutParams object for the whole process and
 * hands it out through getMywmParams.
 */
package com.mobile.ezeye;

import android.app.Application;
import android.view.WindowManager;

public class MyEyeApplication extends Application {

	private WindowManager.LayoutParams mywmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return mywmParams;
	}
}
