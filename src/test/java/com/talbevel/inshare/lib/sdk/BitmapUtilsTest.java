/*
 * Exercises BitmapUtils.display against a loopback HTTP server that serves one 8x8 solid blue PNG
 * at /photo.png and counts its hits. Each display gets a config with distinct gray loading and red
 * failed drawables and round corners of 3. waitForResult polls until the loading drawable is
 * replaced, idling the main looper between sleeps so results posted by background loading can run.
 * The hit counter shows that a second display of the same URL is served from memory with no new
 * request. An unknown path ends on the failed drawable.
 */
package com.talbevel.inshare.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

	private HttpServer server;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * The identity of these drawables is what assertSame and the polling loop compare against.
	 */
	private final Drawable loading = new ColorDrawable(Color.GRAY);
	private final Drawable failed = new ColorDrawable(Color.RED);

	@Before
	public void setUp() throws Exception {
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photo.png", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private BitmapDisplayConfig roundConfig() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(loading);
		config.setLoadFailedDrawable(failed);
		config.setRoundStyle(true);
		config.setRound(3);
		return config;
	}

	private Drawable waitForResult(ImageView view) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before it returns whatever is shown.
		for (int i = 0; i < 500 && view.getDrawable() == loading; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getDrawable();
	}

	@Test
	public void showsDownloadedImageWithRoundCornersThenFromMemory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BitmapUtils bitmapUtils = new BitmapUtils(app);
		// Emptying the memory cache first stops a bitmap cached by another test from answering the
		// first display without a request.
		bitmapUtils.clearMemoryCache();
		ImageView first = new ImageView(app);

		// The nanoTime query makes the URL new on every run, so no cached entry can answer it; the
		// server's context ignores the query.
		String photo = url("/photo.png?" + System.nanoTime());
		bitmapUtils.display(first, photo, roundConfig());
		// The loading drawable is in place as soon as display returns, before any download
		// finishes.
		assertSame(loading, first.getDrawable());
		Drawable shown = waitForResult(first);

		assertTrue(shown instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		// The rounded result keeps the source's 8-pixel width.
		assertEquals(8, bitmap.getWidth());
		assertTrue(Color.alpha(bitmap.getPixel(0, 0)) < 128); // 圆角外(几乎)透明
		// The centre pixel lies inside the radius-3 corners, so it keeps the source blue exactly.
		assertEquals(Color.BLUE, bitmap.getPixel(4, 4));
		assertEquals(1, hits.get());

		ImageView second = new ImageView(app);
		bitmapUtils.display(second, photo, roundConfig());
		// The same Bitmap instance, shown synchronously without polling, and the unchanged hit
		// count show the memory cache answered.
		assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, hits.get());
	}

	@Test
	public void aMissingImageShowsTheFailedDrawable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageView view = new ImageView(app);

		// No context is registered for /none.png, so the server answers with a 404.
		new BitmapUtils(app).display(view, url("/none.png"), roundConfig());

		assertSame(failed, waitForResult(view));
	}
}
