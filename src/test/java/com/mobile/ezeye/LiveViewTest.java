/*
 * Exercises the live view, reached the way the app reaches it: open() logs in as demo, expands a
 * device group, clicks a channel button and builds WindowViewDlg from the intent that click
 * started. It leaves main, ctl, w and dev in fields that the helpers read. Tests click controls,
 * tap MySurfaceView windows and check both the screen and the shared NetSdk instance, which
 * reports playing handles, the last stream type and the last PTZ command, and can be made to fail
 * the next call of a given name. Much work runs off the main thread, so checks poll with waitFor
 * and each click or key idles the main looper.
 */
package com.mobile.ezeye;

import static com.mobile.ezeye.TestSupport.field;
import static com.mobile.ezeye.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.ChnInfo;
import com.jr.DevInfo;
import com.jr.NetSdk;
import com.jr.audio.VoiceIntercom;
import com.jr.video.MySurfaceView;
import com.mobile.ezeye.activity.DevSettingActivity;
import com.mobile.ezeye.activity.LoginActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.RemotePlayBackActivity;
import com.mobile.ezeye.activity.WindowViewDlg;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.service.MusicService;
import com.mobile.ezeye.utils.MyPath;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live view (WindowViewDlg), reached from the device list as the app does. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Serial of the device that open() reaches in group 0; the alarm setting, raised alarms, the
	 * dropped connection and the settings intent all refer to it.
	 */
	private static final String SN1 = "EZSN000000000001";
	/**
	 * The same instance the app uses, so its state and its lock are shared with the code under
	 * test.
	 */
	private final NetSdk sdk = NetSdk.getInstance();
	private MusicService music;
	private MyEyeMainActivity main;
	private ActivityController<WindowViewDlg> ctl;
	private WindowViewDlg w;
	private DevInfo dev;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Channel 1 opens at once, others on their play button; a failed open; a second tap while opening. */
	@Test
	public void opensChannels() throws Exception {
		// open() with channel 0 already waits until window 0 reaches play status 2.
		open(0, 0);
		assertEquals(2, view(0).mplaystatus);
		assertTrue(sdk.isRealPlaying(chn(0).Playhandle));
		assertEquals(line(1, R.string.open_channel_s), status());
		// Clearing the status lets the next wait see a fresh write rather than the line already
		// shown.
		w.playstate_tv.setText("");
		click(R.id.wnd_four);
		waitFor(() -> status().equals(line(1, R.string.open_channel_s)));// channel 1 reopened, 2 s before channel 2
		// While the test holds sdk's lock, app calls that lock the same object wait, so the tap
		// below lands while channel 2 is still opening and is expected to answer with the
		// opening_channel toast.
		synchronized (sdk) {
			waitFor(() -> chn(1).devStatus == 8);
			tap(view(1), true, 1);
			TestSupport.waitForToast(R.string.opening_channel);
		}
		// Leaving the block lets the held open go on; the test then waits for window 3 to reach
		// status 2.
		waitFor(() -> view(3).mplaystatus == 2);
		// A tap off center selects window 1, so the stop below acts on it.
		tap(view(1), false, 1);
		click(R.id.stop);
		// The next onRealPlay call fails, so the tap below must report open_channel_f for channel
		// 2 and put the window back to status 0; a later tap then opens normally.
		sdk.failNext("onRealPlay");
		synchronized (sdk) {
			tap(view(1), true, 1);
			assertEquals(8, chn(1).devStatus);// the open waits for the stand-in off the UI thread
		}
		waitFor(() -> status().equals(line(2, R.string.open_channel_f)));
		assertEquals(0, view(1).mplaystatus);
		tap(view(1), true, 1);
		waitFor(() -> status().equals(line(2, R.string.open_channel_s)));
		assertEquals(2, view(1).mplaystatus);
		assertTrue(sdk.isRealPlaying(chn(1).Playhandle));
	}

	/** 4 and 1 windows, page swipe with its channel range, double tap to one window and back. */
	@Test
	public void splitsAndPages() throws Exception {
		// Group 1's device has 16 channels: the adapter shows 4 pages at four windows and 16 at
		// one window.
		open(1, 0);
		click(R.id.wnd_four);
		waitFor(() -> view(3).mplaystatus == 2);
		assertEquals("1-4", title());
		// At four windows page 2 holds windows 8 to 11, titled "9-12"; idling lets the page change
		// run and closes channels 1 to 4.
		w.wndViews.setCurrentItem(2);
		idle();
		waitFor(() -> view(11).mplaystatus == 2);
		assertEquals("9-12", title());
		for (int i = 0; i < 4; i++) {
			assertFalse(sdk.isRealPlaying(chn(i).Playhandle));
			assertTrue(sdk.isRealPlaying(chn(8 + i).Playhandle));
		}
		// Two taps 100 ms apart make a double tap; on window 9 it switches to one full window, and
		// a second double tap returns to four windows on the same page.
		tap(view(9), false, 2);
		assertTrue(w.wndViews.bFullWnd);
		assertEquals(1, w.wndViews.getAdapter().getCount());
		tap(view(9), false, 2);
		assertFalse(w.wndViews.bFullWnd);
		assertEquals(4, w.wndViews.getAdapter().getCount());
		assertEquals(2, w.wndViews.getCurrentItem());
		click(R.id.wnd_one);
		// Going to one window shows window 0 and closes what page 2 held, such as channel 12.
		waitFor(() -> view(0).mplaystatus == 2 && !sdk.isRealPlaying(chn(11).Playhandle));
		assertEquals("1", title());
		assertEquals(16, w.wndViews.getAdapter().getCount());
		int[] touched = { -1 };
		w.wndViews.setPosition(5);
		w.wndViews.setOnSingleTouchListener(p -> touched[0] = p);
		// A down and an up 10 ms apart at one point count as a single touch, reported with the
		// position set just before, 5.
		long t = SystemClock.uptimeMillis();
		w.wndViews.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
		w.wndViews.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 9, 9, 0));
		assertEquals(5, touched[0]);
		// Pages are rounded up: 64 channels at 9 windows gives 64 / 9, about 7.1, so 8 pages.
		w.wndViews.onChangeWnds(64, 9, 0, false);// a 64-channel recorder at 9 windows
		assertEquals(8, w.wndViews.getAdapter().getCount());
	}

	/** Stop closes the selected channel and shows its play button again. */
	@Test
	public void stopsChannel() throws Exception {
		open(0, 0);
		long h = chn(0).Playhandle;
		click(R.id.stop);
		assertFalse(sdk.isRealPlaying(h));
		assertEquals(0, view(0).mplaystatus);
		assertEquals(line(1, R.string.stop), status());
		tap(view(0), true, 1);
		waitFor(() -> view(0).mplaystatus == 2);
	}

	/** The stream button switches main/sub and reopens the shown page with that stream type. */
	@Test
	public void switchesStream() throws Exception {
		open(0, 0);
		// The first open asks for stream type 1; the loop's first click switches to 0 and the
		// second click back to 1.
		assertEquals(1, sdk.getLastStreamType());
		// In one-window mode page 1 is window 1, so this opens channel 2.
		w.wndViews.setCurrentItem(1);
		idle();
		waitFor(() -> view(1).mplaystatus == 2);
		for (int type : new int[] { 0, 1 }) {
			final long h = chn(1).Playhandle;
			click(R.id.stream);
			assertEquals(type == 0 ? R.drawable.main_stream : R.drawable.sub_stream, icon(R.id.stream));
			// A reopen shows as a new handle on channel 2 with status 9, and neither the old
			// handle nor channel 1 may be playing, so only the shown page reopens.
			waitFor(() -> chn(1).Playhandle != h && chn(1).devStatus == 9);
			assertEquals(type, sdk.getLastStreamType());
			assertFalse(sdk.isRealPlaying(h) || sdk.isRealPlaying(chn(0).Playhandle));
		}
	}

	/** Each PTZ button sends its command on press and a stop on release, with its toast. */
	@Test
	public void controlsPtz() throws Exception {
		open(0, 0);
		click(R.id.ptz_ll);
		assertEquals(View.VISIBLE, w.findViewById(R.id.ptz_rl).getVisibility());
		// Each row holds the button id, the expected PTZ command code, the toast string and, for
		// zoom, focus and aperture, a sign character stored as an int.
		int[][] buttons = { { R.id.ptz_up, 0, R.string.tilt_up }, { R.id.ptz_down, 1, R.string.tilt_down }, { R.id.ptz_left, 2, R.string.pan_left },
				{ R.id.ptz_right, 3, R.string.pan_right }, { R.id.ptz_jian_zoom, 8, R.string.zoom, '-' }, { R.id.ptz_jia_zoom, 9, R.string.zoom, '+' },
				{ R.id.ptz_jia_focus, 10, R.string.focus, '+' }, { R.id.ptz_jian_focus, 11, R.string.focus, '-' },
				{ R.id.ptz_jia_aperture, 12, R.string.aperture, '+' }, { R.id.ptz_jian_aperture, 13, R.string.aperture, '-' } };
		for (int[] b : buttons) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// Toasts are reset so that the latest toast belongs to this touch.
				ShadowToast.reset();
				long t = SystemClock.uptimeMillis();
				// Raw touch events are sent, not clicks, since the command goes out on press and
				// the stop on release.
				w.findViewById(b[0]).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
				assertEquals(b[1], sdk.getLastPTZCommand());
				assertEquals(action == MotionEvent.ACTION_UP, sdk.getLastPTZStop());
				View toast = ShadowToast.getLatestToast().getView().findViewById(R.id.content);
				// The expected text is the string alone, or the string plus " -" or " +", as
				// ptz_jian_zoom gives the zoom string with '-'.
				assertEquals(str(b[2]) + (b.length > 3 ? " " + (char) b[3] : ""), ((TextView) toast).getText().toString());
			}
		}
	}

	/** In the start command's native graphics: a snapshot is saved as .jpg, listed, shown for 2 s; a failure toasts; controls carry words that fit. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void capturesSnapshot() throws Exception {
		open(0, 0);
		// Each control's label is the last child of the box that holds the control.
		int[][] labels = { { R.id.stream, R.string.live_stream }, { R.id.record_iv, R.string.live_record }, { R.id.audio, R.string.live_audio },
				{ R.id.voicecom, R.string.live_intercom } };
		for (int[] l : labels) {
			ViewGroup box = (ViewGroup) w.findViewById(l[0]).getParent();
			assertEquals(str(l[1]), ((TextView) box.getChildAt(box.getChildCount() - 1)).getText().toString());
		}
		// getLineCount needs the 480-wide layout that open() performed; each split button must fit
		// its word on one line.
		for (int id : new int[] { R.id.wnd_one, R.id.wnd_four, R.id.wnd_nine, R.id.wnd_sixteen }) {
			assertEquals(1, ((TextView) w.findViewById(id)).getLineCount());
		}
		int listed = listed(R.id.picturelv);
		click(R.id.capture_ll);
		// Exactly one .jpg afterwards, decodable under native graphics, shows that the capture
		// wrote one real image.
		File[] files = new File(new MyPath().PATH_PHOTO).listFiles();
		assertTrue(files.length == 1 && files[0].getName().endsWith(".jpg"));
		assertTrue(BitmapFactory.decodeFile(files[0].getPath()) != null);
		assertEquals(listed + 1, listed(R.id.picturelv));
		View shown = w.findViewById(R.id.capture_show);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// 2100 ms passes the 2 s that the captured picture stays shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.GONE, shown.getVisibility());
		sdk.failNext("H264DVRCatchPicInBuffer");
		click(R.id.capture_ll);
		assertEquals(str(R.string.screenshot_f), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(new MyPath().PATH_PHOTO).listFiles().length);
	}

	/** Record on a playing window makes a new .avi that the video list shows; again stops it. */
	@Test
	public void records() throws Exception {
		open(0, 0);
		int listed = listed(R.id.videolv);
		// Window 1 was never opened, so recording on it leaves state 1; on window 0, which plays,
		// the state becomes 3 and one .avi appears.
		tap(view(1), false, 1);
		click(R.id.record_ll);
		assertEquals(1, view(1).getRecordState());
		tap(view(0), false, 1);
		click(R.id.record_ll);
		assertEquals(3, view(0).getRecordState());
		assertEquals(R.drawable.recording, icon(R.id.record_iv));
		File[] files = new File(new MyPath().PATH_VIDEO).listFiles();
		assertTrue(files.length == 1 && files[0].getName().endsWith(".avi"));
		assertEquals(listed + 1, listed(R.id.videolv));
		// A second click on the same window stops recording and restores the idle icon.
		click(R.id.record_ll);
		assertEquals(1, view(0).getRecordState());
		assertEquals(R.drawable.record_sel, icon(R.id.record_iv));
	}

	/** Audio toggles the selected window's sound; selecting another window moves it. */
	@Test
	public void togglesAudio() throws Exception {
		open(0, 0);
		// In each step, -1 clicks the audio button and any other value taps that window; then
		// window 0's audio state and the icon are checked. Traced: a click gives 1 and
		// audio_selected, tapping window 1 gives 2 and audio_sel, tapping window 0 gives 1 again,
		// and a click gives 0.
		int[][] steps = { { -1, 1, R.drawable.audio_selected }, { 1, 2, R.drawable.audio_sel }, { 0, 1, R.drawable.audio_selected },
				{ -1, 0, R.drawable.audio_sel } };
		for (int[] step : steps) {
			if (step[0] < 0) {
				click(R.id.audio);
			} else {
				tap(view(step[0]), false, 1);
			}
			assertEquals(step[1], view(0).getAudioState());
			assertEquals(step[2], icon(R.id.audio));
		}
	}

	/** Intercom starts voice talk with VoiceIntercom, stops again; a refused start toasts. */
	@Test
	public void intercom() throws Exception {
		open(0, 0);
		// voiceIntercom sits inside mBottomFucsHolder and is read by reflection two levels deep.
		VoiceIntercom voice = (VoiceIntercom) field(field(w, "mBottomFucsHolder"), "voiceIntercom");
		click(R.id.voicecom);
		// The start is awaited, while the stop is checked right after its click.
		waitFor(() -> icon(R.id.voicecom) == R.drawable.voicecom_selected);
		assertTrue(w.lVoiceHandle > 0 && voice.isStarted());
		click(R.id.voicecom);
		assertFalse(w.lVoiceHandle != 0 || voice.isStarted());
		assertEquals(R.drawable.voicecom_sel, icon(R.id.voicecom));
		sdk.failNext("StartVoiceComMR");
		click(R.id.voicecom);
		TestSupport.waitForToast(R.string.intercom_f);
		assertEquals(R.drawable.voicecom_sel, icon(R.id.voicecom));
		click(R.id.voicecom);
		waitFor(() -> voice.isStarted());
		// Pressing back while talking must end the talk as the activity finishes.
		key(KeyEvent.KEYCODE_BACK);
		waitFor(() -> w.isFinishing());
		assertFalse(voice.isStarted());
	}

	/** With the device's alarm on, a raised alarm blinks the icon and rings; the icon lists and clears alarms. */
	@Test
	public void showsAlarms() throws Exception {
		// The device's alarm setting is stored as "open" before login, so the live view opens its
		// alarm channel.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).AddDevSetInfo(SN1, "open", "");
		open(0, 0);
		assertTrue(sdk.isAlarmChanOpen(dev.LoginId));
		SoundPool pool = (SoundPool) field(music, "m_MusicMP");
		// Marking the alarm sound as loaded lets the shadow SoundPool record that it was played.
		shadowOf(pool).notifyResourceLoaded(R.raw.alarmsound, true);
		idle();
		// Raised with channel 2, event 3 and status 1, the alarm is listed as channel 2, the text
		// of Config.AlarmEvent[3] with a timestamp, and Config.AlarmStatus[1].
		assertEquals(1, sdk.raiseAlarm(SN1, 2, 3, 1));
		idle();
		View icon = w.findViewById(R.id.alarm_show);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(icon.getAnimation() != null);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarmsound));
		// The first click hides the icon and lists the alarms; the second click lists none, so
		// listing also clears them.
		icon.performClick();
		idle();
		assertEquals(View.GONE, icon.getVisibility());
		Adapter rows = alarmList();
		assertEquals(1, rows.getCount());
		Map<?, ?> row = (Map<?, ?>) rows.getItem(0);
		assertEquals(2, row.get("channel"));
		assertTrue(row.get("alarminfo").toString().matches(str(Config.AlarmEvent[3]) + " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(str(Config.AlarmStatus[1]), row.get("status"));
		icon.performClick();
		idle();
		assertEquals(0, alarmList().getCount());
		// Clearing a reference-held store and removing the ring service checks that a later alarm
		// is still kept and listed without either.
		Object store = field(w, "malarmInfoAll");
		if (store instanceof Reference) {
			((Reference<?>) store).clear();// as memory pressure clears a soft reference
		}
		Field ring = WindowViewDlg.class.getDeclaredField("mMusicService");
		ring.setAccessible(true);
		ring.set(w, null);// the ring service not connected yet
		sdk.raiseAlarm(SN1, 1, 3, 1);
		idle();
		icon.performClick();
		idle();
		assertEquals(1, alarmList().getCount());
	}

	/** Full screen turns landscape and hides the bars; back returns to portrait, then stops and closes; volume keys. */
	@Test
	public void fullScreenAndBack() throws Exception {
		open(0, 0);
		long h = chn(0).Playhandle;
		// Requesting landscape does not turn the screen here, so rotate() applies the orientation
		// and checks the bars.
		click(R.id.full_wnd_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.getRequestedOrientation());
		rotate("land", View.GONE);
		// The first back only leaves full screen; the second back finishes, closes the stream and
		// leaves channel 1 at status 10.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, w.getRequestedOrientation());
		rotate("port", View.VISIBLE);
		AudioManager am = (AudioManager) w.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Each volume key moves the music stream by one step.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(w.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		waitFor(() -> w.isFinishing());
		assertFalse(sdk.isRealPlaying(h));
		assertEquals(10, chn(0).devStatus);
	}

	/** A dropped connection reaches the live view, which toasts and closes; the device is logged out. */
	@Test
	public void disconnects() throws Exception {
		open(0, 0);
		// dropConnection reports 1 for the device; the live view then toasts and closes, and the
		// device ends at status 7 with no channels.
		assertEquals(1, sdk.dropConnection(SN1));
		TestSupport.waitForToast(R.string.dev_disconnect);
		waitFor(() -> w.isFinishing());
		assertEquals(7, dev.devStatus);
		assertTrue(dev.ChnInfoList.isEmpty());
	}

	/** Playback stops the channels and opens remote playback for the channel; settings get the device's login. */
	@Test
	public void opensPlaybackAndSettings() throws Exception {
		// Button 2 starts the view on window 2, which open() does not wait for, so the test waits
		// here.
		open(0, 2);
		waitFor(() -> view(2).mplaystatus == 2);
		long h = chn(2).Playhandle;
		click(R.id.y_playback);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		Intent it = shadowOf(w).getNextStartedActivity();
		assertEquals(RemotePlayBackActivity.class.getName(), it.getComponent().getClassName());
		// The extras pass the device's login id and the same index 2 that picked the button.
		assertEquals(dev.LoginId, it.getLongExtra("LoginId", 0));
		assertEquals(2, it.getIntExtra("ChannelNo", -1));
		assertFalse(sdk.isRealPlaying(h));
		click(R.id.otherfucs);
		it = shadowOf(w).getNextStartedActivity();
		assertEquals(DevSettingActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(dev.LoginId, it.getLongExtra("LoginId", 0));
		assertEquals(SN1, it.getStringExtra("Snid"));
		assertEquals("admin", it.getStringExtra("Name"));
		assertEquals("123456", it.getStringExtra("PassWord"));
	}

	// ---- helpers ----

	/** Logs in as demo, logs the device in from the list, taps its channel button and starts the live view. */
	private void open(int group, int chn) throws Exception {
		// The music service is made bindable before any activity binds to it, and it is kept so
		// showsAlarms can reach its SoundPool.
		music = TestSupport.bindable(MusicService.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.passwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MyEyeMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exlistview_devicelist);
		// Group positions count the list's header views, and the expansion comes later, hence the
		// wait.
		list.performItemClick(null, list.getHeaderViewsCount() + group, 0);
		waitFor(() -> list.isGroupExpanded(group));
		// dev is the app's own DevInfo, so chn() and the status checks see its live changes.
		dev = EphemeralData.getInstance(main).mDevInfoList.get(group);
		// Laying out the main screen creates the expanded group's rows, which hold the channel
		// buttons.
		layout(main.getWindow().getDecorView());
		main.findViewById(Config.btn_id[chn]).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		ctl = Robolectric.buildActivity(WindowViewDlg.class, it).setup();
		w = ctl.get();
		idle();
		// Only a start from button 0 is awaited; other buttons leave their window for the test to
		// handle.
		if (chn == 0) {
			waitFor(() -> view(0).mplaystatus == 2);
		}
		// The layout gives the views sizes for line counts and taps.
		layout(w.getWindow().getDecorView());
	}

	private void click(int id) {
		w.findViewById(id).performClick();
		idle();
	}

	private String title() {
		return ((TextView) w.findViewById(R.id.wndno_title)).getText().toString();
	}

	/** How many files a list of the main screen shows. */
	private int listed(int id) {
		return ((ListView) main.findViewById(id)).getAdapter().getCount();
	}

	private int icon(int id) {
		return shadowOf(((ImageView) w.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void key(int code) {
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	/** Turns the screen and checks the bars' visibility. */
	private void rotate(String orientation, int bars) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		ctl.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
		for (View bar : new View[] { w.main_fucs, w.bottomtr, w.changell, w.findViewById(R.id.title) }) {
			assertEquals(bars, bar.getVisibility());
		}
	}

	/** The rows of the alarm list dialog the alarm icon shows last. */
	private static Adapter alarmList() {
		return ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getAdapter();
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MySurfaceView view(int i) {
		return w.wndViews.views[i];
	}

	private ChnInfo chn(int i) {
		return dev.ChnInfoList.get(i);
	}

	private String status() {
		return w.playstate_tv.getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String line(int n, int res) {
		// For example, line(2, R.string.open_channel_f) gives the channel word, ":2 " and that
		// text.
		return str(R.string.channel) + ":" + n + " " + str(res);
	}

	/** A single tap (center: the play button) or, with two, a double tap on the window. */
	private void tap(View v, boolean center, int taps) {
		layout(w.getWindow().getDecorView());
		// The center hits the play button; (3, 3) hits the window itself and selects it.
		float x = center ? v.getWidth() / 2f : 3, y = center ? v.getHeight() / 2f : 3;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < taps; i++, t += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		}
		// 400 ms passes the double-tap timeout, so a lone tap is delivered as a single tap before
		// the checks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
