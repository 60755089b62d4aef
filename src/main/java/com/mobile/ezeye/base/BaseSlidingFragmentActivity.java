/*
 * FragmentActivity that hosts its screen inside a SlidingMenu with one left menu. All
 * setContentView overloads end in the three-argument version, which places the content inside the
 * menu. The setBehindContentView overloads end in one that makes the view the menu itself.
 * mContentSet records that the menu has been attached to the window, so later calls only swap
 * content, and it forbids changing the action-bar mode afterwards. The toggle and show methods
 * delegate to the menu.
 */
package com.mobile.ezeye.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.mobile.ezeye.slidingmenu.SlidingActivityBase;
import com.mobile.ezeye.slidingmenu.SlidingMenu;

public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;
	private boolean mContentSet = false;
	private boolean mSlidingActionBarEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu exists only after this line, so subclasses must call super.onCreate before any
		// setContentView or setBehindContentView.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	//内容放在菜单的上层
	@Override
	public void setContentView(View view, LayoutParams params) {
		// In sliding action-bar mode the content is first installed normally. On the first call
		// the decor's first child, which holds the title bar, is moved into the menu and the menu
		// takes its place, so the title bar slides with the content.
		if (mSlidingActionBarEnabled) {
			super.setContentView(view, params);
			if (!mContentSet) {
				ViewGroup decor = (ViewGroup) getWindow().getDecorView();
				View decorChild = decor.getChildAt(0);
				decor.removeView(decorChild);
				mSlidingMenu.setContent(decorChild);
				decor.addView(mSlidingMenu);
			}
		} else {
			// Otherwise only the content view goes into the menu. The menu becomes the activity
			// content on the first call, and later calls just replace the menu's content.
			view.setLayoutParams(params);
			mSlidingMenu.setContent(view);
			if (!mContentSet) {
				super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		// Set after either branch, so any later call to setSlidingActionBarEnabled throws.
		mContentSet = true;
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		// The given params are applied to the view before it becomes the menu.
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	//只有左边一个菜单
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	//标题栏是否随内容一起滑动, 须在setContentView之前设置
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (mContentSet) {
			throw new IllegalStateException("setSlidingActionBarEnabled must be called before setContentView");
		}
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void defaultFinish() {
		super.finish();
	}
}
