/*
 * Hosts a Baidu map screen and reports that no route is shown.
 */
package com.mobile.ezeye.activity;

import com.baidu.mapapi.MapActivity;

public class DemonstrationActivity extends MapActivity {

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
