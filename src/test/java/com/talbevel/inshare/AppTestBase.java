package com.talbevel.inshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.services.PushService;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.http.httphandler.GetVerCodeHandler;
import com.talbevel.inshare.http.httphandler.LoginHandler;
import com.talbevel.inshare.http.httphandler.RegisterHandler;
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
		Constants.host.setServer(server.baseUrl());
		// as the system does, the started service is created and its binder handed to InShareApplication's bind
		PushService service = Robolectric.setupService(PushService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), service.onBind(null));
		// the bind made while the application came up was answered before the binder was set: bind again
		((InShareApplication) RuntimeEnvironment.getApplication()).StartPushService();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopServer() {
		opened.clear();
		server.stop();
		// the store and the push connection are static singletons: the next test's application opens its own
		DBHelper.getInstance().close();
		ProtocalHandler.getInstance().ProcessError("test over");
		Constants.userinfo = null;
		Constants.socket_config = null;
	}

	/** Runs the main looper until the condition holds (loopj and the socket answer from their own threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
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
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Registers an account on the stub server and signs it in through the app's handlers, as the log-in screen does. */
	protected UserInfo signUp(String phone, String nickname, String password) {
		final Object[] last = new Object[1];
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				last[0] = msg.what;
			}
		};
		GetVerCodeRequest get = new GetVerCodeRequest();
		get.setAccount(phone);
		new GetVerCodeHandler(h).excute(get);
		waitFor("the SMS code", () -> last[0] != null);
		RegisterRequest reg = new RegisterRequest();
		reg.setAccount(phone);
		reg.setVer_code(server.lastCode(phone));
		reg.setNickname(nickname);
		reg.setPassword(password);
		reg.setRepassword(password);
		last[0] = null;
		new RegisterHandler(h).excute(reg);
		waitFor("the registration", () -> last[0] != null);
		LoginRequest login = new LoginRequest();
		login.setAccount(phone);
		login.setPassword(password);
		last[0] = null;
		new LoginHandler(h).excute(login);
		waitFor("the sign-in", () -> Integer.valueOf(0).equals(last[0]));
		DBHelper.getInstance().saveUserInfo(Constants.userinfo);
		DBHelper.getInstance().saveSocketConfig(Constants.socket_config);
		return Constants.userinfo;
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Closes the screens the test opened (pause, stop, destroy), as leaving the app does: none stays a push listener. */
	protected static void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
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

	/** The screen the activity started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}
}
