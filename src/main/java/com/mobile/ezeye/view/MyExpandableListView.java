package com.mobile.ezeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新的 ExpandableListView：第 0 行是下拉头，最后是加载更多的尾
 */
public class MyExpandableListView extends ExpandableListView {

	private PullRefresh mPullRefresh;

	public interface IXListViewListener extends MyListView.IXListViewListener {
	}

	public MyExpandableListView(Context context) {
		super(context);
		mPullRefresh = new PullRefresh(this);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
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

	public void setRefreshTime(String time) {
		mPullRefresh.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPullRefresh.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
