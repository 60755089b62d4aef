/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MapActivity: a plain Activity, no map.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
