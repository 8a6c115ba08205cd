/*
 * Runs the app by hand rather than as part of the test suite. main starts the stub server and
 * publishes its base URL as a system property. It then runs the nested Run class through JUnit so
 * that Robolectric's runner builds the app's sandbox, prints each failure's trace, stops the
 * server and exits with 0 on success or 1 otherwise. Run.start follows the chain of screens from
 * the launcher activity, then walks the final window's view tree for texts and draws it into a
 * PNG.
 */
package com.talbevel.inshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): starts the stub server, then the app under Robolectric, its host here,
 * from the launcher activity of the manifest; follows the screens it opens, prints the screen it reached with its
 * visible texts and saves a screenshot of it.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		StubServer stub = StubServer.start(0);
		// the app's server setting, read by Constants.host inside Robolectric's sandbox
		System.setProperty("inshare.server", stub.baseUrl());
		// The property has to be set before this call, because the app reads it inside the sandbox
		// the runner creates.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		stub.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Run {
		@Test
		public void start() throws Exception {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup() takes the activity through create, start and resume. asSubclass throws if
			// the manifest's launcher class is not an Activity.
			Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch).setup().get();
			// At most ten hops, each after two seconds of looper time so that starts posted with a
			// delay have run. The loop stops early at the first screen that starts nothing, or
			// that starts an intent without an explicit component.
			for (int i = 0; i < 10; i++) {
				ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					break;
				}
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("Screen: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("Texts:" + texts);
			// Falls back to 480×800 when the decor view was never measured, since createBitmap
			// throws on a zero width or height.
			int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String out = System.getProperty("start.screenshot", "screenshot.png");
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("Screenshot: " + out);
		}

		private static void collectTexts(View v, StringBuilder out) {
			// An invisible or gone view ends the walk for its whole subtree, so texts inside a
			// hidden container are never listed.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// Visible non-empty texts are appended depth-first, each as " [text]", so two labels A
			// and B print as " [A] [B]".
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.append(" [").append(((TextView) v).getText()).append(']');
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					collectTexts(g.getChildAt(i), out);
				}
			}
		}
	}
}
