/*
 * Runs the launcher activity under Robolectric and follows each activity that a screen starts
 * until none is queued. It then draws the last screen into a 480x800 PNG and prints its visible
 * texts. open() builds and idles each activity, and show() lays out and renders the decor view
 * before printTexts() walks it depth first.
 */
package com.mobile.ezeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (not a test; the plain test run leaves it out):
 * mvn -B test -Dtest=Launch
 * Starts the manifest's launcher activity twice (a fresh install, then a later start), follows the
 * screens each start leads to, writes a PNG of each screen under target/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Both runs happen in one test and share one application, so anything the first start
		// stored is still there for the second.
		for (int run = 1; run <= 2; run++) {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.mobile.ezeye");
			Activity activity = open(launcher);
			Intent next;
			// getNextStartedActivity removes the intent it returns, so the loop ends once the
			// newest activity starts nothing.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				activity = open(next);
			}
			show(activity, "start" + run);
		}
	}

	private Activity open(Intent intent) throws Exception {
		// The intent must name an explicit component, and asSubclass throws if that class is not
		// an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling runs the work the activity posted during setup, so a start made from a handler is
		// queued before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("started " + cls.getSimpleName());
		return activity;
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever the layout asks for, since nothing else gives the
		// decor view a size here.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen of " + activity.getClass().getSimpleName() + " in " + file + ", texts:");
		printTexts(root);
	}

	private void printTexts(View view) {
		// A hidden or gone view is skipped along with all its children, even children marked
		// visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
