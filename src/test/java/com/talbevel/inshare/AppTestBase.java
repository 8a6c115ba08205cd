package com.talbevel.inshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.services.PushService;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.http.httphandler.BaseHandler;
import com.talbevel.inshare.http.httphandler.GetVerCodeHandler;
import com.talbevel.inshare.http.httphandler.LoginHandler;
import com.talbevel.inshare.http.httphandler.RegisterHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.GetVerCodeRequest;
import com.talbevel.inshare.http.request.LoginRequest;
import com.talbevel.inshare.http.request.RegisterRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubserver.StubServer;

/**
 * Base of the job tests: the app (its own InShareApplication) against a fresh stub server on this machine, with
 * helpers to sign a user in through the app's handlers, open screens and wait for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// Every app request goes to this test's stub server.
		Constants.host.setServer(server.baseUrl());
		// as the system does, the started service is created and its binder handed to InShareApplication's bind
		PushService service = Robolectric.setupService(PushService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), service.onBind(null));
		// the bind made while the application came up was answered before the binder was set: bind again
		((InShareApplication) RuntimeEnvironment.getApplication()).StartPushService();
		// Runs the bind callbacks posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopServer() {
		// Only forgets the controllers; closeScreens is what closes them.
		opened.clear();
		server.stop();
		// the store and the push connection are static singletons: the next test's application opens its own
		DBHelper.getInstance().close();
		ProtocalHandler.getInstance().ProcessError("test over");
		// Cleared so the next test starts signed out.
		Constants.userinfo = null;
		Constants.socket_config = null;
	}

	/** Runs the main looper until the condition holds (loopj and the socket answer from their own threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// At most 2000 rounds. Each advances the looper clock 20 ms and sleeps 10 ms, so the wait
		// ends after about 40 s of looper time.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			// the clock moves too, for the replies that the screens post with a delay
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (!condition.getAsBoolean()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Checked once more, so a condition met on the last round still passes.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs the main looper for the given time: for replies that come after a screen has closed. */
	protected static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Wall-clock time. The looper clock runs ahead of it, 20 ms per round.
		waitFor("the time to pass", () -> System.currentTimeMillis() >= end);
	}

	/** Registers an account on the stub server and signs it in through the app's handlers, as the log-in screen does. */
	protected UserInfo signUp(String phone, String nickname, String password) {
		GetVerCodeRequest get = new GetVerCodeRequest();
		get.setAccount(phone);
		call(GetVerCodeHandler::new, get);
		RegisterRequest reg = new RegisterRequest();
		reg.setAccount(phone);
		// The code the stub server issued for this phone.
		reg.setVer_code(server.lastCode(phone));
		reg.setNickname(nickname);
		reg.setPassword(password);
		reg.setRepassword(password);
		call(RegisterHandler::new, reg);
		LoginRequest login = new LoginRequest();
		login.setAccount(phone);
		login.setPassword(password);
		// Only log-in is checked, so a failed code request or registration shows up here.
		assertEquals(0, call(LoginHandler::new, login).what);
		// The handlers set Constants; the store gets the same account and socket config.
		DBHelper.getInstance().saveUserInfo(Constants.userinfo);
		DBHelper.getInstance().saveSocketConfig(Constants.socket_config);
		return Constants.userinfo;
	}

	/** Sends a request through one of the app's handlers and gives back the message it posts. */
	protected static Message call(Function<Handler, BaseHandler> make, BaseRequest request) {
		final Message[] got = new Message[1];
		make.apply(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles msg after handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		}).excute(request);
		waitFor("the server's reply", () -> got[0] != null);
		return got[0];
	}

	/** Waits for the activity to start the given screen and gives back its intent. */
	protected static Intent next(Activity a, Class<?> screen) {
		final Intent[] got = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first one found is kept.
		waitFor(screen.getSimpleName(), () -> got[0] != null || (got[0] = started(a)) != null);
		assertEquals(screen.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Closes the screens the test opened (pause, stop, destroy), as leaving the app does: none stays a push listener. */
	protected static void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				// A RuntimeException from a screen the test already finished is ignored.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the test
			}
		}
		opened.clear();
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** Opens a screen and leaves it at once, before the answers to its first requests are handled. */
	protected static void leave(Class<? extends Activity> screen, Intent intent) {
		// Not added to opened, so closeScreens leaves it alone.
		Robolectric.buildActivity(screen, intent).create().start().resume().pause().stop().destroy();
	}

	/** The screen the activity started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Runs whatever the click handler posted.
		ShadowLooper.idleMainLooper();
	}
}
