package com.talbevel.inshare.scratchuisocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.*;
import com.talbevel.inshare.http.httphandler.*;
import com.talbevel.inshare.http.request.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchUisocialE2eTest {
	static StubServer stub;
	Message last;

	@BeforeClass
	public static void up() throws Exception {
		stub = StubServer.start(0);
		System.setProperty("inshare.server", stub.baseUrl());
	}

	@AfterClass
	public static void down() {
		stub.stop();
	}

	Handler h = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) { last = Message.obtain(m); }
	};

	void await() throws Exception {
		for (int i = 0; i < 100 && last == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
		assertNotNull(last);
	}

	void register(String phone, String nick) throws Exception {
		Constants.host.setServer(stub.baseUrl());
		GetVerCodeRequest g = new GetVerCodeRequest(); g.setAccount(phone);
		last = null; new GetVerCodeHandler(h).excute(g); await();
		RegisterRequest r = new RegisterRequest(); r.setAccount(phone); r.setVer_code(stub.lastCode(phone));
		r.setNickname(nick); r.setPassword("123456"); r.setRepassword("123456");
		last = null; new RegisterHandler(h).excute(r); await();
		assertEquals(0, last.what);
	}

	void settle() throws Exception {
		for (int i = 0; i < 30; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
	}

	@Test
	public void userInfoAndMsg() throws Exception {
		register("13800000001", "乙");
		int b = stub.userId("13800000001");
		register("13800000002", "甲");
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userid", b)).setup().get();
		settle();
		System.out.println("NICK=" + ((TextView) u.findViewById(R.id.nickname_tv)).getText() + " ID=" + ((TextView) u.findViewById(R.id.id_tv)).getText()
				+ " ALB=" + ((TextView) u.findViewById(R.id.friend_album_count_tv)).getText());
		assertEquals("乙", ((TextView) u.findViewById(R.id.nickname_tv)).getText().toString());
		u.findViewById(R.id.add_friend_btn).performClick();
		settle();
		System.out.println("TOAST=" + ShadowToast.getTextOfLatestToast());
		u.findViewById(R.id.right_tv).performClick();
		u.findViewById(R.id.same_friend_layout).performClick();

		stub.push(b, 1011, "hi", 1);
		MsgActivity m = Robolectric.buildActivity(MsgActivity.class).setup().get();
		settle();
		System.out.println("MSGROWS=" + ((ListView) m.findViewById(R.id.listview).findViewById(android.R.id.list)));
		System.out.println("TOAST2=" + ShadowToast.getTextOfLatestToast());

		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) f.findViewById(R.id.edit_info_et)).setText("好用");
		f.findViewById(R.id.right_tv).performClick();
		settle();
		assertEquals(1, stub.feedbacks().size());
		assertTrue(f.isFinishing());
	}
}
