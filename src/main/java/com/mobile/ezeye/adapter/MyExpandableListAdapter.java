/*
 * Drives an expandable device list from the device list and progress-bar flags held in the shared
 * EphemeralData. Each device is a group row showing its name, its expand state and a progress bar.
 * A device with channels gets one child row holding a swipeable pager of channel buttons, eight
 * per page. Taps on the edit, delete and channel buttons and on the pager are passed on to
 * listeners the owner sets. When a device is removed, updataDeleteDevPos must run before
 * onRemoveData, so the position-keyed flags shift while the list still includes the removed
 * device.
 */
package com.mobile.ezeye.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jr.DevInfo;
import com.mobile.ezeye.R;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.view.ChildViewPager;
import com.mobile.ezeye.view.MyButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private static final String MYMSG = "MyExpandableListAdapter";
	private EphemeralData mEphemeralData = null;
	/**
	 * Shared instance, created by getInstance with the first context it receives; contexts passed
	 * in later calls are ignored.
	 */
	private static MyExpandableListAdapter instance = null;

	public MyExpandableListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		if (mContext != null) {
			mEphemeralData = EphemeralData.getInstance(mContext);
		}
		OutputDebug.OutputDebugLogD(MYMSG, "MyExpandableListAdapter init");
	}

	public static synchronized MyExpandableListAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new MyExpandableListAdapter(context);
		}
		return instance;
	}

	@Override
	public int getGroupCount() {
		return mEphemeralData.mDevInfoList == null ? 0
				: mEphemeralData.mDevInfoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A device has at most one child row, which holds all of its channels. It has none when
		// its channel list is null or empty.
		return mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList == null ? 0
				: (mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList.size() > 0 ? 1
						: 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mEphemeralData.mDevInfoList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the whole channel list, matching the single child row.
		return mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup mHolderGrop;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_list_group, null);
			mHolderGrop = new ViewHolderGroup();
			mHolderGrop.img_device = (ImageView) convertView
					.findViewById(R.id.img_device);
			mHolderGrop.txt_device = (TextView) convertView
					.findViewById(R.id.txt_device);
			mHolderGrop.wait_pb = (ProgressBar) convertView
					.findViewById(R.id.logining_pb);
			mHolderGrop.btn_delete = (MyButton) convertView
					.findViewById(R.id.btn_delete);
			mHolderGrop.btn_delete
					.setOnMyClickListener(new MyButton.OnMyClickListener() {
						@Override
						public void onMyClick(View v, int groupPosition,
								int childPosition) {
							if (null != onDeleteListener) {
								onDeleteListener.onDelete(childPosition);
							}
						}
					});
			mHolderGrop.btn_edit = (MyButton) convertView
					.findViewById(R.id.btn_edit);
			mHolderGrop.btn_edit.setVisibility(View.VISIBLE);
			mHolderGrop.btn_edit
					.setOnMyClickListener(new MyButton.OnMyClickListener() {
						@Override
						public void onMyClick(View v, int groupPosition,
								int childPosition) {
							if (null != onEditListener) {
								onEditListener.onEdit(childPosition);
							}
						}
					});
			convertView.setTag(mHolderGrop);

			// These position tags are written only when the view is first inflated.
			convertView.setTag(R.id.grouppos, groupPosition);
			convertView.setTag(R.id.childpos, -1);
		} else {
			mHolderGrop = (ViewHolderGroup) convertView.getTag();
		}
		// The header buttons get -1 and the group index, in the same argument order the channel
		// buttons use for group and channel. The second value reported on a click is therefore the
		// device index that onDelete and onEdit receive.
		mHolderGrop.btn_delete.setPosition(-1, groupPosition);
		mHolderGrop.btn_edit.setPosition(-1, groupPosition);
		if (isExpanded) {
			mHolderGrop.img_device.setImageResource(R.drawable.dev_expand);
		} else {
			mHolderGrop.img_device.setImageResource(R.drawable.dev_collapse);
		}
		// Device names are decoded from their bytes as GBK. A null or empty name falls back to the
		// serial number, and a failed decode leaves the text null.
		if (null != mEphemeralData.mDevInfoList.get(groupPosition).DevName
				&& mEphemeralData.mDevInfoList.get(groupPosition).DevName.length > 0) {
			String devname = null;
			try {
				devname = new String(mEphemeralData.mDevInfoList
						.get(groupPosition).DevName, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mHolderGrop.txt_device.setText(devname);
		} else {
			mHolderGrop.txt_device
					.setText(mEphemeralData.mDevInfoList.get(groupPosition).SerialNumber);
		}
		// The progress bar follows the per-group flag that onShowGropPBar, onAddData and
		// updataDeleteDevPos keep in EphemeralData.
		if (mEphemeralData.getShowBarData(groupPosition) == true) {
			mHolderGrop.wait_pb.setVisibility(View.VISIBLE);
		} else {
			mHolderGrop.wait_pb.setVisibility(View.GONE);
		}
		// The delete button is hidden on every bind, although its click listener is attached.
		mHolderGrop.btn_delete.setVisibility(View.GONE);
		return convertView;

	}

	/**
	 * Pages through a fixed copy of the given views. Because of the clone, later changes to the
	 * caller's list do not alter the pager.
	 */
	class GuidePageAdapter extends PagerAdapter {
		private ArrayList<View> mpageViews = new ArrayList<View>();

		public GuidePageAdapter(ArrayList<View> pageViews) {
			if (pageViews != null) {
				mpageViews = (ArrayList<View>) pageViews.clone();
			}
		}

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(mpageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mpageViews.size();
		}

		/**
		 * Returns the page view itself as the page key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mpageViews.get(position));
			return mpageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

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

		}

	}

	/**
	 * Reports the group index that getChildView stores in the pager, so a tap on a child row acts
	 * as a touch on its device.
	 */
	private ChildViewPager.OnSingleTouchListener onMySingleTLs = new ChildViewPager.OnSingleTouchListener() {
		@Override
		public void onSingleTouch(int position) {
			OutputDebug.OutputDebugLogD(MYMSG, "position:" + position);
			if (null != onGroupTouchListener) {
				onGroupTouchListener.onGroupTouch(position);
			}
		}
	};

	private class ViewHolderChild {
		ChildViewPager vp;
		ArrayList<View> pageViewsList;
		View[] pageViews;
		LinearLayout layout;
		MyButton channelbtn;
		TextView txt_channelname;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int count = mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
				.size();
		// channels are laid out 8 per page
		int rows = count % 8 == 0 ? 0 : count
				% 8;
		// rows is the number of channels on a partly filled last page, and linenum is the page
		// count. 19 channels give rows 3 and linenum 3 (pages of 8, 8 and 3); 16 channels give
		// rows 0 and linenum 2, with both pages full.
		int linenum = rows == 0 ? (count / 8)
				: (count / 8) + 1;
		ViewHolderChild mHolderChild;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_list_child_vp, null);
			mHolderChild = new ViewHolderChild();
			mHolderChild.vp = (ChildViewPager) convertView
					.findViewById(R.id.child_pager);
			mHolderChild.vp.setOnPageChangeListener(new GuidePageChangeListener());
			mHolderChild.vp.setOnSingleTouchListener(onMySingleTLs);
			mHolderChild.vp.setMove(true);
			convertView.setTag(mHolderChild);
			convertView.setTag(R.id.grouppos, groupPosition);
			convertView.setTag(R.id.childpos, childPosition);
		} else {
			mHolderChild = (ViewHolderChild) convertView.getTag();
		}
		// A tap on the pager reports its group. Set on every bind, because a recycled row may have
		// been built for another group.
		mHolderChild.vp.setPosition(groupPosition);

		// Pages are inflated afresh and a new pager adapter is set on every bind, so a recycled
		// row never shows another device's channels.
		mHolderChild.pageViewsList = new ArrayList<View>();
		mHolderChild.pageViews = new View[linenum];
		for (int i = 0; i < linenum; i++) {
			mHolderChild.pageViews[i] = mInflater.inflate(
					R.layout.device_list_child, null);
			mHolderChild.pageViewsList.add(mHolderChild.pageViews[i]);
		}
		mHolderChild.vp.setAdapter(new GuidePageAdapter(
				mHolderChild.pageViewsList));
		for (int j = 0; j < mHolderChild.pageViews.length; j++) {

			// Only the last page, and only when the count is not a multiple of eight, uses the
			// partial loop; every other page fills all eight slots.
			if (j + 1 == linenum && rows > 0) {
				for (int k = 0; k < rows; k++) {
					mHolderChild.layout = (LinearLayout) mHolderChild.pageViews[j]
							.findViewById(Config.layout_id[k]);
					mHolderChild.layout.setVisibility(View.VISIBLE);
					mHolderChild.channelbtn = (MyButton) mHolderChild.pageViews[j]
							.findViewById(Config.btn_id[k]);
					// Each button carries its group and its overall channel index j*8+k, which
					// onChanClickLs forwards. For example, slot 2 on page 1 is channel index 10.
					mHolderChild.channelbtn.setPosition(groupPosition,
							j * 8 + k);
					mHolderChild.channelbtn.setOnMyClickListener(onChanClickLs);
					mHolderChild.txt_channelname = (TextView) mHolderChild.pageViews[j]
							.findViewById(Config.tv_id[k]);
					// The label shows the device's channel number plus one.
					mHolderChild.txt_channelname.setText(mContext
							.getString(R.string.channel)
							+ (mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
									.get(j * 8 + k).ChannelNo + 1));
				}
			} else {
				for (int k = 0; k < 8; k++) {
					mHolderChild.layout = (LinearLayout) mHolderChild.pageViews[j]
							.findViewById(Config.layout_id[k]);
					mHolderChild.layout.setVisibility(View.VISIBLE);
					mHolderChild.channelbtn = (MyButton) mHolderChild.pageViews[j]
							.findViewById(Config.btn_id[k]);
					mHolderChild.channelbtn.setPosition(groupPosition,
							j * 8 + k);
					mHolderChild.channelbtn.setOnMyClickListener(onChanClickLs);
					mHolderChild.txt_channelname = (TextView) mHolderChild.pageViews[j]
							.findViewById(Config.tv_id[k]);
					mHolderChild.txt_channelname.setText(mContext
							.getString(R.string.channel)
							+ (mEphemeralData.mDevInfoList.get(groupPosition).ChnInfoList
									.get(j * 8 + k).ChannelNo + 1));
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Stores the flag keyed by group position, then refreshes so getGroupView shows or hides that
	 * group's progress bar.
	 */
	public void onShowGropPBar(int pos, int visible) {
		if (visible == View.VISIBLE) {
			mEphemeralData.inputShowBarData(pos, true);
		} else {
			mEphemeralData.inputShowBarData(pos, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only refreshes the list; the positions and the visibility argument are not used.
	 */
	public void onShowChildPBar(int Gpos, int Cpos, int visible) {
		notifyDataSetChanged();
	}

	/**
	 * The flag is registered at the current size before the add, which is the index the new device
	 * takes. Nothing happens when the list is null, and the list is not refreshed here.
	 */
	public void onAddData(DevInfo devInfo) {
		if (null != mEphemeralData.mDevInfoList) {
			mEphemeralData.inputShowBarData(mEphemeralData.mDevInfoList.size(),
					false);
			mEphemeralData.mDevInfoList.add(devInfo);
		}
	}

	/**
	 * Removes only an in-range position and does not refresh the list. The position-keyed flags
	 * are shifted by updataDeleteDevPos, which must run first.
	 */
	public void onRemoveData(int pos) {
		if (null != mEphemeralData.mDevInfoList
				&& pos < mEphemeralData.mDevInfoList.size()) {
			mEphemeralData.mDevInfoList.remove(pos);
		}
	}

	/**
	 * For a removal at deletepos, this records each later device's old-to-new index and moves its
	 * progress flag down one place, then drops the flag at the last index. With three devices and
	 * deletepos 0, the map gets 1 to 0 and 2 to 1, flags 1 and 2 move to 0 and 1, and flag 2 is
	 * removed. An out-of-range position changes nothing.
	 */
	public void updataDeleteDevPos(int deletepos) {
		if (null != mEphemeralData.mDeleteDevPosMap) {
			if (deletepos < 0
					|| deletepos >= mEphemeralData.mDevInfoList.size()) {
				return;
			}
			for (int i = deletepos; i < mEphemeralData.mDevInfoList.size() - 1; i++) {
				mEphemeralData.mDeleteDevPosMap.put(i + 1, i);
				mEphemeralData.inputShowBarData(i,
						mEphemeralData.getShowBarData(i + 1));
			}
			mEphemeralData.mShowGropPBarMap.remove(Integer.valueOf(mEphemeralData.mDevInfoList
					.size() - 1));
		}
	}

	/**
	 * Each listener field stays null until its setter is called. Every callback checks for null,
	 * so events with no listener are dropped.
	 */
	private OnGroupTouchListener onGroupTouchListener;

	public interface OnGroupTouchListener {
		void onGroupTouch(int groupPos);
	}

	public void setOnGroupTouchListener(
			OnGroupTouchListener onGroupTouchListener) {
		this.onGroupTouchListener = onGroupTouchListener;
	}

	private OnEditListener onEditListener;

	public interface OnEditListener {
		void onEdit(int groupPos);
	}

	public void setOnEditListener(OnEditListener onEditListener) {
		this.onEditListener = onEditListener;
	}

	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {
		void onDelete(int groupPos);
				
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	private OnChanClickListener onChanClickListener;

	public interface OnChanClickListener {
		void onChanClick(View v, int groupPos, int childPos);
	}

	public void setOnChanClickListener(OnChanClickListener onChanClickListener) {
		this.onChanClickListener = onChanClickListener;
	}

	/**
	 * Shared by every channel button. It forwards the group and channel index that getChildView
	 * gave the button.
	 */
	private MyButton.OnMyClickListener onChanClickLs = new MyButton.OnMyClickListener() {
		public void onMyClick(View v, int groupPosition, int childPosition) {
			if (null != onChanClickListener) {
				onChanClickListener.onChanClick(v, groupPosition, childPosition);
			}
		}
	};

	public class ViewHolderGroup
	{
	    ImageView   img_device;
	    TextView    txt_device;
	    ProgressBar wait_pb;
	    public
	    MyButton     btn_delete;
	    public
	    MyButton    btn_edit;
	}
}
