/*
 * Drives the app through Robolectric from login to the live view and on into the device settings
 * screen. It checks the alarm switch, the encode and record configuration screens and alarm push
 * notifications against the NetSdk instance. Each test first calls enterLiveView, which logs in,
 * expands the first device group and opens a channel. openSettings and openRow then take the next
 * started activity from the previous screen and build it, so they only work after enterLiveView.
 * The fields live and push are set by those helpers and read later in the same test.
 */
package com.mobile.ezeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jr.NetSdk;
import com.mobile.ezeye.activity.DevSettingActivity;
import com.mobile.ezeye.activity.GuideActivity;
import com.mobile.ezeye.activity.LoginActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.WindowViewDlg;
import com.mobile.ezeye.config.Config;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.devsetting.EncodeConfig;
import com.mobile.ezeye.devsetting.RecordConfig;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.service.MusicService;
import com.mobile.ezeye.service.PushService;
import com.mobile.ezeye.utils.MyUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsTest {
	/**
	 * Serial of the device the live view opens; the stored alarm flag is read back from DBHelper
	 * under this key.
	 */
	private static final String SN = "EZSN000000000001";
	/**
	 * Taken from NetSdk.getInstance() after the reset in setUp, and used to query alarm-channel
	 * state and to push alarms.
	 */
	private NetSdk sdk;
	/**
	 * Set by enterLiveView; openSettings clicks a button on it and loginId reads device data
	 * through it, so both need enterLiveView first.
	 */
	private WindowViewDlg live;
	/**
	 * Set only by openSettings, so alarmPush must open a settings screen before it reads the push
	 * UUID.
	 */
	private PushService push;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		sdk = NetSdk.getInstance();
	}

	/** The alarm switch toggles icon, alarm channel and stored state; the live view reopens it on entry. */
	@Test
	public void alarmSwitch() throws Exception {
		enterLiveView();
		long loginId = loginId();
		// No alarm channel is open for this login before the switch is touched, matching the off
		// icon checked next.
		assertFalse(sdk.isAlarmChanOpen(loginId));
		DevSettingActivity set = openSettings();
		assertEquals(R.drawable.autologin_off, icon(set));
		// Row 0 is the alarm switch. One click must show the on icon, open the alarm channel and
		// store true for SN.
		clickRow(set, 0);
		assertEquals(R.drawable.autologin_on, icon(set));
		assertTrue(sdk.isAlarmChanOpen(loginId));
		assertTrue(DBHelper.getInstance(set).getAlarmable(SN));

		// A new settings screen must read the stored state back, so its icon starts on.
		set = openSettings();
		assertEquals(R.drawable.autologin_on, icon(set));
		clickRow(set, 0);
		assertEquals(R.drawable.autologin_off, icon(set));
		assertFalse(sdk.isAlarmChanOpen(loginId));
		assertFalse(DBHelper.getInstance(set).getAlarmable(SN));
		// A third click turns the switch back on, so the stored flag is true when the state is
		// reset and the live view is entered again.
		clickRow(set, 0);

		// After the reset the login id is read again for the new login, and the fresh live view
		// must have opened its alarm channel.
		TestSupport.reset();
		enterLiveView();
		assertTrue(sdk.isAlarmChanOpen(loginId()));
	}

	/** Encode settings show the recorder's values, save changes back and show them again. */
	@Test
	public void encodeSettings() throws Exception {
		enterLiveView();
		// Row 1 of the settings list opens EncodeConfig; the spinners and bitrate field start from
		// the recorder's values.
		EncodeConfig enc = openRow(EncodeConfig.class, 1);
		assertEquals("720P", spinner(enc, R.id.resolution).getSelectedItem());
		assertEquals(25, spinner(enc, R.id.framerate).getSelectedItem());
		EditText bitrate = (EditText) enc.findViewById(R.id.bitrate);
		assertEquals("2048", bitrate.getText().toString());
		// An empty bitrate must be refused with the bitrate error toast, and the screen must stay
		// open.
		bitrate.setText("");
		enc.findViewById(R.id.save_btn).performClick();
		assertEquals(enc.getString(R.string.playback_bitrate_error), ShadowToast.getTextOfLatestToast());
		assertFalse(enc.isFinishing());
		// Positions 3 and 14 must read back as "1080P" and 15 when the screen is reopened below.
		spinner(enc, R.id.resolution).setSelection(3);
		spinner(enc, R.id.framerate).setSelection(14);
		bitrate.setText("1024");
		enc.findViewById(R.id.save_btn).performClick();
		assertEquals(enc.getString(R.string.playback_save_s), ShadowToast.getTextOfLatestToast());
		assertTrue(enc.isFinishing());

		enc = openRow(EncodeConfig.class, 1);
		assertEquals("1080P", spinner(enc, R.id.resolution).getSelectedItem());
		assertEquals(15, spinner(enc, R.id.framerate).getSelectedItem());
		assertEquals("1024", ((EditText) enc.findViewById(R.id.bitrate)).getText().toString());
	}

	/** Record settings show the recorder's mode and pre-record time, save changes back and show them again. */
	@Test
	public void recordSettings() throws Exception {
		enterLiveView();
		// Row 2 of the settings list opens RecordConfig.
		RecordConfig rec = openRow(RecordConfig.class, 2);
		assertEquals("Always", spinner(rec, R.id.recordmode).getSelectedItem());
		assertEquals(5, spinner(rec, R.id.prerecord).getSelectedItem());
		// Position 2 of the mode spinner reads back as "Off", and position 30 of the pre-record
		// spinner as 30, once the screen is reopened.
		spinner(rec, R.id.recordmode).setSelection(2);
		spinner(rec, R.id.prerecord).setSelection(30);
		rec.findViewById(R.id.save_btn).performClick();
		assertEquals(rec.getString(R.string.playback_save_s), ShadowToast.getTextOfLatestToast());
		assertTrue(rec.isFinishing());

		rec = openRow(RecordConfig.class, 2);
		assertEquals("Off", spinner(rec, R.id.recordmode).getSelectedItem());
		assertEquals(30, spinner(rec, R.id.prerecord).getSelectedItem());
	}

	/** The settings screen sets up alarm push; a pushed alarm shows a notification that opens the app. */
	@Test
	public void alarmPush() throws Exception {
		enterLiveView();
		openSettings();
		// Retries pushing event 20 until the SDK reports it delivered, which needs the push set up
		// by the settings screen opened above.
		TestSupport.waitFor(() -> sdk.pushAlarm(20, 1));
		// The UUID must start with EZPUSH and then the MAC address without colons, upper-cased and
		// cut to 12 characters; for example, 02:00:00:00:00:00 gives EZPUSH020000000000.
		String mac = MyUtils.getMacAddress().replace(":", "").toUpperCase();
		assertTrue(push.getUUID().startsWith("EZPUSH" + mac.substring(0, Math.min(12, mac.length()))));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs pending main-looper work, so a notification posted for event 20 would exist before
		// the check that it is absent.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(110));
		// Event 3 must post notification 110 with the fuc_alarm title. Its text is the event's
		// string from Config.PushEvent, a space, and a current-year date-time in yyyy-MM-dd
		// HH:mm:ss form.
		assertTrue(sdk.pushAlarm(3, 1));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(110);
		assertNotNull(n);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.fuc_alarm), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(text, text.matches(app.getString(Config.PushEvent[3]) + " " + year
				+ "-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The notification's content intent must launch GuideActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
	}

	/**
	 * Logs in as demo and builds the main screen from the intent it starts. It taps flat row 1 to
	 * expand group 0, then flat row 2, the group's first child, and builds WindowViewDlg from the
	 * resulting intent. MusicService is registered with TestSupport.bindable before the live view
	 * is set up.
	 */
	private void enterLiveView() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.passwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Intent next = started(login);
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class, next).setup().get();
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.exlistview_devicelist);
		// The list must be measured and laid out before getChildAt returns row views to click.
		layout(lv);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		TestSupport.waitFor(() -> lv.isGroupExpanded(0));
		// Laid out again so the child rows added by the expansion have views.
		layout(lv);
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		next = started(main);
		TestSupport.bindable(MusicService.class);
		live = Robolectric.buildActivity(WindowViewDlg.class, next).setup().get();
	}

	/**
	 * Login id of the first entry in the app's device list.
	 */
	private long loginId() {
		return EphemeralData.getInstance(live).mDevInfoList.get(0).LoginId;
	}

	/**
	 * Clicks the live view's otherfucs button and checks that it starts DevSettingActivity. It
	 * then registers PushService as bindable, keeps the service in push, and builds a new settings
	 * activity on each call.
	 */
	private DevSettingActivity openSettings() throws Exception {
		live.findViewById(R.id.otherfucs).performClick();
		Intent it = shadowOf(live).getNextStartedActivity();
		assertEquals(DevSettingActivity.class.getName(), it.getComponent().getClassName());
		push = TestSupport.bindable(PushService.class);
		return Robolectric.buildActivity(DevSettingActivity.class, it).setup().get();
	}

	/**
	 * Opens a new settings screen and clicks the given row. It fails unless the started activity
	 * is of class cls, then builds that activity.
	 */
	private <T extends Activity> T openRow(Class<T> cls, int row) throws Exception {
		DevSettingActivity set = openSettings();
		clickRow(set, row);
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Polls with peekNextStartedActivity, which leaves the intent queued, until a start appears,
	 * then removes it with getNextStartedActivity.
	 */
	private static Intent started(Activity a) throws Exception {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void clickRow(Activity set, int row) {
		ListView lv = (ListView) set.findViewById(R.id.set_lv);
		layout(lv);
		// The row index serves as both position and id.
		lv.performItemClick(lv.getChildAt(row), row, row);
	}

	private static int icon(Activity set) {
		ListView lv = (ListView) set.findViewById(R.id.set_lv);
		layout(lv);
		// Returns the resource id the first row's image drawable was created from, so the on and
		// off icons can be compared as R.drawable values.
		return shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Gives the view a fixed 480 by 800 size and layout so its child rows exist for the helpers
	 * above.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}
}
