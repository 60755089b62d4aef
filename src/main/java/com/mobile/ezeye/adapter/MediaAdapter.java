/*
 * Shows a list of image files, each row with a thumbnail taken from a path-keyed bitmap map, an
 * info text built from the file's EXIF data and file metadata, and a delete checkbox. The path
 * list and the bitmap map are shared with the caller and are changed in place when pictures are
 * deleted. Checked rows are kept in a position-keyed map. onShowDelete shows or hides the
 * checkboxes, onSelectAll checks every row, and deleteData then removes the checked files, their
 * bitmaps and their paths.
 */
package com.mobile.ezeye.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.ezeye.R;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.view.MyCheckBox;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MediaAdapter extends BaseAdapter {
	private Map<String, Bitmap> maps = null;
	private ArrayList<String> paths = null;
	private LayoutInflater inflater;
	private ContentResolver cr;
	private Cursor cursor;
	/**
	 * Visibility applied to every row's checkbox on each bind; it starts hidden and only
	 * onShowDelete changes it.
	 */
	private int miDelete = View.INVISIBLE;
	/**
	 * Checked row positions. TreeMap keeps the keys ascending, which the index shifting in
	 * deleteData depends on. Only true values are stored, because unchecking removes the key.
	 */
	private TreeMap<Integer, Boolean> mDeletePosMap;

	public MediaAdapter(Context context, ArrayList<String> paths,
			Map<String, Bitmap> maps) {
		this.paths = paths;
		this.maps = maps;
		inflater = LayoutInflater.from(context);
		cr = context.getContentResolver();
		mDeletePosMap = new TreeMap<Integer, Boolean>();
	}

	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photolist, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.deleteib = (MyCheckBox) convertView
					.findViewById(R.id.delete_ib);
			// The listener is attached once per inflated row, but it uses the position the
			// checkbox reports at click time. setPosition refreshes that position on every bind,
			// so a recycled row records the right index.
			holder.deleteib.setOnMyClickListener(new MyCheckBox.OnMyClickListener() {
				@Override
				public void onMyClick(View v, int position, boolean bChecked) {
					if (bChecked) {
						mDeletePosMap.put(position, bChecked);
					} else {
						mDeletePosMap.remove(position);
					}
				}

			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.deleteib.setPosition(position);
		// Bitmaps are looked up by path; a path with no cached bitmap gives null, which clears the
		// image.
		holder.picture.setImageBitmap(maps.get(paths.get(position)));
		holder.description.setText(setPictureInfo(position));
		holder.deleteib.setVisibility(miDelete);
		// A recycled row keeps its previous check state, so the state is reset from the map on
		// every bind.
		if (mDeletePosMap.get(position) != null) {
			holder.deleteib.setChecked(mDeletePosMap.get(position));
		} else {
			holder.deleteib.setChecked(false);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView picture;
		TextView description;
		MyCheckBox deleteib;
	}

	/**
	 * The fields are not reassigned here, so the refresh shows whatever the lists passed to the
	 * constructor currently hold. deletePicture calls this after every removal.
	 */
	public void updateData(ArrayList<String> paths, Map<String, Bitmap> maps) {
		if (maps != null && paths != null) {
			synchronized (maps) {
				Map<String, Bitmap> maps1 = null;
				SoftReference<Map<String, Bitmap>> sr = new SoftReference<Map<String, Bitmap>>(
						maps);
				if (sr != null) {
					maps1 = sr.get();
				}
			}
			synchronized (paths) {
				ArrayList<String> paths1 = null;
				SoftReference<ArrayList<String>> sr = new SoftReference<ArrayList<String>>(
						paths);
				if (sr != null) {
					paths1 = sr.get();
				}
			}
		} else {
			Map<String, Bitmap> maps1 = null;
			SoftReference<Map<String, Bitmap>> sr = new SoftReference<Map<String, Bitmap>>(
					maps);
			if (sr != null) {
				maps1 = sr.get();
			}
			ArrayList<String> paths1 = null;
			SoftReference<ArrayList<String>> sr2 = new SoftReference<ArrayList<String>>(
					paths);
			if (sr2 != null) {
				paths1 = sr2.get();
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Builds three lines: width x length and the file size in bytes, then the file name, then the
	 * modification time. Returns null for a null or out-of-range path, or when reading the EXIF
	 * data throws. An absent EXIF tag appears as the text null.
	 */
	public String setPictureInfo(int position) {
		if (paths == null || position >= paths.size()
				|| paths.get(position) == null) {
			return null;
		}
		File file = new File(paths.get(position));
		try {
			ExifInterface exif = new ExifInterface(paths.get(position));
			String image_width = exif
					.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String image_length = exif
					.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			String image_datetime = getFileLastModifiedTime(file);
			String image_name = file.getName();
			long image_size = file.length();
			StringBuffer sb = new StringBuffer();
			sb.append(image_width);
			sb.append("x");
			sb.append(image_length);
			sb.append("      ");
			sb.append(image_size);
			sb.append("\n");
			sb.append(image_name);
			sb.append("\n");
			sb.append(image_datetime);
			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Formats the file's modification time using the default time zone and locale.
	 */
	private static String getFileLastModifiedTime(File file) {
		Calendar cal = Calendar.getInstance();
		long time = file.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd   HH:mm:ss");
		cal.setTimeInMillis(time);
		String modifytime = formatter.format(cal.getTime());
		return modifytime;
	}

	/**
	 * Marks every current index as checked. The map is not cleared first, but every index ends up
	 * true anyway.
	 */
	public void onSelectAll() {
		if (mDeletePosMap == null || paths == null) {
			return;
		}
		for (int i = 0; i < paths.size(); i++) {
			mDeletePosMap.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Hiding the checkboxes drops all selections, so a later deleteData removes nothing.
	 */
	public void onShowDelete(int visibility) {
		miDelete = visibility;
		if (miDelete == View.INVISIBLE) {
			mDeletePosMap.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Deletes the checked rows in ascending key order. Each earlier removal shifts later items
	 * down by one, so the n-th key after the first is reduced by n. For example, checked {1, 3, 4}
	 * become removals at indices 1, 2 and 2.
	 */
	public void deleteData() {
		Iterator<Integer> iter = mDeletePosMap.keySet().iterator();
		int lastkey = -1;
		int count = 0;
		while (iter.hasNext()) {
			int key = iter.next();
			OutputDebug.OutputDebugLogD("MediaAdapter", "key:" + key);
			if (lastkey <= key && lastkey != -1) {
				// earlier removals shift the remaining items down
				count++;
				OutputDebug.OutputDebugLogD("MediaAdapter", "count:" + count);
				key = key - count;
				if (key < 0) {
					key = Math.abs(key) - 1;
				}
			}
			if (key >= 0) {
				synchronized (paths) {
					if (paths != null && paths.size() > key) {
						OutputDebug.OutputDebugLogD("MediaAdapter", "paths:"
								+ paths.get(key));
						deletePicture(key);
					} else {
						OutputDebug.OutputDebugLogD("MediaAdapter",
								"error key:" + key);
					}
					lastkey = key;
					continue;
				}
			}

			OutputDebug.OutputDebugLogD("MediaAdapter", "key:" + key);
			break;
		}
		// The selection is cleared after the pass, whatever each deletion returned, and the list
		// is then refreshed.
		mDeletePosMap.clear();
		if (mDeletePosMap.isEmpty()) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Deletes the file if it exists, then recycles and drops its bitmap, if one is cached, and
	 * removes the path. Returns true only when the entry was removed.
	 */
	private boolean deletePicture(int position) {
		if (paths == null || paths.get(position) == null) {
			return false;
		}
		String path = paths.get(position);
		File file = new File(path);
		// Continues when the file is already gone or was just deleted. If the deletion fails, the
		// path and its bitmap stay and false is returned.
		if (file == null || (!file.exists() || file.delete())) {
			if (maps != null && maps.get(paths.get(position)) != null) {
				Bitmap bp = maps.get(paths.get(position));
				// The bitmap is recycled before it leaves the shared map, so its pixel memory is
				// released at once rather than left for garbage collection.
				bp.recycle();
				maps.remove(paths.get(position));
			}
			paths.remove(position);
			updateData(paths, maps);
			return true;
		}
		return false;
	}
}
