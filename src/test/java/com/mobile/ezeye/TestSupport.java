package com.mobile.ezeye;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.Looper;

import com.jr.NetSdk;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: a fresh app state, waiting on the app's threads, and bound services. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Forgets the app's singletons and reseeds the stand-in SDK, as a new process would. */
	public static void reset() throws Exception {
		for (String name : new String[] { "com.mobile.ezeye.jni.EphemeralData", "com.mobile.ezeye.db.DBHelper",
				"com.mobile.ezeye.adapter.MyExpandableListAdapter", "com.mobile.ezeye.other.FileUpdate",
				"com.jr.UserInfo" }) {
			// Nulling the static instance drops a singleton left by an earlier test, since
			// Robolectric tests share the JVM.
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		NetSdk.getInstance().reset();
	}

	/** Runs the main looper until the condition holds (the app's own threads post to it), or fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Uses wall-clock time, since the app's threads run in real time; each pass idles the
		// looper so their posted results run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("condition not reached in 10 s");
	}

	/** Waits until the given string resource has been shown as a toast. */
	public static void waitForToast(final int resId) throws Exception {
		final String text = RuntimeEnvironment.getApplication().getString(resId);
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Reads a private field of o, declared in its class or in a superclass. */
	public static Object field(Object o, String name) throws Exception {
		// Walks up the class chain; NoSuchFieldException is rethrown only once Object has no such
		// field either.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Makes bindService hand over a real instance of the service, as the system does. */
	public static <T extends Service> T bindable(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(cls).create().get();
		// Every bind to this component now gets this service's binder; the service is created but
		// not started.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(null));
		return service;
	}
}
