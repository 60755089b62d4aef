/*
 * Screen that inflates the picture_list layout when created; onCreate does nothing more, and the
 * list view and adapter fields are left unassigned.
 */
package com.mobile.ezeye.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.MediaAdapter;
import com.mobile.ezeye.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class PictureListActivity extends BaseActivity {

	private ListView mPicturelv;
	private MediaAdapter mPictureAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_list);
	}
}
