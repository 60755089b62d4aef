package com.mobile.ezeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.ezeye.R;

/**
 * 下拉刷新的 ListView：第 0 行是下拉头，最后是加载更多的尾
 */
public class MyListView extends ListView {

	private float mLastY = -1;
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private IXListViewListener mListViewListener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public MyListView(Context context) {
		super(context);
		initView(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText(R.string.devicelist_pull_refresh);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.devicelist_load_more);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mRefreshHeight));
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}

		});
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterView.getLayoutParams().height = enable ? mRefreshHeight : 0;
		mFooterView.setLayoutParams(mFooterView.getLayoutParams());
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText(R.string.devicelist_pull_refresh);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mFooterView.setText(R.string.devicelist_load_more);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(mHeaderView.getLayoutParams());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				mHeaderView.setText(getHeaderHeight() > mRefreshHeight ? R.string.devicelist_release_refresh
						: R.string.devicelist_pull_refresh);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing) {
				if (mEnablePullRefresh && getHeaderHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderView.setText(R.string.devicelist_refreshing);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
