/*
 * Runs the main screen of the app under Robolectric after logging in, either with the try button
 * or as server user demo. It exercises the sliding menu; adding devices by serial, address, QR
 * scan and LAN search; logging devices in; editing and deleting them; server-mode account changes;
 * the banner; and pull-to-refresh. Helpers click by view id and then idle the main looper, so
 * posted UI work has run before the next assertion. Results are checked through the list's group
 * count and texts, the database via db(), and the server account via account(). Several tests hold
 * the NetSdk monitor so a device login cannot finish while they act.
 */
package com.mobile.ezeye;

import static com.mobile.ezeye.TestSupport.field;
import static com.mobile.ezeye.TestSupport.waitFor;
import static com.mobile.ezeye.TestSupport.waitForToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jr.DevInfo;
import com.jr.NetSdk;
import com.mobile.ezeye.activity.CaptureActivity;
import com.mobile.ezeye.activity.LoginActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.adapter.MyExpandableListAdapter;
import com.mobile.ezeye.db.DBHelper;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.view.MyButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu and the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * SN1 is also the first result of the LAN search checked in lanSearchAndShake.
	 */
	private static final String SN1 = "EZSN000000000001", SN2 = "EZSN000000000002", SN3 = "EZSN000000000003";
	/**
	 * Kept so addBySerial can pause, stop and destroy the main activity before logging in again.
	 */
	private ActivityController<MyEyeMainActivity> ctl;
	private MyEyeMainActivity main;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Every MediaPlayer data source reports a 1000 ms duration with no preparation delay, so
		// the shake sound can play in lanSearchAndShake.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Menu button and menu key slide the menu; each row shows its panel and sets the title. */
	@Test
	public void menu() throws Exception {
		start(null);
		View menu = main.findViewById(R.id.listview_listshow);
		// Four toggles from a closed menu: clicks on passes 0 and 1, the menu key on passes 2 and
		// 3. The menu is showing after each even pass, so pass 0 opens it and pass 1 closes it.
		for (int i = 0; i < 4; i++) {
			assertEquals(i % 2 == 1, menu.isShown());
			if (i < 2) {
				click(R.id.btn_showmenu);
			} else {
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				idle();
			}
			assertEquals(i % 2 == 0, main.getSlidingMenu().isMenuShowing());
		}
		assertFalse(menu.isShown());
		int[] panels = { R.id.relativeLayout_devicelist, R.id.relativeLayout_video, R.id.relativeLayout_photo, R.id.relativeLayout_setting };
		String[] titles = { "Device list", "Videos", "Pictures", "Settings" };
		// Titles and panels are indexed by row; row 0 is visited last so the device list panel is
		// showing at the end.
		for (int row : new int[] { 1, 2, 3, 0 }) {
			menuRow(row);
			assertFalse(menu.isShown());
			assertEquals(titles[row], text(R.id.txt_choose));
			for (int i = 0; i < 4; i++) {
				assertEquals(i == row, shown(panels[i]));
			}
		}
	}

	/** Add by serial: empty gives sn_error, a saved one sn_cf; the device is saved and listed after a restart. */
	@Test
	public void addBySerial() throws Exception {
		start(null);
		// With no user, add does not wait for a new row, so the toast wait is the only check here.
		add(R.id.sn_btn, "", null, null, null);
		waitForToast(R.string.sn_error);
		// SN1 with credentials adds one row, after which the add panel all_dev_layout must be
		// hidden.
		add(R.id.sn_btn, SN1, null, "admin", "123456");
		waitForToast(R.string.add_dev_s);
		assertFalse(shown(R.id.all_dev_layout));
		// The same serial again must give sn_cf and leave exactly one row.
		add(R.id.sn_btn, SN1, null, null, null);
		waitForToast(R.string.sn_cf);
		assertEquals(1, count());
		// The activity is destroyed and the state reset, so the row seen after the new login must
		// come from the saved device.
		ctl.pause().stop().destroy();
		TestSupport.reset();
		start(null);
		assertEquals(1, count());
		assertEquals(SN1, groupText(0));
	}

	/** Add by address and port: empty gives ip_error, a duplicate ip_cf; saved in the database. */
	@Test
	public void addByAddress() throws Exception {
		start(null);
		add(R.id.ip_btn, "", "34567", null, null);
		waitForToast(R.string.ip_error);
		// An empty port has no toast to check, but the device must not be added.
		add(R.id.ip_btn, "192.0.2.11", "", null, null);
		assertEquals(0, count());
		add(R.id.ip_btn, "192.0.2.11", "34567", "admin", "123456");
		waitForToast(R.string.add_dev_s);
		assertEquals("192.0.2.11", groupText(0));
		DevInfo d = db().get(0);
		// Checks the stored record: address, port, Socketstyle 0 and user name, joined with
		// colons.
		assertEquals("192.0.2.11:34567:0:admin", d.Ip + ":" + d.TCPPort + ":" + d.Socketstyle + ":" + new String(d.UserName));
		// The same address and port again must give ip_cf, with still one record stored.
		add(R.id.ip_btn, "192.0.2.11", "34567", null, null);
		waitForToast(R.string.ip_cf);
		assertEquals(1, db().size());
	}

	/** The core button decodes a QR code from camera frames; a serial fills the field, other text gives sn_invalid. */
	@Test
	public void qrScan() throws Exception {
		start(null);
		click(R.id.add_dev_btn);
		click(R.id.sn_btn);
		// After a scan of SN3, the serial field must hold it.
		scan(SN3);
		assertEquals(SN3, text(R.id.edt_serial));
		// Text that is not a serial must give sn_invalid and leave the earlier serial in the
		// field.
		scan("http://example.invalid/x");
		waitForToast(R.string.sn_invalid);
		assertEquals(SN3, text(R.id.edt_serial));
	}

	/** A shake (vibration, sound) or the search button lists the LAN recorders; select all, OK adds once; cancel; none found. */
	@Test
	public void lanSearchAndShake() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start(null);
		// An accelerometer reading of 25, 5, 9 must count as a shake: the vibrator gets the
		// pattern 500, 200, 500, 200 and the list dialog's player starts.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25, 5, 9 }).build());
		assertArrayEquals(new long[] { 500, 200, 500, 200 }, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// The player is read by reflection through the fields mRightHolder and mDeviceListDlg.
		MediaPlayer player = (MediaPlayer) field(field(field(main, "mRightHolder"), "mDeviceListDlg"), "player");
		assertTrue(player.isPlaying());
		// Advances the main looper 2 s; the search results panel must then show and the sound must
		// have stopped.
		idleFor(2000);
		waitFor(() -> shown(R.id.showdevicelist_rl));
		assertFalse(player.isPlaying());
		ListView found = (ListView) main.findViewById(R.id.s_devicelv);
		// The results list wraps its adapter with header rows, so the 3 results are counted on the
		// wrapped adapter and the first result is child 1.
		assertEquals(3, ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(SN1, ((TextView) found.getChildAt(1).findViewById(R.id.search_dev_name)).getText().toString());
		assertFalse(views(found, CheckBox.class).get(0).isChecked());
		click(R.id.selectall_btn);
		for (CheckBox c : views(found, CheckBox.class)) {
			assertTrue(c.isChecked());
		}
		// Pass 0 uses the shown results, and passes 1 and 2 search and select all again. OK twice
		// and then cancel must leave exactly 3 devices listed and stored, so a second OK adds no
		// duplicates.
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				search();
				click(R.id.selectall_btn);
			}
			click(i < 2 ? R.id.s_ok_btn : R.id.s_cancel_btn);
			assertFalse(shown(R.id.search_device));
			assertEquals(3, count());
			assertEquals(3, db().size());
		}
		// The next SearchDevice call fails, so the search button must lead to the toast text
		// checked below.
		NetSdk.getInstance().failNext("SearchDevice");
		click(R.id.add_dev_btn);
		click(R.id.sn_btn);
		click(R.id.search_btn);
		waitFor(() -> ShadowToast.showedToast("没有设备"));
	}

	/** A tap logs the device in (progress bar, logining2 on a second tap) and shows its channels 8 a page; a wrong password fails. */
	@Test
	public void deviceLogin() throws Exception {
		start(null);
		add(R.id.sn_btn, SN2, null, "admin", "123456");
		add(R.id.ip_btn, "192.0.2.13", "34567", "admin", "");
		add(R.id.ip_btn, "192.0.2.11", "34567", "admin", "bad");
		tapGroup(1);
		waitFor(() -> list.isGroupExpanded(1));
		// One-element array so the lambda can record the group index passed to the listener.
		int[] touched = { -1 };
		((MyExpandableListAdapter) list.getExpandableListAdapter()).setOnGroupTouchListener(g -> touched[0] = g);
		int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// Clicking group 1's child pager must report group 1 to the group touch listener.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.child_pager).performClick();
		assertEquals(1, touched[0]);
		// While the monitor is held, group 0's login stalls with a thread blocked in onLoginDev
		// and the progress bar visible, and a second tap must give logining2.
		synchronized (NetSdk.getInstance()) {
			tapGroup(0);
			assertEquals(View.VISIBLE, group(0).findViewById(R.id.logining_pb).getVisibility());
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED
					&& t.getStackTrace().length > 0 && t.getStackTrace()[0].getMethodName().equals("onLoginDev")));
			tapGroup(0);
			waitForToast(R.string.logining2);
		}
		// Once the monitor is released, group 0 must expand, group 1 collapse, and the progress
		// bar hide.
		waitFor(() -> list.isGroupExpanded(0) && !list.isGroupExpanded(1));
		assertEquals(View.GONE, group(0).findViewById(R.id.logining_pb).getVisibility());
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		ViewPager pager = (ViewPager) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.child_pager);
		// Group 0's channels fill 2 pager pages of 8 buttons each, so 16 visible MyButton views
		// are found.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(16, views(pager, MyButton.class).size());
		tapGroup(2);
		// The device with the wrong password must fail with login_failed followed by the SDK's
		// server address. It stays collapsed, and group 0 stays expanded.
		String failed = main.getString(R.string.login_failed) + "：" + NetSdk.getInstance().GetRealServerIp();
		waitFor(() -> ShadowToast.showedToast(failed));
		assertFalse(list.isGroupExpanded(2));
		assertTrue(list.isGroupExpanded(0));
	}

	/** Edit flips to the edit panel with the device's fields; cancel keeps them, OK saves them to the database. */
	@Test
	public void edit() throws Exception {
		start(null);
		add(R.id.sn_btn, SN3, null, "admin", "");
		// Pass one edits and cancels; pass two renames to Garage and confirms. idleFor(600) runs
		// main-looper work due within 600 ms before the visibility checks.
		for (String name : new String[] { null, "Garage" }) {
			editGroup(0);
			assertTrue(shown(R.id.device_edit) && !list.isShown());
			// With no name set, the edit panel shows the serial as the device name.
			assertEquals(SN3 + "/" + SN3 + "/admin", text(R.id.txt_serial) + "/" + text(R.id.devname) + "/" + text(R.id.username));
			setText(R.id.devname, name == null ? "Lost" : name);
			setText(R.id.passwd, "pw");
			click(name == null ? R.id.btn_cancel : R.id.btn_confirm);
			idleFor(600);
			assertTrue(list.isShown() && !shown(R.id.device_edit));
		}
		waitForToast(R.string.modify_dev_s);
		assertEquals("Garage", groupText(0));
		// The stored name is decoded as GBK; the stored password is the one entered on the
		// confirmed pass.
		assertEquals("Garage/pw", new String(db().get(0).DevName, "GBK") + "/" + db().get(0).PassWord);
		add(R.id.sn_btn, SN1, null, "admin", "123456");
		// With the monitor held, group 1 is still logging in when group 0 is edited, and the
		// rename must still be saved.
		synchronized (NetSdk.getInstance()) {
			tapGroup(1);
			editGroup(0);
		}
		waitFor(() -> list.isGroupExpanded(1));
		setText(R.id.devname, "Shed");
		click(R.id.btn_confirm);
		idleFor(600);
		assertEquals("Shed", groupText(0));
		editGroup(0);
		// An empty name makes the row show the serial again.
		setText(R.id.devname, "");
		click(R.id.btn_confirm);
		idleFor(600);
		assertEquals(SN3, groupText(0));
	}

	/** A long press shows the delete button; delete removes the device, but is refused while it logs in; later rows log in as themselves. */
	@Test
	public void delete() throws Exception {
		start(null);
		add(R.id.sn_btn, SN2, null, "admin", "123456");
		add(R.id.sn_btn, SN3, null, "admin", "");
		// Deleting group 0 while its login is stalled must be refused with delete_dev_error.
		synchronized (NetSdk.getInstance()) {
			tapGroup(0);
			deleteGroup(0);
			waitForToast(R.string.delete_dev_error);
		}
		waitFor(() -> list.isGroupExpanded(0));
		deleteGroup(1);
		waitForToast(R.string.delete_dev_s);
		assertEquals(1, count());
		assertEquals(SN2, groupText(0));
		assertEquals(1, db().size());
		assertEquals(SN2, db().get(0).SerialNumber);
		add(R.id.sn_btn, SN3, null, "admin", "");
		add(R.id.sn_btn, SN1, null, "admin", "123456");
		// After this deletion, tapping group 1 must log in only that row; the entry now first
		// keeps LoginId 0.
		deleteGroup(0);
		waitFor(() -> count() == 2);
		tapGroup(1);
		waitFor(() -> list.isGroupExpanded(1));
		assertEquals(View.GONE, group(1).findViewById(R.id.logining_pb).getVisibility());
		assertEquals(0, EphemeralData.getInstance(main).mDevInfoList.get(0).LoginId);
		add(R.id.sn_btn, SN2, null, "admin", "123456");
		// The third entry's record is captured before its row is tapped and group 0 is deleted
		// under the monitor; it must still log in and reach devStatus 6.
		DevInfo d = EphemeralData.getInstance(main).mDevInfoList.get(2);
		synchronized (NetSdk.getInstance()) {
			tapGroup(2);
			deleteGroup(0);
		}
		waitFor(() -> d.LoginId > 0);
		assertEquals(6, d.devStatus);
	}

	/** In server mode: add, edit and delete change the account on the server; a refused add gives add_dev_f. */
	@Test
	public void serverMode() throws Exception {
		// Server mode lists the demo account's devices, the first named Front door.
		start("demo");
		assertEquals("Front door", groupText(0));
		// SN3 is added twice: the first add gives add_dev_s and the repeat add_dev_f, and the
		// account holds 3 devices after each.
		for (int r : new int[] { R.string.add_dev_s, R.string.add_dev_f }) {
			click(R.id.add_dev_btn);
			setText(R.id.edt_serial, SN3);
			click(R.id.btn_add);
			waitForToast(r);
			assertEquals(3, account().size());
		}
		editGroup(0);
		setText(R.id.devname, "Porch");
		click(R.id.btn_confirm);
		waitForToast(R.string.modify_dev_s);
		assertEquals("Porch", new String(account().get(0).DevName, "GBK"));
		tapGroup(0);
		waitFor(() -> list.isGroupExpanded(0));
		// A delete of group 2 and two taps on the expanded group 0 happen while the monitor is
		// held. Afterwards the account and the list hold 2 devices, group 1 reads Warehouse, and
		// the local database is empty.
		synchronized (NetSdk.getInstance()) {
			deleteGroup(2);
			tapGroup(0);
			tapGroup(0);
		}
		waitForToast(R.string.delete_dev_s);
		assertEquals("Warehouse", groupText(1));
		assertEquals(2, account().size());
		assertEquals(2, count());
		assertTrue(db().isEmpty());
	}

	/** The banner advances every 5 s; pulling the device list or the search list down ends its refresh. */
	@Test
	public void bannerAndPullToRefresh() throws Exception {
		start(null);
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner);
		// The banner has 3 pages and starts at 0; waitFor must see it advance to page 1 without
		// any input.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		waitFor(() -> banner.getCurrentItem() == 1);
		pull(list);
		search();
		pull((ListView) main.findViewById(R.id.s_devicelv));
	}

	/**
	 * Both the header and the adapter's last row start at measured height 0. A drag from y 5 to
	 * 400 in 25-pixel steps must switch the header to release_refresh text. Lifting must return it
	 * to pull_refresh text with height 0.
	 */
	private void pull(ListView lv) {
		TextView header = (TextView) lv.getChildAt(0);
		for (View row : new View[] { header, lv.getAdapter().getView(lv.getCount() - 1, null, lv) }) {
			row.measure(0, 0);// unspecified, as a list measures a row of height 0
			assertEquals(0, row.getMeasuredHeight());
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 400; y += 25) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertTrue(header.getText().toString().startsWith(main.getString(R.string.devicelist_release_refresh)));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 400, 0));
		idle();
		assertTrue(header.getText().toString().startsWith(main.getString(R.string.devicelist_pull_refresh)));
		assertEquals(0, header.getLayoutParams().height);
	}

	/**
	 * Waits until GetRealServerIp returns a non-empty address before pressing a button. With user
	 * null it presses try_btn without credentials; otherwise it logs in with that user and
	 * password 123456. It then polls for the started main activity and builds it.
	 */
	private void start(String user) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> NetSdk.getInstance().GetRealServerIp().length() > 0);
		if (user != null) {
			((EditText) login.findViewById(R.id.username)).setText(user);
			((EditText) login.findViewById(R.id.passwd)).setText("123456");
		}
		login.findViewById(user == null ? R.id.try_btn : R.id.login_btn).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		ctl = Robolectric.buildActivity(MyEyeMainActivity.class, next[0]).setup();
		main = ctl.get();
		list = (ExpandableListView) main.findViewById(R.id.exlistview_devicelist);
		idle();
	}

	/**
	 * Opens the add panel only if it is hidden, picks serial or address mode, fills the fields and
	 * presses add; credentials go in the senior section. It waits for the group count to grow by
	 * one only when user is given, so callers check failures by toast.
	 */
	private void add(int mode, String key, String port, String user, String password) throws Exception {
		if (!shown(R.id.all_dev_layout)) {
			click(R.id.add_dev_btn);
		}
		click(mode);
		boolean sn = mode == R.id.sn_btn;
		setText(sn ? R.id.edt_serial : R.id.edt_ip, key);
		if (port != null) {
			setText(R.id.edt_port, port);
		}
		if (user != null) {
			click(R.id.btn_senior);
			setText(sn ? R.id.edt_sn_username : R.id.edt_local_username, user);
			setText(sn ? R.id.edt_sn_password : R.id.edt_local_password, password);
		}
		int before = count();
		click(R.id.btn_add);
		if (user != null) {
			waitFor(() -> count() == before + 1);
		}
	}

	private void search() throws Exception {
		click(R.id.add_dev_btn);
		click(R.id.sn_btn);
		click(R.id.search_btn);
		waitFor(() -> shown(R.id.showdevicelist_rl));
	}

	/**
	 * Starts a scan with core_btn and builds CaptureActivity from the intent started for a result.
	 * It feeds two 640x480 YUV 4:2:0 sized frames. The first is all-white luma and must not finish
	 * the capture. The second paints the 300x300 QR code at x 170, y 90 with 0 for dark modules
	 * and must finish it. The result is passed back to the main screen.
	 */
	private void scan(String text) throws Exception {
		click(R.id.core_btn);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> cap = Robolectric.buildActivity(CaptureActivity.class, request).setup();
		Camera camera = (Camera) field(cap.get(), "mCamera");
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(cap.get().isFinishing());
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(y + 90) * 640 + x + 170] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(cap.get().isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(cap.get()).getResultCode(), shadowOf(cap.get()).getResultIntent());
		cap.pause().stop().destroy();
		idle();
	}

	private void menuRow(int row) {
		click(R.id.btn_showmenu);
		ListView rows = (ListView) main.findViewById(R.id.listview_listshow);
		rows.performItemClick(rows.getChildAt(row), row, row);
		idle();
	}

	/**
	 * Presses the group's edit button, then runs main-looper work due within 600 ms.
	 */
	private void editGroup(int g) {
		group(g).findViewById(R.id.btn_edit).performClick();
		idleFor(600);
	}

	/**
	 * A long press must make the group's delete button visible; the row is looked up again
	 * afterwards to get its current view.
	 */
	private void deleteGroup(int g) {
		group(g).performLongClick();
		idle();
		View button = group(g).findViewById(R.id.btn_delete);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle();
	}

	/**
	 * Clicks a group with its flat position and item id, as the list does for a tap.
	 */
	private void tapGroup(int g) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		list.performItemClick(group(g), flat, list.getItemIdAtPosition(flat));
		idle();
	}

	/**
	 * Scrolls the group to the top so its row view exists, then returns the child at its offset
	 * from the first visible position.
	 */
	private View group(int g) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		list.setSelectionFromTop(flat, 0);
		idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private String groupText(int g) {
		return ((TextView) group(g).findViewById(R.id.txt_device)).getText().toString();
	}

	private int count() {
		return list.getExpandableListAdapter().getGroupCount();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> views(View v, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (v.getVisibility() == View.VISIBLE && cls.isInstance(v)) {
			out.add((T) v);
		} else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
			}
		}
		return out;
	}

	private List<DevInfo> db() {
		return DBHelper.getInstance(main).getDevInfo();
	}

	/**
	 * Asks the SDK for up to 10 devices of user demo and trims the array to the count it returns.
	 */
	private List<DevInfo> account() {
		DevInfo[] infos = new DevInfo[10];
		Arrays.setAll(infos, i -> new DevInfo());
		return Arrays.asList(infos).subList(0, (int) NetSdk.getInstance().GetDeviceByUserName(infos, 10, "demo", "123456"));
	}

	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private void setText(int id, String s) {
		((EditText) main.findViewById(id)).setText(s);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper's clock by ms, running the tasks due within that time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
