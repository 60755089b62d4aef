package com.mobile.ezeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：第 0 行是下拉头，最后是加载更多的尾
 */
public class MyListView extends ListView {

	private PullRefresh mPullRefresh;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public MyListView(Context context) {
		super(context);
		mPullRefresh = new PullRefresh(this);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullRefresh = new PullRefresh(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullRefresh.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPullRefresh.setXListViewListener(l);
	}

	public void stopRefresh() {
		mPullRefresh.stopRefresh();
	}

	public void stopLoadMore() {
		mPullRefresh.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPullRefresh.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
