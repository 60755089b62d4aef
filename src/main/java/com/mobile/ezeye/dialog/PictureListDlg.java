/*
 * Shows the .jpg files of the photo directory as a pull-to-refresh list with 100x80 thumbnails. A
 * tap opens a photo in an external viewer, and an edit popup offers select-all and delete through
 * MediaAdapter. init creates the directory if it is missing, scans it with buildThum, and only
 * then gives the path list and the path-to-thumbnail map to the adapter. After that, FileUpdate
 * callbacks append newly saved photos to both. Every way of closing the popup goes through
 * onMyDismissLs, which hides the adapter's delete markers and restores the edit icon.
 */
package com.mobile.ezeye.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class PictureListDlg implements OnClickListener {
    private LayoutInflater mInflater;
    private View mLayout;
    private Context mContext;
    public MyListView mPicturelv;
    /**
     * Static, so all instances share one list. buildThum reassigns it to a fresh sorted list
     * instead of clearing it.
     */
    private static ArrayList<String> mPaths = new ArrayList<String>();
    private Iterator<String> it = null;
    /**
     * A TreeMap keyed by absolute path, so entries stay in sorted path order no matter when they
     * are inserted.
     */
    private Map<String, Bitmap> mMaps = null;
    private MyPath mPath;
    private File pFile;
    private MediaAdapter mPictureAdapter;
    private int size;
    private PopupWindow mPopup = null;
    private EditViewHolder mEditViewHolder = null;
    private FileUpdate mFileUpdate;

    public PictureListDlg(Context context, View layout) {
        mContext = context;
        mLayout = layout;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    private void init() {
        mPath = new MyPath();

        pFile = new File(mPath.PATH_PHOTO);

        mFileUpdate = FileUpdate.getInstance();

        mFileUpdate.setOnImageUpdateListener(onImageUpdateLs);

        mMaps = new TreeMap<String, Bitmap>();

        // If buildThum throws its declared FileNotFoundException, mMaps keeps the empty TreeMap
        // created just above.
        try {
            if (pFile != null && !pFile.exists()) {
                makeRootDirectory(pFile.getPath());
            }
            if (pFile != null && pFile.exists()) {
                mMaps = buildThum();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        size = mMaps.size();

        it = mMaps.keySet().iterator();

        mPicturelv = (MyListView) mLayout.findViewById(R.id.picturelv);
        mPicturelv.setOnItemClickListener(onItemCl);
        mPicturelv.setOnItemLongClickListener(onItemLongCl);
        mPicturelv.setPullLoadEnable(false);
        mPicturelv.setPullRefreshEnable(true);
        mPicturelv.setXListViewListener(iXListViewLs);
        // This must come after the scan, because buildThum replaces the mPaths reference and the
        // adapter has to receive the new list.
        mPictureAdapter = new MediaAdapter(mContext, mPaths, mMaps);
        mPicturelv.setAdapter(mPictureAdapter);

        // Inflated with no parent and sized to full width. onShowDial later shows it at the bottom
        // of mPicturelv's window.
        View popupView = mInflater.inflate(R.layout.records_menu, null);
        mPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopup.setOnDismissListener(onMyDismissLs);
        mEditViewHolder = new EditViewHolder();
        mEditViewHolder.cancelbtn = (Button) popupView
                .findViewById(R.id.cancelbtn);
        mEditViewHolder.deletebtn = (Button) popupView
                .findViewById(R.id.deletebtn);
        mEditViewHolder.selectallbtn = (Button) popupView
                .findViewById(R.id.selectallbtn);

        mEditViewHolder.cancelbtn.setOnClickListener(this);
        mEditViewHolder.deletebtn.setOnClickListener(this);
        mEditViewHolder.selectallbtn.setOnClickListener(this);

        // The edit button belongs to the page layout, not the popup, but it shares the holder and
        // this click handler.
        mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
        mEditViewHolder.editbtn.setOnClickListener(this);
    }

    private OnItemClickListener onItemCl = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Position 0 is not a photo row, so positions are offset by one. A tap at position 3
            // opens mPaths.get(2).
            if (position > 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.fromFile(new File(mPaths.get(position - 1))),
                        "image/*");
                mContext.startActivity(intent);
            }
        }
    };

    private OnItemLongClickListener onItemLongCl = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Any row's long press enters edit mode the same way the edit button does. Returning
            // true consumes the press.
            mPictureAdapter.onShowDelete(View.VISIBLE);
            onShowDial();
            // The press is consumed, so no item click follows it.
            return true;
        }

    };

    private FileUpdate.OnImageUpdateListener onImageUpdateLs = new FileUpdate.OnImageUpdateListener() {
        @Override
        public void onImageUpdate(int type, String path) {
            // Only type 0 is handled. The path is appended at the end of mPaths while mMaps orders
            // it by key, so a new file stays last in the list even if its name sorts earlier.
            if (type == 0) {
                if (mPaths != null) {
                    mPaths.add(path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    // Unlike buildThum, a file that fails to decode still gets an entry here: the
                    // image_bg drawable scaled to 100x80.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.image_bg);
                    }
                    Bitmap newBit = Bitmap.createScaledBitmap(bitmap, 100, 80,
                            true);
                    mMaps.put(path, newBit);
                }
                mPictureAdapter.notifyDataSetChanged();
            }
        }
    };

    private PopupWindow.OnDismissListener onMyDismissLs = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // Reached whether the popup closes through cancel, the edit button or onDestory.
            mPictureAdapter.onShowDelete(View.INVISIBLE);
            mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel);
        }
    };

    private MyListView.IXListViewListener iXListViewLs = new MyListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Refresh only stops the header animation. The directory is not rescanned.
            mPicturelv.stopRefresh();

        }

        @Override
        public void onLoadMore() {
            mPicturelv.stopLoadMore();
        }

    };

    /**
     * Creates each path component in turn with mkdir and ignores the results. Example:
     * "/sdcard/a/b" splits into "", "sdcard", "a", "b", so the steps try "", then "/sdcard",
     * "/sdcard/a" and "/sdcard/a/b", creating each one that is absent.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        String[] path = filePath.split("/");
        String pathTemp = null;
        for (int i = 0; i < path.length; i++) {
            if (pathTemp == null) {
                pathTemp = path[i];
            } else {
                pathTemp = pathTemp + "/" + path[i];
            }
            file = new File(pathTemp);
            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

    /**
     * Lists only direct children whose absolute path ends in lowercase ".jpg" and sorts them by
     * string order. When listFiles returns null, because the path is not a directory or cannot be
     * read, the result is an empty list.
     */
    private static ArrayList<String> imagePath(File file) {
        ArrayList<String> list = new ArrayList<String>();
        File files[];
        files = file.listFiles();
        if (files == null) {
            return list;
        }

        for (File f : files) {
            if (f.getAbsolutePath().endsWith(".jpg"))
                list.add(f.getAbsolutePath());
        }

        Collections.sort(list);

        return list;
    }

    /**
     * Fully decodes each image, then scales it to 100x80. Files that fail to decode are left out
     * of the map but stay in mPaths, so mPaths can hold more entries than the map.
     */
    private Map<String, Bitmap> buildThum() throws FileNotFoundException {
        Map<String, Bitmap> maps = new TreeMap<String, Bitmap>();
        if (pFile != null && pFile.exists()) {
            mPaths = imagePath(pFile);
            if (!mPaths.isEmpty()) {
                for (int i = 0; i < mPaths.size(); i++) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(mPaths.get(i), options);
                    if (bitmap != null) {
                        Bitmap newBit = Bitmap.createScaledBitmap(bitmap, 100, 80,
                                true);
                        maps.put(mPaths.get(i), newBit);
                    }
                }
            }
        }

        return maps;

    }

    /**
     * position indexes mPaths directly, with no header offset, and an out-of-range position
     * throws. A missing file counts as already deleted, while a failed delete changes nothing. The
     * result is true only when a thumbnail existed and both entries were removed.
     */
    private boolean deletePicture(int position) {

        boolean r = false;
        if (mPaths == null) {
            r = false;
        } else if (mPaths.get(position) != null) {
            String path = mPaths.get(position);
            File file = new File(path);
            if (file == null || !file.exists() || file.delete()) {

                if (mMaps == null) {
                    r = false;
                } else if (mMaps.get(mPaths.get(position)) != null) {
                    Bitmap bp = mMaps.get(mPaths.get(position));
                    // The bitmap is recycled before removal, so updateData must hand the adapter
                    // the shrunken lists in the same step, before anything draws the freed bitmap.
                    bp.recycle();
                    mMaps.remove(mPaths.get(position));
                    mPaths.remove(position);
                    mPictureAdapter.updateData(mPaths, mMaps);
                    r = true;
                }
            }

        }

        return r;

    }

    /**
     * The isShowing checks make repeated show or hide calls no-ops.
     */
    public void onShowDial() {
        if (mPopup != null && !mPopup.isShowing()) {
            mPopup.showAtLocation(mPicturelv, Gravity.BOTTOM, 0, 0);
        }
    }

    public void onHideDial() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Dismissing also triggers onMyDismissLs, which resets the adapter markers and the edit icon.
     */
    public void onDestory() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                // The popup's visibility decides the toggle direction. The edit icon, the delete
                // markers and the popup change together.
                if (!mPopup.isShowing()) {
                    mEditViewHolder.editbtn
                            .setBackgroundResource(R.drawable.add_dev_expand_sel);

                    mPictureAdapter.onShowDelete(View.VISIBLE);
                    onShowDial();
                } else {
                    mEditViewHolder.editbtn
                            .setBackgroundResource(R.drawable.edit_sel);

                    mPictureAdapter.onShowDelete(View.GONE);
                    onHideDial();
                }
                break;
            case R.id.deletebtn:
                mPicturelv.requestLayout();
                // Deletion is done by the adapter. The popup stays open afterwards.
                mPictureAdapter.deleteData();
                break;
            case R.id.selectallbtn:
                mPictureAdapter.onSelectAll();
                break;
            case R.id.cancelbtn:
                // The dismiss listener performs the rest of the reset.
                mPopup.dismiss();
                break;
        }

    }

    private class EditViewHolder {
        Button cancelbtn;
        Button deletebtn;
        Button selectallbtn;
        Button editbtn;
    }
}
