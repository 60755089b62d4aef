/*
 * Shows up to 64 video surfaces as a swipeable pager of square grids, where each page is a
 * TableLayout of TableRows holding MySurfaceView instances. The two-argument constructor builds
 * all views, rows and tables once and wires their tap, double-tap, play and play-state callbacks
 * into this class, which passes them on to the listeners given through the public setters.
 * onChangeWnds detaches everything, rebuilds pages for a channel count and windows-per-page count,
 * tells NetSdk through LoseData which channels are on screen, and hands the page tables to
 * GuidePageAdapter via setViewPageCount. A double tap swaps between one full-screen window and the
 * grid, with isFullWnd and mwnds holding what is needed to return.
 */
package com.mobile.ezeye.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jr.NetSdk;
import com.jr.video.MySurfaceView;
import com.mobile.ezeye.R;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.utils.MyPath;
import com.mobile.ezeye.utils.OutputDebug;

import java.util.ArrayList;

/**
 * 
 *Class Note: 主界面区域(可切换多界面)
 *
 */
public class MyWindowViews extends ChildViewPager{


    /**
     * True while a single double-tapped window fills the pager.
     */
    public boolean bFullWnd;
    /**
     * One table per possible page; only the first pageCount passed to setViewPageCount are shown.
     */
    private TableLayout[] tls = new TableLayout[64];
    public MySurfaceView[] views = new MySurfaceView[64];
    /**
     * Rows are indexed page*mRows+row, so page i owns rows i*mRows up to i*mRows+mRows-1.
     */
    private TableRow []trs = new TableRow[64];


    /**
     * Rows and columns per page, the integer square root of the windows-per-page count.
     */
    private int mRows = 1;
    /**
     * Windows per page captured on entering full-screen so the grid can be rebuilt on the second
     * double tap.
     */
    private int mwnds = 64;
    private NetSdk mNetSdk = null;
    
    private EphemeralData mEphemeralData = null;
    private int mSocketStyle = 0;
    private MyOneCallBack mOneCallBack = null;
    private MyAddListener myAddListener = null;
    
    private MyPlayListener myPlayListener = null; 
    private MyPath mPath = new MyPath();
    /**
     * Window given focus after a grid rebuild, only if its index is below the windows-per-page
     * count.
     */
    private int mCurWndSel = 0;
    /**
     * Current pager page, kept up to date by GuidePageChangeListener.
     */
    public int mPagePos = 0;
    /**
     * Channel count from the last accepted onChangeWnds call, reused by the double-tap handler.
     */
    private int mChns = 0;
    private Handler mHandler = null;
    private OnPlayStateListener mOnPlayStateLs;

    //surfaceview单击回调函数
    public MySurfaceView.MyOneCallBack oneCallBack = new MySurfaceView.MyOneCallBack() {
		@Override
		public void onClick(int position, MotionEvent e) {
			if(!isFullWnd[mPagePos]){
				// mOneCallBack is called without a null check, so setOneCallBack must run before
				// the first tap.
				mOneCallBack.onClick(position, e);
			}
		}
	};
    
	//surfaceview双击回调函数
    public MySurfaceView.MyTwoCallBack onTwomycb = new MySurfaceView.MyTwoCallBack() {
		@Override
		public void setOnDoubleTap(int wndNo, MotionEvent e) {
	    	if(!isFullWnd[wndNo]){
	    		bFullWnd = true;
	    		// Child count of a page table is its row count, so a page with 3 rows gives 9
	    		// windows.
	    		mwnds = (int) Math.pow(tls[mPagePos].getChildCount(), 2);
	    		onChangeWnds(mChns, 1, wndNo, true);
	    		isFullWnd[wndNo] = true;
	    	}else{
	    		// Page that held the window, e.g. window 10 on a 9-window grid is on page 1.
	    		int pages = (wndNo/mwnds);
	    		onChangeWnds(mChns, mwnds, 0, false);  
	    		setCurPageItem(pages);
	    		views[wndNo].requestFocus();
	    		bFullWnd = false;
	    		isFullWnd[wndNo] = false;
	    	}
		}
	};

	/**
	 * Full-screen flag per window, indexed by window number.
	 */
	private boolean[] isFullWnd;
	private TableLayout.LayoutParams tl;

	private ArrayList<View> mPageViewsList;
	private GuidePageAdapter mAdapter;
	
	private NetSdk.OnDevStatusListener myOnDevStatusLS = new NetSdk.OnDevStatusListener() {
		
		@Override
		public void onDevStatus(int status) {
		}
	};
	private MySurfaceView.OnPlayStateListener onPlayStateLs = new MySurfaceView.OnPlayStateListener() {
		@Override
		public void onPlayState(int pos, int playstate) {
			if (mOnPlayStateLs != null) {
				mOnPlayStateLs.onPlayState(pos, playstate);
			}
		}
	};
	
