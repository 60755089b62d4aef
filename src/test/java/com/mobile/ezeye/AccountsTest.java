package com.mobile.ezeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jr.DevInfo;
import com.jr.NetSdk;
import com.mobile.ezeye.activity.GuideActivity;
import com.mobile.ezeye.activity.LoginActivity;
import com.mobile.ezeye.activity.ModifypwdActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.RegitsterActivity;
import com.mobile.ezeye.jni.EphemeralData;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and accounts, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Start: 3 guide pages, dots follow the page, skip opens login, later starts skip the guide. */
	@Test
	public void guideFirstStartThenStraightToLogin() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mobile.ezeye");
		Activity guide = open(launcher);
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = guide.findViewById(R.id.vp);
		ViewGroup dots = guide.findViewById(R.id.guide_ll);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertDots(dots, 0);
		pager.setCurrentItem(2);
		assertDots(dots, 2);
		pager.setCurrentItem(1);
		assertDots(dots, 1);
		View skip = guide.findViewById(R.id.jumpbtn);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class, open(next(guide)).getClass());
		assertFalse(guide.getSharedPreferences("my_pref", 0).getBoolean("guide_activity", true));

		Activity again = open(launcher);
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
	}

	/** Empty fields, wrong password, unknown user, then a login that fills EphemeralData and opens main. */
	@Test
	public void loginChecksAndLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		loginAs(login, "", "123456");
		assertToast(R.string.noempty_username);
		loginAs(login, "demo", "");
		assertToast(R.string.password_error2);
		assertNull(shadowOf(login).getNextStartedActivity());
		loginAs(login, "demo", "wrong");
		TestSupport.waitForToast(R.string.modify_e);
		loginAs(login, "nobody", "123456");
		TestSupport.waitForToast(R.string.user_not_exist);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl).getVisibility());
		assertFalse(login.isFinishing());

		loginAs(login, "demo", "123456");
		Intent main = next(login);
		assertEquals(MyEyeMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("logintype", -1));
		List<DevInfo> devs = EphemeralData.getInstance(login).mDevInfoList;
		assertEquals(2, devs.size());
		for (DevInfo dev : devs) {
			assertEquals(7, dev.devStatus);
			assertEquals(dev.SerialNumber, dev.Ip);
		}
		assertEquals("EZSN000000000001", devs.get(0).SerialNumber);
		Activity shown = open(main);
		assertEquals(text(shown, R.string.main_menu_cancellation), ((Button) shown.findViewById(R.id.cancellationbtn)).getText().toString());
	}

	/** A login not logged out makes the next start log in by itself with the saved account; a saved empty field shows the form. */
	@Test
	public void autoLoginOnNextStart() throws Exception {
		loginAs(open(LoginActivity.class), "guest", "");
		ShadowToast.reset();
		LoginActivity first = open(LoginActivity.class);
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowToast.showedToast(text(first, R.string.password_error2));
		});
		assertEquals(View.VISIBLE, first.findViewById(R.id.login_rl).getVisibility());
		loginAs(first, "guest", "guest1");
		next(first);
		TestSupport.reset();
		LoginActivity second = open(LoginActivity.class);
		assertEquals("guest1", ((EditText) second.findViewById(R.id.passwd)).getText().toString());
		Intent main = next(second);
		assertEquals(1, main.getIntExtra("logintype", -1));
		assertEquals("EZSN000000000003", EphemeralData.getInstance(second).mDevInfoList.get(0).SerialNumber);
	}

	/** "Senior" shows and hides the address fields; a filled address is saved and used by the login; none reached fails it. */
	@Test
	public void seniorServerAddress() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		View ip = login.findViewById(R.id.serverip);
		View port = login.findViewById(R.id.serverport);
		TestSupport.waitFor(() -> "203.0.113.10".equals(NetSdk.getInstance().GetRealServerIp()));
		click(login, R.id.senior);
		assertEquals(View.VISIBLE, ip.getVisibility());
		assertEquals(View.VISIBLE, port.getVisibility());
		click(login, R.id.senior);
		assertEquals(View.GONE, ip.getVisibility());
		assertEquals(View.GONE, port.getVisibility());
		click(login, R.id.senior);
		type(login, R.id.serverip, "127.0.0.2");
		type(login, R.id.serverport, "0");
		loginAs(login, "demo", "123456");
		TestSupport.waitForToast(R.string.login_failed);
		assertNull(shadowOf(login).getNextStartedActivity());
		ShadowToast.reset();
		LoginActivity auto = open(LoginActivity.class);// its auto-login fails alike and shows the form
		TestSupport.waitForToast(R.string.login_failed);
		assertEquals(View.VISIBLE, auto.findViewById(R.id.login_rl).getVisibility());
		type(login, R.id.serverport, "15011");
		loginAs(login, "demo", "123456");
		next(login);
		assertEquals("127.0.0.2", NetSdk.getInstance().GetRealServerIp());
		SharedPreferences prefs = login.getSharedPreferences("userInfo", 0);
		assertEquals("127.0.0.2", prefs.getString("ServerIp", null));
		assertEquals("15011", prefs.getString("ServerPort", null));

		LoginActivity later = open(LoginActivity.class);
		assertEquals("127.0.0.2", ((EditText) later.findViewById(R.id.serverip)).getText().toString());
	}

	/** Register checks its fields, refuses an existing name, and hands the new name to the login form. */
	@Test
	public void registerNewAccount() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.regitsterbtn);
		Intent request = next(login);
		RegitsterActivity reg = (RegitsterActivity) open(request);
		fillRegister(reg, "", "pw1", "pw1");
		assertToast(R.string.noempty_username);
		fillRegister(reg, "alice", "", "");
		assertToast(R.string.password_error2);
		fillRegister(reg, "alice", "pw1", "pw2");
		assertToast(R.string.password_error1);
		fillRegister(reg, "demo", "pw1", "pw1");
		TestSupport.waitForToast(R.string.register_exist);
		assertFalse(reg.isFinishing());
		fillRegister(reg, "alice", "pw1", "pw1");
		TestSupport.waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals(0, devices("alice", "pw1"));
	}

	/** Change password checks, -22/-21 refusals, success returns the name and only the new password works. */
	@Test
	public void changePassword() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.modifypwdbtn);
		Intent request = next(login);
		ModifypwdActivity mod = (ModifypwdActivity) open(request);
		fillModify(mod, "demo", "", "new1", "new1");
		assertToast(R.string.password_error2);
		fillModify(mod, "demo", "123456", "new1", "new2");
		assertToast(R.string.password_error1);
		fillModify(mod, "demo", "bad", "new1", "new1");
		TestSupport.waitForToast(R.string.modify_e);
		fillModify(mod, "nobody", "123456", "new1", "new1");
		TestSupport.waitForToast(R.string.user_not_exist);
		assertFalse(mod.isFinishing());
		fillModify(mod, "demo", "123456", "new1", "new1");
		TestSupport.waitFor(mod::isFinishing);
		TestSupport.waitForToast(R.string.modify_s);
		shadowOf(login).receiveResult(request, shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
		assertEquals("demo", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals(-22, devices("demo", "123456"));
		assertEquals(2, devices("demo", "new1"));
	}

	/** Try opens the main screen in local mode with the menu button reading "user login". */
	@Test
	public void tryOpensLocalMode() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.try_btn);
		Intent main = next(login);
		assertEquals(0, main.getIntExtra("logintype", -1));
		Activity shown = open(main);
		assertEquals(text(shown, R.string.main_menu_userlogin), ((Button) shown.findViewById(R.id.cancellationbtn)).getText().toString());
	}

	/** Log out marks "Cancellation", returns to login, and the next start does not log in by itself. */
	@Test
	public void logoutStopsAutoLogin() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		loginAs(login, "demo", "123456");
		Activity main = open(next(login));
		click(main, R.id.cancellationbtn);
		assertTrue(main.isFinishing());
		assertTrue(main.getSharedPreferences("userInfo", 0).getBoolean("Cancellation", false));
		LoginActivity back = (LoginActivity) open(next(main));
		assertEquals("demo", ((EditText) back.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) back.findViewById(R.id.passwd)).getText().toString());
		assertEquals(View.VISIBLE, back.findViewById(R.id.login_rl).getVisibility());
		TestSupport.reset();
		LoginActivity later = open(LoginActivity.class);
		TestSupport.waitFor(() -> !"".equals(NetSdk.getInstance().GetRealServerIp()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	/** Back once only shows the toast; back twice within 3 s leaves the login and the main screen; other keys go to the system. */
	@Test
	public void backTwiceExits() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		back(login);
		assertToast(R.string.keyback_msg);
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());

		ShadowToast.reset();
		Activity main = open(new Intent(login, MyEyeMainActivity.class).putExtra("logintype", 0));
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		back(main);
		assertToast(R.string.keyback_msg);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing()); // never destroyed here: onDestroy would call System.exit
	}

	private static <T extends Activity> T open(Class<T> cls) {
		T activity = Robolectric.buildActivity(cls).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits (advancing the clock, for the login's delayed messages) until the activity starts another one. */
	private static Intent next(Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
		});
		return started[0];
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void loginAs(LoginActivity login, String user, String password) {
		type(login, R.id.username, user);
		type(login, R.id.passwd, password);
		click(login, R.id.login_btn);
	}

	private static void fillRegister(Activity reg, String user, String password, String repeat) {
		type(reg, R.id.username, user);
		type(reg, R.id.passwd, password);
		type(reg, R.id.surepwd, repeat);
		click(reg, R.id.ok_btn);
	}

	private static void fillModify(Activity mod, String user, String old, String password, String repeat) {
		type(mod, R.id.username, user);
		type(mod, R.id.oldpasswd, old);
		type(mod, R.id.newpasswd, password);
		type(mod, R.id.surepwd, repeat);
		click(mod, R.id.ok_btn);
	}

	private static void back(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The account server's answer for that account: its device count, or -21/-22. */
	private static long devices(String user, String password) {
		DevInfo[] infos = { new DevInfo(), new DevInfo(), new DevInfo(), new DevInfo() };
		return NetSdk.getInstance().GetDeviceByUserName(infos, infos.length, user, password);
	}

	private static void assertToast(int resId) {
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(resId)));
	}

	private static String text(Activity activity, int resId) {
		return activity.getString(resId);
	}

	private static void assertDots(ViewGroup dots, int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
			assertEquals("dot " + i, i == selected ? R.drawable.page_dian_1 : R.drawable.page_dian_3, res);
		}
	}
}
