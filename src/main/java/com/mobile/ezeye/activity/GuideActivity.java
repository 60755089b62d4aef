/*
 * Runs the first-launch guide: three full-screen images in a ViewPager with a row of indicator
 * dots, and a button that moves on to LoginActivity. A launch whose intent flags are not 1 shows
 * the guide only while the "guide_activity" preference is still true. Such a launch also sets the
 * preference to false, so later launches go straight to login. A launch with flags equal to 1
 * always shows the guide. The page-change listener keeps the dot row in step with the current
 * page, and onDestroy drops the views this class built.
 */
package com.mobile.ezeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.ezeye.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewGroup viewPoints;
	private Button mJumpBtn;
	private float mDensity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference defaults to true, so a fresh install shows the guide; finishing and
		// returning here leaves every view field null, which the null checks in onDestroy rely on.
		if (getIntent().getFlags() != 1 && !getSharedPreferences("my_pref", MODE_PRIVATE).getBoolean("guide_activity", true)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		init();
		initData();
	}

	private void init() {
		pageViews = new ArrayList<View>();
		ImageView image1 = new ImageView(this);
		image1.setImageResource(R.drawable.guide_img1);
		pageViews.add(image1);
		ImageView image2 = new ImageView(this);
		image2.setImageResource(R.drawable.guide_img2);
		pageViews.add(image2);
		ImageView image3 = new ImageView(this);
		image3.setImageResource(R.drawable.guide_img3);
		pageViews.add(image3);

		// One dot per page, so the dot array and pageViews always have the same length.
		imageViews = new ImageView[pageViews.size()];

		// 引导点
		viewPoints = (ViewGroup) findViewById(R.id.guide_ll);// 管理点的LinearLayout

		viewPager = (ViewPager) findViewById(R.id.vp);
		// 加载点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(GuideActivity.this);

			imageViews[i] = imageView;

			// Dot size and margins are dp values turned into pixels; e.g. at density 2.0 each dot
			// is 20 by 20 px with 6 px on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mDensity * 10.0F), (int) (mDensity * 10.0F));// 使用计算得到的值,10dp
			params.setMargins((int) (mDensity * 3.0F), 0, (int) (mDensity * 3.0F), 0);// 边距,3dp
			imageViews[i].setLayoutParams(params);

			// Page 0 is shown first, so its dot starts in the selected style.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_dian_1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_dian_3);

			}
			viewPoints.addView(imageViews[i]);
		}
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		mJumpBtn = (Button) findViewById(R.id.jumpbtn);
		mJumpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GuideActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			}
		});

	}

	private void initData() {
		Intent it = getIntent();
		int flags = it.getFlags();
		// The guide is marked as seen when it is displayed, not when the user leaves it, so a
		// guide shown once is skipped on the next normal launch even if the button was never
		// pressed.
		if (flags != 1) {
			mJumpBtn.setVisibility(View.VISIBLE);
			setGuided();
		}
	}

	private void setGuided() {
		SharedPreferences settings = getSharedPreferences("my_pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("guide_activity", false);
		editor.commit();
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected page's dot gets page_dian_1 and every other dot gets page_dian_3; e.g.
			// selecting page 2 of 3 leaves dots 0 and 1 unselected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_dian_1);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_dian_3);

				}
			}
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * The page view itself is returned as the key, which is why isViewFromObject compares by
		 * identity and destroyItem removes the same list entry.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	protected void onDestroy() {

		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		if (imageViews != null) {
			// pageViews is non-null whenever imageViews is, since init creates both.
			for (int i = 0; i < pageViews.size(); i++) {
				imageViews[i] = null;
			}
		}
		if (pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
		imageView = null;
		if (viewPoints != null) {
			viewPoints.removeAllViews();
			viewPoints = null;
		}

		System.gc();
		super.onDestroy();
	}
}
