package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.httphandler.CheckVerCodeHandler;
import com.talbevel.inshare.http.httphandler.GetVerCodeHandler;
import com.talbevel.inshare.http.httphandler.LoginHandler;
import com.talbevel.inshare.http.httphandler.PersonalInfoHandler;
import com.talbevel.inshare.http.httphandler.RegisterHandler;
import com.talbevel.inshare.http.request.CheckVerCodeRequest;
import com.talbevel.inshare.http.request.GetVerCodeRequest;
import com.talbevel.inshare.http.request.LoginRequest;
import com.talbevel.inshare.http.request.PersonalInfoRequest;
import com.talbevel.inshare.http.request.RegisterRequest;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.http.response.RegisterResponseData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's own handlers against the stub server: register, sign in, a refused password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {

	private static final String PHONE = "13900001111";

	private StubServer server;
	private final List<Message> got = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		Constants.host.setServer(server.baseUrl());
		Constants.userinfo = null;
		Constants.socket_config = null;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
		Constants.userinfo = null;
		Constants.socket_config = null;
	}

	/** Runs the main looper until the handler gets its message (loopj answers from its worker). */
	private Message next() throws InterruptedException {
		for (int i = 0; i < 1000 && got.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			if (got.isEmpty()) {
				Thread.sleep(10);
			}
		}
		assertEquals("no reply from the server", false, got.isEmpty());
		return got.remove(0);
	}

	private void register(String nickname, String password) throws InterruptedException {
		GetVerCodeRequest get = new GetVerCodeRequest();
		get.setAccount(PHONE);
		new GetVerCodeHandler(handler).excute(get);
		assertEquals(101, next().what);

		CheckVerCodeRequest check = new CheckVerCodeRequest();
		check.setAccount(PHONE);
		check.setVer_code(server.lastCode(PHONE));
		new CheckVerCodeHandler(handler).excute(check);
		assertEquals(102, next().what);

		RegisterRequest reg = new RegisterRequest();
		reg.setAccount(PHONE);
		reg.setVer_code(server.lastCode(PHONE));
		reg.setNickname(nickname);
		reg.setPassword(password);
		reg.setRepassword(password);
		new RegisterHandler(handler).excute(reg);
		Message m = next();
		assertEquals(String.valueOf(m.obj), 0, m.what);
		RegisterResponseData data = (RegisterResponseData) m.obj;
		assertEquals(server.userId(PHONE), data.getUserinfo().getUserid());
		assertEquals(server.pushPort(), data.getSocket_config().getPort());
	}

	private Message login(String password) throws InterruptedException {
		LoginRequest req = new LoginRequest();
		req.setAccount(PHONE);
		req.setPassword(password);
		new LoginHandler(handler).excute(req);
		return next();
	}

	@Test
	public void newAccountRegistersAndSignsIn() throws Exception {
		register("小影", "secret1");
		Constants.userinfo = null;

		Message m = login("secret1");
		assertEquals(String.valueOf(m.obj), 0, m.what);
		assertEquals(server.userId(PHONE), Constants.userinfo.getUserid());
		assertEquals("127.0.0.1", Constants.socket_config.getHost());
		assertEquals(server.pushPort(), Constants.socket_config.getPort());
		assertNotNull(Constants.userinfo.getSignObject().getToken());

		// the session the sign-in gave is the one later requests carry
		new PersonalInfoHandler(handler).excute(new PersonalInfoRequest());
		m = next();
		assertEquals(String.valueOf(m.obj), 0, m.what);
		assertEquals("小影", ((PersonalInfoResponseData) m.obj).getNickname());
	}

	@Test
	public void wrongPasswordBringsTheServerMessage() throws Exception {
		register("小影", "secret1");
		Constants.userinfo = null;

		Message m = login("wrong");
		assertEquals(1, m.what);
		assertEquals("密码错误", m.obj);
		assertNull(Constants.userinfo);
	}
}
