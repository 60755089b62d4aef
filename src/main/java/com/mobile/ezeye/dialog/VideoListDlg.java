/*
 * Shows the .avi recordings of the video folder in a pull-to-refresh list, with an edit popup at
 * the bottom of the screen. Construction runs init, which creates the folder if it is missing,
 * lists its files, gives each one a placeholder thumbnail, and then hands the path list and
 * thumbnail map to MediaAdapter. A tap opens a file in an external viewer. A long press or the
 * edit button shows the popup, whose buttons drive the adapter's select-all and delete. New
 * recordings arrive through FileUpdate's video listener and are added to both collections.
 */
package com.mobile.ezeye.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mobile.ezeye.R;
import com.mobile.ezeye.adapter.MediaAdapter;
import com.mobile.ezeye.other.FileUpdate;
import com.mobile.ezeye.utils.MyPath;
import com.mobile.ezeye.view.MyListView;
import com.mobile.ezeye.view.MyListView.IXListViewListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class VideoListDlg implements View.OnClickListener{
	private Context mContext = null;
	private View mLayout = null;
	private LayoutInflater mInflater = null;
	/**
	 * Static, so one list is shared by every instance; buildThum replaces it, and the adapter gets
	 * whichever list is current when init creates it.
	 */
	private static ArrayList<String> mPaths = new ArrayList<String>();
	private File pFile;
	private Iterator<String> it =null;
	/**
	 * Keyed by absolute path; a TreeMap keeps the keys in sorted order, matching the sorted list
	 * from imagePath.
	 */
	private Map<String, Bitmap> mMaps = null ;
	private int size ;
	private MyPath mPath;
	private PopupWindow mPopup = null;
	private EditViewHolder mEditViewHolder = null;
	private FileUpdate mFileUpdate = null;
	public MyListView mVideolv;
	private MediaAdapter mPictureAdapter;
	
	public VideoListDlg(Context context,View view){
		mContext = context;
		mLayout = view;
		mInflater = LayoutInflater.from(context);
		init();
	}

	
	
	/**
	 * Order matters: the folder scan must finish before the adapter is created, because the
	 * adapter is handed mPaths and mMaps as they stand at that moment.
	 */
	private void init() {
		mPath = new MyPath();
		pFile = new File(mPath.PATH_VIDEO);
		mFileUpdate = FileUpdate.getInstance();
		mFileUpdate.setOnVideoUpdateListener(onVideoUpdateLs);
		mMaps = new TreeMap<String, Bitmap>();
		
		try {
			// Creating the folder first lets the existence check below succeed when it was
			// missing; if the scan is skipped, mMaps stays the empty TreeMap made above.
			if (pFile != null && !pFile.exists()) {
				makeRootDirectory(pFile.getPath());
			}
		
			if (pFile != null && pFile.exists()) 
				mMaps = buildThum();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		size = mMaps.size();
		it = mMaps.keySet().iterator(); 
		
		mVideolv = (MyListView) mLayout.findViewById(R.id.videolv);
		mVideolv.setOnItemClickListener(onItemCl);
		mVideolv.setOnItemLongClickListener(onItemLongCl);
		// Only pull-to-refresh is enabled, and its listener ends the refresh at once without
		// rescanning.
		mVideolv.setPullLoadEnable(false);
		mVideolv.setPullRefreshEnable(true);
		mVideolv.setXListViewListener(iXListViewLs);
		mPictureAdapter = new MediaAdapter(mContext,mPaths,mMaps);
		mVideolv.setAdapter(mPictureAdapter);
		
		View view = mInflater.inflate(R.layout.records_menu, null);
		// The popup is full width and content height; onShowDial anchors it to the bottom of the
		// list.
		mPopup = new PopupWindow( view,LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT);
		mPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopup.setOnDismissListener(onMyDismissLs);
		mEditViewHolder = new EditViewHolder();
		mEditViewHolder.cancelbtn = (Button) view.findViewById(R.id.cancelbtn);
		mEditViewHolder.deletebtn = (Button) view.findViewById(R.id.deletebtn);
		mEditViewHolder.selectallbtn = (Button) view.findViewById(R.id.selectallbtn);
		
		mEditViewHolder.cancelbtn.setOnClickListener(this);
		mEditViewHolder.deletebtn.setOnClickListener(this);
		mEditViewHolder.selectallbtn.setOnClickListener(this);
		
		mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
		mEditViewHolder.editbtn.setOnClickListener(this);
		
	}

	
	/**
	 * Creates each level of the path in turn by joining the '/'-split segments cumulatively. For
	 * "a/b/c" it checks "a", then "a/b", then "a/b/c", and calls mkdir on any that does not exist.
	 * mkdir results are not checked.
	 */
	public static void makeRootDirectory(String filePath) {
		
		String newPath = null;
		String[] path = filePath.split("/");
		
		for (int i = 0; i < path.length; i++) {
			
			if (newPath == null) {
				
				newPath = path[i];
				
			} else {
				
				newPath = newPath + "/" + path[i];
				
				}

				File file = new File(newPath);
				
				if (!file.exists())
					file.mkdir();
				
			}
	}
	
	 /**
	  * Returns the absolute paths of direct children whose path ends in ".avi", sorted lexically;
	  * subfolders are not searched.
	  */
	 private static ArrayList<String> imagePath(File file) {
			ArrayList<String> list = new ArrayList<String>();
			File[] files = file.listFiles();
			
			for (File f : files) {
				if (f.getAbsolutePath().endsWith(".avi")) {
					list.add(f.getAbsolutePath());
				}
			}
			Collections.sort(list);
			return list;
		}
	 
	//获得缩略图
	private Map<String, Bitmap> buildThum() throws FileNotFoundException{
		 // Each listed file gets the video_bg drawable scaled to 100x80 as its thumbnail, decoded
		 // again for every entry, so no video frames are read.
		 Map<String, Bitmap> maps = new TreeMap<String, Bitmap>(); 
			 
	        Bitmap newBit = null ;
	        Options newOpts = null;
	        if(pFile != null && pFile.exists()){
	        	// Reassigns the static list, which also changes what init later passes to the
	        	// adapter.
	        	mPaths = imagePath(pFile);
	      
			if ( !mPaths.isEmpty()) {
				for (int i = 0; i < mPaths.size(); i++) {
					 newOpts = new Options();
				      newOpts.inJustDecodeBounds = false;
				      newBit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_bg)
		            			, 100, 80, true);
				      maps.put(mPaths.get(i), newBit);
				}
			 
					}
	        }
			 
		return maps;
		}

	/**
	 * 显示Dialog
	 */
	public void onShowDial(){
		
		if(null != mPopup && !mPopup.isShowing()){
			mPopup.showAtLocation(mVideolv, Gravity.BOTTOM, 0, 0);
			
		}
	}
	
	
	/**
	 * 隐藏Dialog
	 */
	public void onHideDial(){
		
		if(null != mPopup && mPopup.isShowing()){
			mPopup.dismiss();
		}
	}
	
	/**
	 * 销毁Dialog
	 */
	public void onDestory(){
		if(mPopup.isShowing()){
			mPopup.dismiss();
		}
	}

	/**
	 *布局的Button
	 */
	private class EditViewHolder
	{
		Button editbtn;
		Button cancelbtn;
		Button deletebtn;
		Button selectallbtn;
	}
	
	
	/**
	 * item的单击事件
	 */
	private OnItemClickListener onItemCl = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position>0){
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);  
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Uri data = Uri.fromFile(new File(mPaths.get(position-1)));  
				
				intent.setDataAndType(data, "video/*");  
				mContext.startActivity(intent);
			}
		}
	};
	
	
	/**
	 *item的长按事件 
	 */
	private OnItemLongClickListener onItemLongCl = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// A long press on any row enters the same edit mode as the edit button: delete markers
			// become visible and the popup opens.
			mPictureAdapter.onShowDelete(View.VISIBLE);
			onShowDial();
			return true;
		}
	};
	
	/**
	 * 录像的更新
	 */
	private FileUpdate.OnVideoUpdateListener onVideoUpdateLs = new FileUpdate.OnVideoUpdateListener() {
		
		@Override
		public void onVideoUpdate(int type, String path) {
			// Only type 1 is handled. The path is appended to the end of mPaths while mMaps places
			// it by sort order, and it gets the same placeholder thumbnail as in buildThum.
			if(1 == type){
				 if(mPaths != null ){
		  				mPaths.add(path);
		  				Options newOpts = new Options();
		  			    newOpts.inJustDecodeBounds = false;
				         Bitmap newBit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_bg)
				        			, 100, 80, true);
		  				mMaps.put(path, newBit);
	  				}
				mPictureAdapter.notifyDataSetChanged();
	  		
			}
		}
	};
	
	/**
	 * Dialog的消失监听
	 */
	private OnDismissListener onMyDismissLs = new OnDismissListener() {
		
		@Override
		public void onDismiss() {
			// Runs on every dismissal, including cancel and onHideDial, so the delete markers and
			// the edit button image are reset in one place.
			mPictureAdapter.onShowDelete(View.INVISIBLE);
			mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
		}
	};
	
	/**
	 * 刷新监听
	 */
	private IXListViewListener iXListViewLs = new IXListViewListener() {
		
		@Override
		public void onRefresh() {
			mVideolv.stopRefresh();
			
		}
		
		@Override
		public void onLoadMore() {
			mVideolv.stopLoadMore();
			
		}
	};
	
	/*		
	 * 事件响应
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_btn:
			// Toggles edit mode based on whether the popup is showing. Opening shows the delete
			// markers and switches the button image. Closing sets the markers to GONE, then the
			// dismiss listener sets them to INVISIBLE and restores the image.
			if (!mPopup.isShowing()){
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.add_dev_expand_sel);
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
			}
			else{
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
				mPictureAdapter.onShowDelete(View.GONE);
				onHideDial();
			}
			break;
			
		case R.id.deletebtn:
			mVideolv.requestLayout();
			// Removing the selected entries is left to the adapter; the popup stays open
			// afterwards.
			mPictureAdapter.deleteData();
			break;
			
		case R.id.selectallbtn:
			mPictureAdapter.onSelectAll();
			
			break;
			
		case R.id.cancelbtn:
			// Dismissing triggers onMyDismissLs, which ends edit mode.
			mPopup.dismiss();
			break;
			
	}
	}
}
