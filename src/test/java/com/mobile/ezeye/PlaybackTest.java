/*
 * Drives the remote playback screen the way a user reaches it, then checks its behaviour through
 * the UI alone. Setup logs in through NetSdk, stores the device in EphemeralData, opens the live
 * window and presses its playback button, then builds the activity from the intent that button
 * starts. Each test then uses the date calendar, the type popup, search, the file list, touches on
 * the video, the seek bar, the buttons and the back key, and checks text, visibility and toasts.
 * Time passes only when the paused main looper is idled, so seek bar progress counts the seconds
 * played. Waits on the app's own threads go through TestSupport.waitFor, and every helper reads
 * the act and controller fields set before each test.
 */
package com.mobile.ezeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jr.DevInfo;
import com.jr.NetSdk;
import com.mobile.ezeye.activity.RemotePlayBackActivity;
import com.mobile.ezeye.activity.WindowViewDlg;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.service.MusicService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Remote playback, opened from the live view's playback button of recorder EZSN000000000001, channel 1. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Used to look up strings and to reach the application shadow, which holds the latest popup
	 * window and the toasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so rotate can push configuration changes to the same activity instance.
	 */
	private ActivityController<RemotePlayBackActivity> controller;
	private RemotePlayBackActivity act;

	@Before
	public void openFromLiveView() throws Exception {
		// Must run before NetSdk or EphemeralData are touched, so each test starts from empty
		// singletons.
		TestSupport.reset();
		NetSdk sdk = NetSdk.getInstance();
		sdk.GetInfoInit("127.0.0.1", 15010, 5);// as LoginActivity's start
		DevInfo[] devs = { new DevInfo() };
		assertEquals(1, sdk.GetDeviceByUserName(devs, 1, "demo", "123456"));
		DevInfo dev = devs[0];
		// as DeviceListDlg.onLoginDev
		dev.LoginId = sdk.onLoginDev(0, dev, null, dev.Socketstyle);
		assertTrue(dev.LoginId > 0);
		dev.devStatus = 6;
		dev.inputChnData(0);
		// Stored before the live window is built, because the window's intent refers to this
		// device only by devid 0 and chnid 0.
		EphemeralData.getInstance(app).inputDevData(dev);
		// Registered before any activity starts, so a bindService call from these screens gets a
		// real MusicService binder.
		TestSupport.bindable(MusicService.class);
		Intent live = new Intent(app, WindowViewDlg.class).putExtra("type", 0).putExtra("devid", 0)
				.putExtra("chnid", 0).putExtra("bOpened", false);
		final WindowViewDlg wnd = Robolectric.buildActivity(WindowViewDlg.class, live).setup().get();
		wnd.findViewById(R.id.y_playback).performClick();
		final Intent[] next = new Intent[1];
		// The playback screen may be started after work on another thread, so the started-activity
		// queue is polled. getNextStartedActivity removes the intent from the queue, which is why
		// it is kept in next[0].
		TestSupport.waitFor(() -> (next[0] = shadowOf(wnd).getNextStartedActivity()) != null);
		assertEquals(RemotePlayBackActivity.class.getName(), next[0].getComponent().getClassName());
		// Built from the captured intent, so it gets the same extras the live window passed.
		controller = Robolectric.buildActivity(RemotePlayBackActivity.class, next[0]).setup();
		act = controller.get();
		// Runs the UI work posted during resume before any test starts.
		idle(100);
	}

	/** The date row's calendar (OK sets, cancel keeps) and the type row's popup of 5 types. */
	@Test
	public void dateAndType() throws Exception {
		// The date row starts at today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.timetv));
		// pickDate takes a 1-based month, so 11 shows as -11- in the row.
		pickDate(2026, 11, 30, R.id.ok);
		assertEquals("2026-11-30", text(R.id.timetv));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The picker is moved to 2025-01-02 but then cancelled, so the row keeps the date chosen
		// before.
		pickDate(2025, 1, 2, R.id.cancel);
		assertEquals("2026-11-30", text(R.id.timetv));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(app.getString(R.string.videotype_all), text(R.id.videotypetv));
		ListView types = openTypes();
		assertEquals(5, types.getAdapter().getCount());
		// Rows follow the order of Config.videotype_id. Index 0 is the all-types label checked
		// above.
		for (int i = 0; i < 5; i++) {
			assertEquals(app.getString(Config.videotype_id[i]), rowText(types.getAdapter(), i, R.id.wndnums));
		}
		// Position 3 selects the motion type, and the selection also closes the popup.
		types.performItemClick(null, 3, 3);
		assertEquals(app.getString(R.string.videotype_motion), text(R.id.videotypetv));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	/** Search by date, channel and type; 70 files in 64-file batches; an empty day gives search_f. */
	@Test
	public void searchFiles() throws Exception {
		pickDate(2026, 11, 30, R.id.ok);
		// Each row reads "start time + type label", as built by search(). Types 1 to 4 are labels
		// from Config.videotype_id.
		assertEquals(List.of("08.00.00 " + type(1), "09.15.00 " + type(2), "12.00.00 " + type(3), "18.30.00 " + type(4)),
				search());
		// Position 2 filters the same day down to its single type-2 file.
		openTypes().performItemClick(null, 2, 2);
		assertEquals(List.of("09.15.00 " + type(2)), search());
		// Position 0 restores all types before the next dates are searched.
		openTypes().performItemClick(null, 0, 0);
		pickDate(2026, 12, 1, R.id.ok);
		List<String> day = search();
		// 70 rows means both batches were merged: 64 rows, then 6 more. Index 65 is the second row
		// of the second batch.
		assertEquals(70, day.size());
		assertEquals("10.50.00 " + type(1), day.get(65));
		assertEquals("11.30.00 " + type(1), day.get(69));
		pickDate(2026, 11, 29, R.id.ok);
		// Cleared so that the search_f wait cannot match a toast from earlier in the test.
		ShadowToast.reset();
		assertEquals(List.of(), search());
		TestSupport.waitForToast(R.string.search_f);
	}

	/** A tapped file opens in the window with its start-end and length; a failed open says so; a new search keeps the shown list. */
	@Test
	public void play() throws Exception {
		searchDay();
		openFile(0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.wnd).getVisibility());
		assertEquals("08.00.00-08.30.00", text(R.id.filename));
		// The maximum is the file's length in seconds: 08:00:00 to 08:30:00 is 30 × 60 = 1800.
		assertEquals(1800, seek().getMax());
		// Makes the next PlayBackByName call fail, so the tap on file 1 shows open_video_f instead
		// of opening the file.
		NetSdk.getInstance().failNext("PlayBackByName");
		ShadowToast.reset();
		tapFile(1);
		TestSupport.waitForToast(R.string.open_video_f);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.open_video_s)));

		// Read by reflection so the test can wait further down until the app's worker pool has
		// gone idle.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) TestSupport.field(act, "mThreads");
		synchronized (NetSdk.getInstance()) {// two searches tapped at once wait in FindFile; the shown rows still open
			act.findViewById(R.id.search).performClick();
			act.findViewById(R.id.search).performClick();
			// Holding the NetSdk monitor blocks the two search threads. The wait counts BLOCKED
			// threads across the whole JVM and needs at least 2. The tap on row 3 happens while
			// both searches are stuck.
			TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == Thread.State.BLOCKED).count() >= 2);
			tapFile(3);
		}
		TestSupport.waitForToast(R.string.open_video_s);
		// Waits for the released searches to finish, so the list they leave is the one the swipe
		// below acts on.
		TestSupport.waitFor(() -> pool.getActiveCount() == 0);
		// Row 3 is the last file, so a right-to-left swipe stays on it, and the check shows the
		// list is unchanged.
		swipeStays(250, 50, "18.30.00-18.40.00");
	}

	/** Progress follows the playback; pause/play buttons and a tap pause and resume; a drag seeks. */
	@Test
	public void pausePlaySeek() throws Exception {
		searchDay();
		openFile(0);
		// 5000 ms of looper time gives progress 5, one step per played second.
		idle(5000);
		assertEquals(5, seek().getProgress());
		tapVideo();
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_rl).getVisibility());
		act.findViewById(R.id.pausectrl).performClick();
		// Polled, because the pause takes effect through the app's threads.
		TestSupport.waitFor(this::stalls);
		assertEquals(View.VISIBLE, act.findViewById(R.id.playctrl).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.bottom_rl).getVisibility());
		// A tap while paused resumes playback and hides the play button.
		tapVideo();
		TestSupport.waitFor(this::advances);
		assertEquals(View.GONE, act.findViewById(R.id.playctrl).getVisibility());
		tapVideo();
		act.findViewById(R.id.pausectrl).performClick();
		TestSupport.waitFor(this::stalls);
		act.findViewById(R.id.playctrl).performClick();
		TestSupport.waitFor(this::advances);

		tapVideo();
		SeekBar bar = seek();
		// The track width without padding maps progress 0 to 1800 linearly onto x.
		float avail = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		assertTrue(avail > 0);
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The press lands on the thumb's current spot, x = paddingLeft + avail × progress / 1800,
		// so the drag starts from the thumb.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + avail * bar.getProgress() / 1800, y, 0));
		// Moves to a quarter of the track: 1800 / 4 = 450 seconds.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + avail / 4, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getPaddingLeft() + avail / 4, y, 0));
		assertEquals(450, bar.getProgress());
		idle(1000);
		// One more second of playback after the seek gives 451.
		assertEquals(451, bar.getProgress());
		assertTrue(advances());
	}

	/** A swipe left or right plays the next or previous file, staying within the list. */
	@Test
	public void nextAndPrevious() throws Exception {
		searchDay();
		openFile(0);
		// On the first file, a left-to-right swipe (previous) has nowhere to go, so the file stays
		// and no toast is shown.
		swipeStays(50, 250, "08.00.00-08.30.00");
		// Right-to-left moves to the next file. Each title shows that file's start and end times.
		swipeTo(250, 50, "09.15.00-09.20.00");
		swipeTo(250, 50, "12.00.00-12.05.00");
		swipeTo(250, 50, "18.30.00-18.40.00");
		swipeStays(250, 50, "18.30.00-18.40.00");
		swipeTo(50, 250, "12.00.00-12.05.00");
	}

	/** End of file, close, full screen and back (landscape to portrait, then stop and close). */
	@Test
	public void endCloseFullBack() throws Exception {
		searchDay();
		// File 1 runs 09.15.00 to 09.20.00, which is 300 s. Idling 301000 ms passes its end.
		openFile(1);
		idle(301000);
		TestSupport.waitForToast(R.string.play_completed);
		assertEquals(View.GONE, act.findViewById(R.id.wnd).getVisibility());

		openFile(0);
		act.findViewById(R.id.close_btn).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.wnd).getVisibility());
		// After closing, the progress no longer moves.
		assertTrue(stalls());

		openFile(0);
		act.findViewById(R.id.full_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		// The requested orientation alone does not change the configuration, so qualifiers plus
		// configurationChange apply the rotation. The "+" adds to the current qualifiers.
		rotate("+land");
		// In landscape, back returns to portrait and keeps playing instead of finishing.
		back();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		assertFalse(act.isFinishing());
		assertTrue(advances());
		rotate("+port");
		// In portrait, back stops playback and finishes the screen.
		back();
		TestSupport.waitFor(act::isFinishing);
		assertTrue(stalls());
	}

	private void idle(long ms) {
		// Moves the paused looper's clock forward by ms and runs every task that falls due,
		// delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private String type(int i) {
		return app.getString(Config.videotype_id[i]);
	}

	private SeekBar seek() {
		return (SeekBar) act.findViewById(R.id.seekbar);
	}

	private boolean advances() {
		// Lets pending changes settle for 1 s, then compares progress across 2 s. While playing,
		// that adds at least one step.
		idle(1000);
		int p = seek().getProgress();
		idle(2000);
		return seek().getProgress() > p;
	}

	private boolean stalls() {
		int p = seek().getProgress();
		idle(2000);
		return seek().getProgress() == p;
	}

	private void pickDate(int y, int m, int d, int button) {
		act.findViewById(R.id.timerl).performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		assertTrue(calendar.isShowing());
		((DatePicker) calendar.findViewById(R.id.datepicker)).updateDate(y, m - 1, d);
		calendar.findViewById(button).performClick();
		idle(100);
	}

	private ListView openTypes() {
		act.findViewById(R.id.videotyperl).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.videotype_list);
	}

	private static String rowText(ListAdapter adapter, int i, int id) {
		// Builds a new row view with no convertView and no parent, and reads one TextView from it.
		return ((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString();
	}

	/** Taps search and returns the listed rows as "start type". */
	private List<String> search() throws Exception {
		final ListView list = act.findViewById(R.id.filelist);
		final ListAdapter before = list.getAdapter();
		act.findViewById(R.id.search).performClick();
		// Each search replaces the adapter, so a new adapter object marks the end of the search.
		TestSupport.waitFor(() -> list.getAdapter() != before);
		// The list has header views, so its adapter is a HeaderViewListAdapter and the file rows
		// come from the wrapped adapter.
		ListAdapter files = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < files.getCount(); i++) {
			rows.add(rowText(files, i, R.id.filename) + " " + rowText(files, i, R.id.filetype));
		}
		return rows;
	}

	private void searchDay() throws Exception {
		pickDate(2026, 11, 30, R.id.ok);
		assertEquals(4, search().size());
	}

	private void tapFile(int i) {
		ListView list = act.findViewById(R.id.filelist);
		// The position counts header rows; the id is the file's own index.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
	}

	private void openFile(int i) throws Exception {
		// Cleared so the wait cannot match an open_video_s toast from an earlier open.
		ShadowToast.reset();
		tapFile(i);
		TestSupport.waitForToast(R.string.open_video_s);
		idle(100);
	}

	private void touch(int action, float x, long at) {
		long t = SystemClock.uptimeMillis();
		// Event times are offsets from now; y stays at 50 for every touch on the video view.
		act.findViewById(R.id.playback_vv).dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, 50, 0));
	}

	private void tapVideo() {
		touch(MotionEvent.ACTION_DOWN, 100, 0);
		touch(MotionEvent.ACTION_UP, 100, 50);
		idle(500);
	}

	private void swipe(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from, 0);
		// A single midpoint move between down and up within 100 ms. 250→50 asks for the next file,
		// 50→250 for the previous one.
		touch(MotionEvent.ACTION_MOVE, (from + to) / 2, 50);
		touch(MotionEvent.ACTION_UP, to, 100);
		idle(100);
	}

	private void swipeTo(float from, float to, String file) throws Exception {
		ShadowToast.reset();
		swipe(from, to);
		assertEquals(file, text(R.id.filename));
		TestSupport.waitForToast(R.string.open_video_s);
		idle(100);
	}

	private void swipeStays(float from, float to, String file) {
		ShadowToast.reset();
		swipe(from, to);
		assertEquals(file, text(R.id.filename));
		// No toast at all means no file open was attempted.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
		idle(100);
	}

	private void back() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
	}
}
