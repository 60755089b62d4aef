package com.mobile.ezeye.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.ezeye.R;

/**
 * 下拉刷新：列表第 0 行是下拉头，最后是加载更多的尾；MyListView 和 MyExpandableListView 共用
 */
class PullRefresh {

	private float mLastY = -1;
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private MyListView.IXListViewListener mListViewListener;
	private ListView mList;
	private String mRefreshTime = null;

	PullRefresh(ListView list) {
		mList = list;
		initView(list.getContext());
	}

	private void initView(Context context) {
		mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = newRow(context);
		setHeaderText(R.string.devicelist_pull_refresh);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		mList.addHeaderView(mHeaderView, null, false);

		mFooterView = newRow(context);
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
		mList.addFooterView(mFooterView, null, false);
	}

	// A list measures a row of height 0 as wrap-content: these rows keep the height they are given.
	private static TextView newRow(Context context) {
		TextView row = new TextView(context) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						getLayoutParams().height, MeasureSpec.EXACTLY));
			}

		};
		row.setGravity(Gravity.CENTER);
		return row;
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mFooterView.getLayoutParams().height = enable ? mRefreshHeight : 0;
		mFooterView.setLayoutParams(mFooterView.getLayoutParams());
	}

	void setXListViewListener(MyListView.IXListViewListener l) {
		mListViewListener = l;
	}

	void stopRefresh() {
		mPullRefreshing = false;
		setHeaderText(R.string.devicelist_pull_refresh);
		setHeaderHeight(0);
	}

	void stopLoadMore() {
		mFooterView.setText(R.string.devicelist_load_more);
	}

	void setRefreshTime(String time) {
		mRefreshTime = time;
		setHeaderText(mPullRefreshing ? R.string.devicelist_refreshing
				: R.string.devicelist_pull_refresh);
	}

	// 下拉头显示提示和上次刷新时间
	private void setHeaderText(int resId) {
		if (mRefreshTime == null) {
			mHeaderView.setText(resId);
		} else {
			mHeaderView.setText(mList.getContext().getString(resId) + "\n"
					+ mRefreshTime);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(mHeaderView.getLayoutParams());
	}

	void onTouchEvent(MotionEvent ev) {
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
					&& mList.getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				setHeaderText(getHeaderHeight() > mRefreshHeight ? R.string.devicelist_release_refresh
						: R.string.devicelist_pull_refresh);
				mList.setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing) {
				if (mEnablePullRefresh && getHeaderHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					setHeaderText(R.string.devicelist_refreshing);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
	}
}