    private MySurfaceView.MyAddListener myAdd = new MySurfaceView.MyAddListener() {
		
		@Override
		public void onAdd(int wndNo) {
			OutputDebug.OutputDebugLogD("View", "arg0:"+wndNo);
			if (myAddListener != null) {
				myAddListener.onAdd(wndNo);
			}
		}

		
	};
    private MySurfaceView.MyPlayListener onPlayLs = new MySurfaceView.MyPlayListener() {
		
		@Override
		public void onPlay(int wndno) {
			if (myPlayListener != null) {
				myPlayListener.onPlay(wndno);
			}
		}
	};
	
    /**
     * Passes every message to the base Handler only.
     */
    protected Handler MyHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    	}

	};
    
	public MyWindowViews(Context context) {
		super(context);
	}
    
	public MyWindowViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new GuidePageChangeListener());
		setMove(true);
       	setBackgroundColor(Color.BLACK);
       	isFullWnd = new boolean[64];
		// Weight 1 on every row and cell makes them share the page space equally.
		tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT,1);
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.FILL_PARENT,1);

		llp.setMargins(0, 0, 0, 0);
    	//设置tablelayout的内容
		for (int i = 0; i < 64; i ++) {
			tls[i] = new TableLayout(getContext());
			tls[i].setWeightSum(mRows);

			trs[i] = new TableRow(getContext());
			trs[i].setPadding(0, 0, 0, 0);
			trs[i].setWeightSum(mRows);
			
			views[i] = new MySurfaceView(getContext(), i);
        	views[i].setId(i);
        	views[i].setLayoutParams(llp);
        	views[i].setFocusable(true);
        	views[i].setFocusableInTouchMode(true);
        	views[i].setBackgroundResource(R.drawable.wndsel); 
        	views[i].setMyTwoCallBack(onTwomycb); 
        	views[i].setShowAdd(false);
        	views[i].initPlayBtn(R.drawable.play_normal);
        	views[i].setOneCallBack(oneCallBack);
        	views[i].setMyPlayListener(onPlayLs);
        	views[i].initRecord(mPath.PATH_VIDEO);
        	views[i].setOnPlayStateListener(onPlayStateLs);
        	
        	//添加surfaceview到tablelayout里去
        	trs[i].addView(views[i]);
    		trs[i].setLayoutParams(tl);
    		tls[i].addView(trs[i]);
    		
        	isFullWnd[i] = false;
        }

        // The adapter works on a clone of this list, so later changes reach it only through
        // setData.
        mPageViewsList = new ArrayList<View>();
        mAdapter = new GuidePageAdapter(mPageViewsList);
    	setAdapter(mAdapter);
    	mEphemeralData = EphemeralData.getInstance(context);
    	mNetSdk = NetSdk.getInstance();
    	mNetSdk.setOnDevStatus(myOnDevStatusLS);
	}
	
	public void setViewPageCount(int pageCount){

		synchronized(mPageViewsList){
			mPageViewsList.clear();
			for(int i = 0; i < pageCount ; i++ ){
				// Page counts above 64 are capped, since only 64 tables exist.
				if(i < 64){
					mPageViewsList.add(tls[i]);
				}
			}
			mAdapter.setData(mPageViewsList);
		}
		requestLayout();
		invalidate();
	}
	/**
	 *<p>Description: onChangeWnds(修改画面分割，按照画面分割的情况去显示那几个窗口)
	 * @param chnnum(通道数)
	 * @param wndnum(窗口数)
	 * @param wndno(当前选中的窗口)
	 * @param bfull(单个视频全屏显示)
	 */
    public void onChangeWnds(int chnnum, int wndnum, int wndno, boolean bfull) {
    	OutputDebug.OutputDebugLogD("View", "wndno:"+wndno);
    	// Zero or negative counts leave the current layout and mChns unchanged.
    	if ((chnnum <= 0) ||(wndnum <= 0)) {
    		return;
    	}
    	
    	mChns = chnnum;
    	
    	// Every view is detached from its row and every row from its table first, because an
    	// Android view can have only one parent and adding it again would throw.
    	for(int i = 0; i < 64 ; i++ ){
    		//释放解码数据
    		mNetSdk.LoseData(i,true);
    		trs[i].removeAllViews();
    		tls[i].removeAllViews();
    	}
    	// Full-screen puts the chosen view alone in row 0 of table 0 and makes it a one-page
    	// pager.
    	if(bfull){
    		trs[0].addView(views[wndno]);
			trs[0].setWeightSum(1);
	    	tls[0].addView(trs[0]);
	    	tls[0].setWeightSum(1);
	    	setViewPageCount(1);
	    	setCurPageItem(0);
	    	//通知解码线程那一路开始解码
	    	mNetSdk.LoseData(wndno,false);
    		return;
    	}
    	
    	// Ceiling division: 16 channels at 4 per page give 4 pages, 10 channels at 9 give 2.
    	int pages = ((chnnum-1)/wndnum) + 1;
    	// A non-square count is truncated, e.g. 6 gives 2 rows of 2.
    	mRows = (int) Math.sqrt(wndnum);
    	
    	for(int i=0;i<pages;i++){

			for (int j = 0; j < mRows; j ++) {
				
	        	for (int k = 0; k < mRows; k ++) {
	        		// The last page may have slots past view 63 (64 channels at 9 windows give 72
	        		// slots); those stay empty.
	        		if (j*mRows + wndnum*i + k >= views.length) {
	        			break;
	        		}
	    			// Example with 4 per page: page 1, row 1 uses trs[3] and views 6 and 7, each
	    			// switched on in LoseData.
	    			trs[i*mRows+j].addView(views[j*mRows + wndnum*i + k]);
	    			//通知解码线程那一路开始解码
	    	    	mNetSdk.LoseData(j*mRows + wndnum*i + k,false);
				}
	    		trs[i*mRows+j].setWeightSum(mRows);
		    	tls[i].addView(trs[i*mRows+j]);
	    	}
	    	
	    	tls[i].setWeightSum(mRows);
	        
    	}
    	
    	// Focus is asked only after the pages are handed to the adapter.
    	setViewPageCount(pages);
    	if (mCurWndSel < wndnum) {
    		views[mCurWndSel].requestFocus();
    	}
    	
    	

    }
    
    public void setCurWndSel(int sel) {
    	mCurWndSel = sel;
    }
    
    public interface MyAddListener {
    	public void onAdd(int wndNo);
    }
    
    public static interface MyOneCallBack{
    	
    	public void onClick(int position, MotionEvent e);
    	
    }
    
    public static interface MyPlayListener{
    	public void onPlay(int wndno);
    }
    
    public static interface OnPlayStateListener {
    	public void onPlayState(int pos, int playstate);
    }
    
    /**
     * Only page selection is used, to record the current page in mPagePos.
     */
    class GuidePageChangeListener implements OnPageChangeListener{

    	public void onPageScrollStateChanged(int state) {
    	}

    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	}

    	public void onPageSelected(int position) {
    		OutputDebug.OutputDebugLogD("View", "pos:"+position);
    		mPagePos = position;
    	}

	}

    /**
     * Serves the page tables from its own copy of the list, one view per page.
     */
    class GuidePageAdapter extends PagerAdapter {
    	private ArrayList<View> mpageViews = new ArrayList<View>();

    	/**
    	 * 
    	 * Description Note: 构造函数，传入页面集合控件
    	 * 
    	 * @param pageViews
    	 */
    	public GuidePageAdapter(ArrayList<View> pageViews) {
    		if (pageViews != null) {
    			// A null list leaves the adapter with an empty page list.
    			mpageViews = (ArrayList<View>) pageViews.clone();
    		}
    	}

    	/**
    	 * 
    	 * Description Note: 重新加载集合ArrayList
    	 * 
    	 * @param pageViews
    	 */
    	public void setData(ArrayList<View> pageViews) {
    		mpageViews.clear();
    		if (pageViews != null) {
    			mpageViews = (ArrayList<View>) pageViews.clone();
    		}
    		// Tells the pager the page count may have changed so it re-reads getCount.
    		notifyDataSetChanged();
    	}

    	@Override
    	public void destroyItem(View container, int position, Object object) {
    		((ViewPager) container).removeView((View) object);

    	}

    	@Override
    	public void finishUpdate(View container) {
    	}

    	@Override
    	public int getCount() {
    		return mpageViews.size();
    	}

    	@Override
    	public Object instantiateItem(View container, int position) {
    		((ViewPager) container).addView(mpageViews.get(position));
    		return mpageViews.get(position);
    	}

    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}

    	public void startUpdate(View container) {
    	}

    	@Override
    	public void restoreState(Parcelable state, ClassLoader loader) {
    	}

    	@Override
    	public Parcelable saveState() {
    		return null;
    	}

    	@Override
    	public int getItemPosition(Object object) {
    		// The base returns POSITION_UNCHANGED, so pages already created stay in place after
    		// notifyDataSetChanged.
    		return super.getItemPosition(object);
    	}
    }

    public void setCurPageItem(int Item) {
    	// Indexes past the current page count are ignored.
    	if(Item < mPageViewsList.size()){
    		setCurrentItem(Item);
    	}
    }
    
    public final void setOneCallBack(MyOneCallBack oneCallBack)
    {
         mOneCallBack = oneCallBack;
    }
    public final void setMyAddListener(MyAddListener addls)
    {
    	myAddListener = addls;
    }
    public final void setMyPlayListener(MyPlayListener playls)
    {
    	myPlayListener = playls;
    }
    public final void setOnPlayStateListener(OnPlayStateListener lis) {
    	mOnPlayStateLs = lis;
    }
    public void onDestroy() {
    	// Views with a nonzero play status are stopped and their play button hidden before every
    	// view is destroyed.
    	for(int i = 0; i < 64 ; i++ ){
    		if (views[i].mplaystatus != 0) {
    			views[i].onStop();
    			views[i].setShowPlayBtn(false);
    		}
    		views[i].onDestroy();
    	}
    }
}
