/*
 * Help menu with five topic rows and a back button. Each topic click opens DetailActivity with the
 * topic's localized title as "text" and a tag naming the HTML page to load; e.g. the monitor row
 * sends tag "monitor". The back button closes the menu.
 */
package com.mobile.ezeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.MediaAdapter;
import com.mobile.ezeye.base.BaseActivity;
import com.mobile.ezeye.view.MyListView;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View mLayout;
	public MyListView mPicturelv;
	private MediaAdapter mPictureAdapter;
	private Button mButton;
	private RelativeLayout mDeclare;
	private RelativeLayout mMonitor;
	private RelativeLayout mFeature;
	private RelativeLayout mDevice;
	private RelativeLayout mFile;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		init();
	}

	/**
	 * The activity itself handles clicks for all six views, and onClick tells them apart by view
	 * id.
	 */
	private void init() {
		mDeclare = (RelativeLayout) findViewById(R.id.declare);
		mMonitor = (RelativeLayout) findViewById(R.id.monitor);
		mFeature = (RelativeLayout) findViewById(R.id.feature);
		mDevice = (RelativeLayout) findViewById(R.id.device);
		mFile = (RelativeLayout) findViewById(R.id.file);
		mButton = (Button) findViewById(R.id.back);
		mDeclare.setOnClickListener(this);
		mMonitor.setOnClickListener(this);
		mFeature.setOnClickListener(this);
		mDevice.setOnClickListener(this);
		mFile.setOnClickListener(this);
		mButton.setOnClickListener(this);
	}

	public void onDestory() {
	}

	@Override
	public void onClick(View v) {
		// Each tag must match a page file name in both asset help folders, because DetailActivity
		// appends .htm to it under the folder chosen by language.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.declare:
			// The shared intent field is replaced on each click, so only the most recently started
			// intent is kept.
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("text", this.getResources().getString(R.string.help_declare));
			intent.putExtra("tag", "declare");
			startActivity(intent);
			break;
		case R.id.feature:

			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("text", this.getResources().getString(R.string.help_feature));
			intent.putExtra("tag", "feature");
			startActivity(intent);
			break;
		case R.id.monitor:
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("text", this.getResources().getString(R.string.help_monitor));
			intent.putExtra("tag", "monitor");
			startActivity(intent);
			break;
		case R.id.device:
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("text", this.getResources().getString(R.string.help_device));
			intent.putExtra("tag", "device");
			startActivity(intent);
			break;
		case R.id.file:
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("text", this.getResources().getString(R.string.help_file));
			intent.putExtra("tag", "file");
			startActivity(intent);
			break;
		}
	}
}
