/*
 * Feeds login replies straight into LoginHandler's loopj response handler and reads back the one
 * Message it posts to a main-looper Handler acting as the screen. reply() builds a fresh
 * LoginHandler, sends a 200 success carrying the JSON, idles the main looper so the posted message
 * is delivered, and checks that exactly one arrived. Status 1 must give what 0 with the parsed
 * data and fill Constants.userinfo and socket_config. Status 0 must give what 1 with the error
 * text. tearDown clears those static fields so one test's session never leaks into the next.
 */
package com.talbevel.inshare.http.httphandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.LoginResponseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A server reply handed to the handler's loopj callback, as a finished request hands it, comes out
 * as the Message its screen reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginHandlerTest {

	private final List<Message> received = new ArrayList<Message>();
	private final Handler screen = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the original once
			// handleMessage returns.
			received.add(Message.obtain(msg));
		}
	};

	private Message reply(String json) throws Exception {
		LoginHandler login = new LoginHandler(screen);
		login.responseHandler.sendSuccessMessage(200, new Header[0], json.getBytes("UTF-8"));
		// Without idling, the message stays queued on the paused main looper and received stays
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		return received.get(0);
	}

	@After
	public void tearDown() {
		Constants.userinfo = null;
		Constants.socket_config = null;
	}

	@Test
	public void successGivesTheUserAndStoresTheSession() throws Exception {
		// The sign field is itself a JSON string, hence the escaped quotes; its token is expected
		// to come out on the user's sign object.
		Message msg = reply("{\"status\":1,\"datas\":{"
				+ "\"sign\":\"{\\\"uid\\\":12,\\\"time\\\":1400000000,\\\"token\\\":\\\"tk\\\",\\\"hash\\\":\\\"hh\\\"}\","
				+ "\"userinfo\":{\"userid\":12,\"nickname\":\"小王\",\"gender\":1},"
				+ "\"socket_config\":{\"host\":\"127.0.0.1\",\"port\":9100}}}");
		assertEquals(0, msg.what);
		LoginResponseData data = (LoginResponseData) msg.obj;
		assertEquals("小王", data.getUserinfo().getNickname());
		assertEquals("tk", data.getUserinfo().getSignObject().getToken());
		assertEquals(12, Constants.userinfo.getUserid());
		assertEquals(9100, Constants.socket_config.getPort());
	}

	@Test
	public void failureGivesTheServersMessage() throws Exception {
		Message msg = reply("{\"status\":0,\"error\":{\"errormsg\":\"密码错误\"}}");
		assertEquals(1, msg.what);
		assertEquals("密码错误", msg.obj);
		assertNull(Constants.userinfo);
	}
}
