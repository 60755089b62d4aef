/*
 * Covers the main screen's video and picture panels, which list the files in MyPath's video and
 * photo folders. Helpers first write files on disk (empty .avi files, and solid red JPEGs made
 * with AWT and ImageIO), start MyEyeMainActivity with the logintype 0 extra, open a panel through
 * its menu row and read the rows that carry a description view. Tests check captions, thumbnails,
 * the intents that rows start and the edit bar popup, idling the main looper before each read.
 */
package com.mobile.ezeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jr.DevInfo;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.WindowViewDlg;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.service.MusicService;
import com.mobile.ezeye.utils.MyPath;
import com.mobile.ezeye.view.MyCheckBox;
import com.mobile.ezeye.view.MyListView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	/**
	 * Read both for the files the tests write and for the folders they check.
	 */
	private final MyPath path = new MyPath();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MyEyeMainActivity start() {
		// Started directly with the logintype 0 extra rather than through the login screen.
		MyEyeMainActivity a = Robolectric
				.buildActivity(MyEyeMainActivity.class, new Intent().putExtra("logintype", 0)).setup().get();
		idle();
		return a;
	}

	/** Taps the menu row (1 videos, 2 pictures) and returns that panel's list. */
	private static MyListView panel(MyEyeMainActivity a, int row) {
		ListView menu = a.findViewById(R.id.listview_listshow);
		menu.performItemClick(menu.getChildAt(row), row, 0);
		idle();
		return a.findViewById(row == 1 ? R.id.videolv : R.id.picturelv);
	}

	/** The file rows shown (header and footer left out). */
	private static List<View> rows(MyListView lv) {
		idle();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// The description view is what tells file rows apart from the list's other children.
			if (lv.getChildAt(i).findViewById(R.id.description) != null) {
				rows.add(lv.getChildAt(i));
			}
		}
		return rows;
	}

	private static String caption(View row) {
		return ((TextView) row.findViewById(R.id.description)).getText().toString();
	}

	/** The caption ends with the file's size, name and time. */
	private static void assertCaption(View row, File f) {
		// Three spaces sit between date and time, and six before the size: a 1234-byte b.avi ends
		// in "      1234", then a line with b.avi, then its time.
		String time = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(f.lastModified());
		assertTrue(caption(row), caption(row).endsWith("      " + f.length() + "\n" + f.getName() + "\n" + time));
	}

	private static String thumb(View row) {
		ImageView iv = row.findViewById(R.id.picture);
		// The shadow bitmap's description names its source: a file path for a decoded picture, or
		// the resource name for the video placeholder.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription();
	}

	private static MyCheckBox check(View row) {
		return row.findViewById(R.id.delete_ib);
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private File video(String name) throws Exception {
		File f = new File(path.PATH_VIDEO, name);
		// The folders are made here, since the app may not have made them yet.
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private File jpeg(String name, int w, int h) throws Exception {
		// A real JPEG lets decoding report its size, such as 160x120 in the caption.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w, h);
		File f = new File(path.PATH_PHOTO, name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The edit bar (the latest popup), checked to be showing or not. */
	private static View popup(boolean showing) {
		idle();
		// The edit bar is the newest popup the application has seen.
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(showing, bar.isShowing());
		return bar.getContentView();
	}

	private static Intent nextStarted(android.app.Activity a) {
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** List: folders made when missing; .avi / .jpg files listed sorted with thumbnail, size, name, time. */
	@Test
	public void listsTheFilesOfBothFolders() throws Exception {
		// Both folders start missing; starting the screen and opening the video panel creates
		// both.
		assertFalse(new File(path.PATH_VIDEO).exists() || new File(path.PATH_PHOTO).exists());
		assertTrue(rows(panel(start(), 1)).isEmpty());
		assertTrue(new File(path.PATH_VIDEO).isDirectory() && new File(path.PATH_PHOTO).isDirectory());

		File b = video("b.avi");
		Files.write(b.toPath(), new byte[1234]);
		Calendar evening = Calendar.getInstance();
		evening.set(2026, Calendar.DECEMBER, 1, 21, 40, 5);
		// b.avi gets 1234 bytes and a fixed time, so both the size and the formatted time in its
		// caption can be checked.
		b.setLastModified(evening.getTimeInMillis());
		File a1 = video("a.avi");
		// notes.txt and 3.png are ignored, since the video panel lists only .avi files and the
		// picture panel only .jpg files.
		new File(path.PATH_VIDEO, "notes.txt").createNewFile();
		jpeg("2.jpg", 64, 48);
		File one = jpeg("1.jpg", 160, 120);
		new File(path.PATH_PHOTO, "3.png").createNewFile();
		MyEyeMainActivity a = start();

		List<View> videos = rows(panel(a, 1));
		assertEquals(2, videos.size());
		// Rows run in name order: a.avi comes before b.avi, and 1.jpg before 2.jpg, though 2.jpg
		// was written first.
		assertCaption(videos.get(0), a1);
		assertCaption(videos.get(1), b);
		assertTrue(thumb(videos.get(1)), thumb(videos.get(1)).contains("video_bg"));

		List<View> pictures = rows(panel(a, 2));
		assertEquals(2, pictures.size());
		assertCaption(pictures.get(0), one);
		assertTrue(caption(pictures.get(0)).startsWith("160x120 "));
		assertTrue(caption(pictures.get(1)).startsWith("64x48 "));
		// The picture thumbnail is decoded from the file, so its description holds the file's
		// path.
		assertTrue(thumb(pictures.get(0)), thumb(pictures.get(0)).contains(one.getPath()));
	}

	/** New files: a snapshot and a recording made in the live view appear in their lists at once. */
	@Test
	public void liveViewSnapshotAndRecordingAppear() throws Exception {
		DevInfo dev = new DevInfo();
		dev.SerialNumber = "EZSN000000000001";
		dev.Ip = dev.SerialNumber;
		// The names are GBK bytes; the device is stored before start so that the list shows it in
		// group 0.
		dev.DevName = "Front door".getBytes("GBK");
		dev.UserName = "admin".getBytes("GBK");
		dev.PassWord = "123456";
		dev.Socketstyle = 2;
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).AddDevInfo(dev);
		MyEyeMainActivity main = start();
		assertTrue(rows(panel(main, 1)).isEmpty());
		MyListView pictures = panel(main, 2);
		assertTrue(rows(pictures).isEmpty());

		ExpandableListView devices = main.findViewById(R.id.exlistview_devicelist);
		int group = devices.getHeaderViewsCount();
		// Clicking the group row logs the device in; the test waits for status 6 and the expansion
		// before clicking the first channel row.
		devices.performItemClick(devices.getChildAt(group), group, 0);
		final DevInfo info = EphemeralData.getInstance(main).mDevInfoList.get(0);
		TestSupport.waitFor(() -> info.devStatus == 6 && devices.isGroupExpanded(0));
		devices.performItemClick(devices.getChildAt(group + 1), group + 1, 0);
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		// The music service must be bindable before the live view is built.
		TestSupport.bindable(MusicService.class);
		WindowViewDlg live = Robolectric.buildActivity(WindowViewDlg.class, nextStarted(main)).setup().get();
		TextView state = live.findViewById(R.id.playstate);
		String open = live.getString(R.string.open_channel_s);
		TestSupport.waitFor(() -> state.getText().toString().contains(open));

		// The picture list was fetched before the live view opened, so its one new row shows that
		// it refreshed without reopening the panel.
		live.findViewById(R.id.capture_ll).performClick();
		live.findViewById(R.id.record_ll).performClick();
		idle();
		String[] jpgs = new File(path.PATH_PHOTO).list();
		String[] avis = new File(path.PATH_VIDEO).list();
		assertEquals(1, jpgs.length);
		assertEquals(1, avis.length);
		List<View> p = rows(pictures);
		assertEquals(1, p.size());
		// Matching the name between newlines checks the whole name line.
		assertTrue(caption(p.get(0)).contains("\n" + jpgs[0] + "\n"));
		List<View> v = rows(panel(main, 1));
		assertEquals(1, v.size());
		assertTrue(caption(v.get(0)).contains("\n" + avis[0] + "\n"));
	}

	/** Open: row n opens file n with the system viewer; the header row opens nothing. */
	@Test
	public void tappingARowOpensItsFile() throws Exception {
		video("a.avi");
		File b = video("b.avi");
		File pic = jpeg("p.jpg", 32, 24);
		MyEyeMainActivity a = start();

		MyListView videos = panel(a, 1);
		// Position 0 is the header and starts nothing; position 2 is the second file, b.avi, since
		// file rows start at 1.
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		assertNull(nextStarted(a));
		videos.performItemClick(videos.getChildAt(2), 2, 0);
		Intent it = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("video/*", it.getType());
		assertEquals(b.getPath(), it.getData().getPath());

		MyListView pictures = panel(a, 2);
		pictures.performItemClick(pictures.getChildAt(1), 1, 0);
		it = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("image/*", it.getType());
		assertEquals(pic.getPath(), it.getData().getPath());
	}

	/** Edit and delete: edit button / long press show checks and bar; delete, select all, cancel. */
	@Test
	public void editCheckDeleteSelectAllAndCancel() throws Exception {
		File a1 = video("1.avi");
		File a2 = video("2.avi");
		File a3 = video("3.avi");
		File p1 = jpeg("1.jpg", 32, 24);
		File p2 = jpeg("2.jpg", 32, 24);
		File p0 = new File(path.PATH_PHOTO, "0.jpg");
		p0.createNewFile();// decodes to no thumbnail
		// With invalid data refused, the empty 0.jpg fails to decode, yet it is still listed,
		// selected and deleted.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MyEyeMainActivity a = start();

		// The edit button sits in the panel's parent, next to the list rather than inside it.
		MyListView videos = panel(a, 1);
		((View) videos.getParent()).findViewById(R.id.edit_btn).performClick();
		View bar = popup(true);
		List<View> rows = rows(videos);
		assertEquals(View.VISIBLE, check(rows.get(1)).getVisibility());
		// A press on a check box toggles it; rows 0 and 2 are 1.avi and 3.avi, the two files
		// deleted.
		touch(check(rows.get(0)), MotionEvent.ACTION_DOWN, 5);
		touch(check(rows.get(2)), MotionEvent.ACTION_DOWN, 5);
		bar.findViewById(R.id.deletebtn).performClick();
		rows = rows(videos);
		assertFalse(a1.exists() || a3.exists());
		assertTrue(a2.exists());
		assertEquals(1, rows.size());
		assertTrue(caption(rows.get(0)).contains("\n2.avi\n"));
		bar.findViewById(R.id.cancelbtn).performClick();
		popup(false);
		// Cancel hides the check boxes as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, check(rows(videos).get(0)).getVisibility());

		MyListView pictures = panel(a, 2);
		// The long press is sent straight to the listener, with position 1 being the first file
		// row.
		pictures.getOnItemLongClickListener().onItemLongClick(pictures, rows(pictures).get(0), 1, 0);
		bar = popup(true);
		bar.findViewById(R.id.selectallbtn).performClick();
		rows = rows(pictures);
		assertTrue(check(rows.get(0)).getChecked() && check(rows.get(1)).getChecked());
		assertEquals(View.VISIBLE, check(rows.get(1)).getVisibility());
		bar.findViewById(R.id.cancelbtn).performClick();
		popup(false);
		pictures.getOnItemLongClickListener().onItemLongClick(pictures, rows(pictures).get(0), 1, 0);
		bar = popup(true);
		rows = rows(pictures);
		// A new edit session starts with nothing checked, so cancel cleared the earlier select
		// all.
		assertFalse(check(rows.get(0)).getChecked() || check(rows.get(1)).getChecked());
		bar.findViewById(R.id.selectallbtn).performClick();
		bar.findViewById(R.id.deletebtn).performClick();
		assertFalse(p0.exists() || p1.exists() || p2.exists());
		assertTrue(rows(pictures).isEmpty());
	}

	/** Pull to refresh: a pull past the header height refreshes, and the refresh ends. */
	@Test
	public void pullToRefreshEnds() throws Exception {
		MyEyeMainActivity a = start();
		for (int row = 1; row <= 2; row++) {
			MyListView lv = panel(a, row);
			// Position 0 of the adapter is the header view itself, so its text and height can be
			// read live.
			TextView header = (TextView) lv.getAdapter().getView(0, null, lv);
			touch(lv, MotionEvent.ACTION_DOWN, 0);
			// A 400 px pull passes the header height and shows the release prompt; letting go
			// refreshes, then resets the prompt and collapses the header to height 0.
			touch(lv, MotionEvent.ACTION_MOVE, 400);
			assertEquals(a.getString(R.string.devicelist_release_refresh), header.getText().toString());
			touch(lv, MotionEvent.ACTION_UP, 400);
			assertEquals(a.getString(R.string.devicelist_pull_refresh), header.getText().toString());
			assertEquals(0, header.getLayoutParams().height);
		}
	}
}
