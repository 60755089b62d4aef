/*
 * Covers the settings page of the main screen and the screens it leads to. Each settings test
 * first reaches the page through LoginActivity's try button and main menu item 3. The tests check
 * the update check results and the update download, with AsyncTask runnables captured and a local
 * HttpServer serving the file. They also check the guide in review mode, help pages loaded from
 * assets by language, the about row, PIPService's floating window, and that the other screens,
 * dialogs and toasts build. The default Locale, the AsyncTask executor override and the server
 * outlive a single test, so tearDown puts them back after each one.
 */
package com.mobile.ezeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.mobile.ezeye.TestSupport.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.NetSdk;
import com.mobile.ezeye.activity.DemonstrationActivity;
import com.mobile.ezeye.activity.DetailActivity;
import com.mobile.ezeye.activity.EditDeviceActivity;
import com.mobile.ezeye.activity.GuideActivity;
import com.mobile.ezeye.activity.HelpActivity;
import com.mobile.ezeye.activity.LoginActivity;
import com.mobile.ezeye.activity.MyEyeMainActivity;
import com.mobile.ezeye.activity.PictureListActivity;
import com.mobile.ezeye.dialog.HelpDlg;
import com.mobile.ezeye.dialog.LogDlg;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.service.PIPService;
import com.mobile.ezeye.utils.DownLoadApp;
import com.mobile.ezeye.view.MyToast;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built and restored in tearDown, because declarationAndHelp
	 * changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Set only by download; tearDown stops it when present.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Null restores Robolectric's normal executor, even when a test failed between its own
		// override calls.
		ShadowPausedAsyncTask.overrideExecutor(null);
		if (server != null) {
			server.stop(0);
		}
	}

	/** The update check gives the update dialog with the GBK tip, version_latest, or check_f. */
	@Test
	public void updateCheck() throws Exception {
		MyEyeMainActivity m = main();
		// With the newest version equal to the installed versionName, the check reports the app is
		// current and shows no dialog.
		NetSdk.getInstance().setNewestVersion(version());
		row(m, 0);
		TestSupport.waitForToast(R.string.version_latest);
		assertNull(ShadowDialog.getLatestDialog());
		NetSdk.getInstance().failNext("SysUpdate");
		row(m, 0);
		TestSupport.waitForToast(R.string.check_f);
		assertNull(ShadowDialog.getLatestDialog());
		// A higher version opens the update dialog. Its message must contain the tip text read
		// from the update info.
		NetSdk.getInstance().setNewestVersion("99.0");
		Dialog dlg = updateDialog(m);
		assertTrue(((TextView) dlg.findViewById(R.id.msg)).getText().toString().contains("新版本：修复若干问题"));
	}

	/** OK shows the progress and downloads over https to a file the installer opens; cancel keeps the app as it is. */
	@Test
	public void download() throws Exception {
		MyEyeMainActivity m = main();
		Dialog dlg = updateDialog(m);
		dlg.findViewById(R.id.cancel).performClick();
		// Six seconds of looper time let any delayed dismissal run. Afterwards SignUpdate is still
		// 0 and no installer was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(dlg.isShowing());
		assertEquals(0, EphemeralData.getInstance(app).mAppUpdate.SignUpdate);
		assertNull(shadowOf(m).getNextStartedActivity());

		// A second check shows the same dialog object again.
		assertSame(dlg, updateDialog(m));
		List<Runnable> queued = new ArrayList<Runnable>();
		// The executor collects the task's runnable instead of running it, so the URL can be read
		// from the worker's parameters. The override is removed right after the click so later
		// tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(queued::add); // the app's own URL is never contacted
		dlg.findViewById(R.id.ok).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertFalse(dlg.isShowing());
		// The OK click queued exactly one task.
		assertEquals(1, queued.size());
		Object worker = field(field(field(m, "mUpdateHolder"), "mDownLoadApp"), "mWorker");
		assertTrue(((String[]) field(worker, "mParams"))[0].startsWith("https://"));

		// 50000 bytes of a repeating pattern, so a cut-off or reordered file fails the byte
		// comparison below.
		byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port, which is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.apk", ex -> {
			// The declared length lets the progress reach 100%.
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A new DownLoadApp, running on the normal executor, fetches from the local server and
		// reports into the same progress dialog.
		new DownLoadApp(m, progress).execute(base + "/update.apk");
		Intent[] install = new Intent[1];
		TestSupport.waitFor(() -> (install[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertTrue(shadowOf(progress).getMessage().toString().endsWith(" 100%"));
		assertFalse(progress.isShowing());

		ProgressDialog again = new ProgressDialog(m);
		again.show();
		// HttpServer answers 404 for a path outside its only context, so the download fails.
		new DownLoadApp(m, again).execute(base + "/missing.apk");
		TestSupport.waitForToast(R.string.main_download_f);
		assertFalse(again.isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** Settings row 2 shows the guide in review mode: no skip button, the guide is not marked. */
	@Test
	public void guideAgain() throws Exception {
		MyEyeMainActivity m = main();
		// Row 1 is the second settings row; it starts GuideActivity.
		row(m, 1);
		Intent it = shadowOf(m).getNextStartedActivity();
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, it).setup().get();
		assertEquals(View.GONE, g.findViewById(R.id.jumpbtn).getVisibility());
		// Review mode leaves the guide_activity key unwritten.
		assertFalse(app.getSharedPreferences("my_pref", 0).contains("guide_activity"));
		// Even with the flag stored as false, the guide built from the same intent stays open and
		// starts nothing.
		app.getSharedPreferences("my_pref", 0).edit().putBoolean("guide_activity", false).commit();
		g = Robolectric.buildActivity(GuideActivity.class, it).setup().get();
		assertFalse(g.isFinishing());
		assertNotNull(g.findViewById(R.id.vp));
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	/** The help rows open DetailActivity with the title and the asset page by language; back walks history. */
	@Test
	public void declarationAndHelp() throws Exception {
		MyEyeMainActivity m = main();
		row(m, 2);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		// Parallel arrays: button id, expected title, and asset file name, for each of the five
		// pages.
		int[] ids = { R.id.declare, R.id.monitor, R.id.feature, R.id.device, R.id.file };
		int[] titles = { R.string.help_declare, R.string.help_monitor, R.string.help_feature, R.string.help_device,
				R.string.help_file };
		String[] tags = { "declare", "monitor", "feature", "device", "file" };
		for (int i = 0; i < ids.length; i++) {
			help.findViewById(ids[i]).performClick();
			Intent it = shadowOf(help).getNextStartedActivity();
			assertEquals(tags[i], it.getStringExtra("tag"));
			// Set after the click but before DetailActivity is built, so the page chosen at
			// creation follows it. Even i uses English, odd i Chinese.
			Locale.setDefault(i % 2 == 0 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
			// Every page must exist in both folders as a complete HTML document.
			for (String folder : new String[] { "folder", "folder-zh-rCN" }) {
				try (InputStream in = app.getAssets().open(folder + "/" + tags[i] + ".htm")) {
					assertTrue(new String(in.readAllBytes(), "UTF-8").contains("</html>"));
				}
			}
			DetailActivity d = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
			assertEquals(app.getString(titles[i]), ((TextView) d.findViewById(R.id.txt_choose)).getText().toString());
			// For example, i = 1 (monitor) is Chinese, so the page is folder-zh-rCN/monitor.htm.
			String page = "file:///android_asset/" + (i % 2 == 0 ? "folder/" : "folder-zh-rCN/") + tags[i] + ".htm";
			assertEquals(page, shadowOf((WebView) d.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
		}
		// The locale is still English from i = 4, so this page comes from folder/.
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
				.putExtra("tag", "declare")).setup().get();
		WebView wv = d.findViewById(R.id.wv_oauth);
		// The client returns true and loads the link in the same WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///android_asset/folder/file.htm"));
		assertEquals("file:///android_asset/folder/file.htm", shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).pushEntryToHistory("file:///android_asset/folder/declare.htm"); // the shadow keeps no history
		shadowOf(wv).pushEntryToHistory("file:///android_asset/folder/file.htm");
		// With two history entries the WebView can go back, so back calls goBack once and the key
		// is consumed.
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(d.isFinishing());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());

		// HelpDlg wires clicks on the given layout. Tapping device starts DetailActivity from m
		// with the tag and title extras.
		View layout = m.getLayoutInflater().inflate(R.layout.help, null);
		new HelpDlg(m, layout);
		layout.findViewById(R.id.device).performClick();
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("device", it.getStringExtra("tag"));
		assertEquals(app.getString(R.string.help_device), it.getStringExtra("text"));
	}

	/** The about row shows "V" and the app's versionName. */
	@Test
	public void about() throws Exception {
		ListView lv = main().findViewById(R.id.set_lv);
		// Row 3 is built straight from the adapter; its content view carries the version.
		View item = lv.getAdapter().getView(3, null, lv);
		assertEquals(app.getString(R.string.about), ((TextView) item.findViewById(R.id.item)).getText().toString());
		assertEquals("V" + version(), ((TextView) item.findViewById(R.id.content)).getText().toString());
	}

	/** The floating window is added with the shared layout params and follows a drag. */
	@Test
	public void floatingWindow() throws Exception {
		// Throws NameNotFoundException if PIPService is not declared in the manifest.
		app.getPackageManager().getServiceInfo(new ComponentName(app, PIPService.class), 0);
		var pc = Robolectric.buildService(PIPService.class).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) app.getSystemService("window");
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The last view added to the window manager is the service's window.
		View pip = views.get(views.size() - 1);
		assertNotNull(pip.findViewById(R.id.mywndviews));
		WindowManager.LayoutParams lp = ((MyEyeApplication) app).getMywmParams();
		// The same object means the drag's updates to lp are what the window uses.
		assertSame(lp, pip.getLayoutParams());
		assertEquals(200, lp.width);
		// Raw and view-relative positions differ here: raw (100,125) with local (50,40), then raw
		// (300,425) with local (250,340).
		touch(pip, MotionEvent.ACTION_DOWN, 100, 125, 50, 40);
		touch(pip, MotionEvent.ACTION_MOVE, 300, 425, 250, 340);
		assertEquals(250, lp.x);
		assertEquals(360, lp.y);
		pc.destroy();
		// Destroying the service removes its window.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(pip));
	}

	/** The remaining screens and parts are declared and open. */
	@Test
	public void otherScreensAndParts() throws Exception {
		Activity a = open(EditDeviceActivity.class);
		assertNotNull(a.findViewById(R.id.devname));
		assertNotNull(open(PictureListActivity.class).findViewById(R.id.picturelv));
		open(DemonstrationActivity.class);
		// Read by reflection; a non-null value shows the constructor inflated the log layout.
		Field log = LogDlg.class.getDeclaredField("mLogTv");
		log.setAccessible(true);
		assertNotNull(log.get(new LogDlg(a)));
		MyToast toast = new MyToast(a);
		toast.setContent("saved");
		toast.show();
		assertEquals("saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText());
		// utils.MyToast is a separate class from view.MyToast; it shows a string resource as an
		// ordinary toast.
		com.mobile.ezeye.utils.MyToast.makeTextShort(a, R.string.version_latest, false);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.version_latest)));
	}

	private Activity open(Class<? extends Activity> cls) throws Exception {
		// Throws when the activity is not declared in the manifest, so the test fails on a missing
		// entry.
		app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
		Activity a = Robolectric.buildActivity(cls).setup().get();
		assertFalse(a.isFinishing());
		return a;
	}

	private MyEyeMainActivity main() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.try_btn).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		MyEyeMainActivity m = Robolectric.buildActivity(MyEyeMainActivity.class, it).setup().get();
		ListView menu = m.findViewById(R.id.listview_listshow);
		// Item 3 switches the main screen to settings. The looper is idled so the switch's posted
		// work runs.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.relativeLayout_setting).getVisibility());
		return m;
	}

	private void row(Activity m, int pos) {
		ListView lv = m.findViewById(R.id.set_lv);
		// Passes a freshly built row view, because the click listener may read the view it is
		// given.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog updateDialog(MyEyeMainActivity m) throws Exception {
		row(m, 0);
		// Polled, because the check's result arrives from another thread.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private String version() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	private void touch(View v, int action, float rawX, float rawY, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
		// obtain sets both raw and local positions to rawX/rawY. offsetLocation moves only the
		// local ones to (x,y), leaving getRawX/getRawY unchanged.
		e.offsetLocation(x - rawX, y - rawY);
		v.dispatchTouchEvent(e);
		// Returns the event to the pool once it has been dispatched.
		e.recycle();
	}
}
