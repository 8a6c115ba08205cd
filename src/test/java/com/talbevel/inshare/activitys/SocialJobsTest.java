/*
 * Robolectric tests that drive the social sign-in, Weibo binding, friend-list and sharing screens
 * against the test server from AppTestBase. The Weibo, Tencent and WeChat SDK classes keep static
 * fields that tests either set beforehand (refusal) or read afterwards (FRIENDS, IDOLS, POSTED,
 * SENT). These fields outlive a test, so resetStandIns clears them first and closeSocket releases
 * the shared push handler last. A typical test opens an activity, clicks a view and checks the
 * Intent it started. It then checks the signed-in user in Constants and DBHelper and what reached
 * the server or the SDK lists. The private helpers seed tokens, accounts and albums directly, and
 * drive a drag gesture and repeated log-ins.
 */
package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.SnsUser;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.WeiboBind;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.httphandler.SnsLoginHandler;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.request.SnsLoginRequest;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Sign-in with Sina Weibo / QQ, binding a Weibo account, Weibo friends, sharing (stand-in services). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest extends AppTestBase {

	/** The stand-ins keep their state in statics: each test starts from none. */
	@Before
	public void resetStandIns() {
		// A null refusal lets the authorisation succeed; a text here makes the sign-in fail with
		// it, as in aRefusedAuthorisationShowsWhyAndStaysOnTheGuide.
		Weibo.refusal = null;
		Tencent.refusal = null;
		AuthHelper.refusal = null;
		// These lists only grow, so later checks such as POSTED.size() == 1 and get(0) rely on
		// them starting empty.
		FriendshipsAPI.FRIENDS.clear();
		FriendAPI.IDOLS.clear();
		StatusesAPI.POSTED.clear();
		WeiboAPI.POSTED.clear();
		WXAPIFactory.SENT.clear();
	}

	@After
	public void closeSocket() {
		// getInstance hands every test the same handler, so it is released after each test,
		// whether or not that test signed in on the push socket.
		ProtocalHandler.getInstance().release();
	}

	@Test
	public void signInWithSinaWeiboOrQQLandsOnMainSignedIn() {
		WhatsPagerActivity guide = open(WhatsPagerActivity.class, new Intent()).get();
		click(guide, R.id.sina_login_iv);
		Intent main = next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		int uid = server.userId(Weibo.uid + "@weibo.com");
		assertEquals(uid, Constants.userinfo.getUserid());
		assertEquals(Weibo.screenName, Constants.userinfo.getNickname());
		assertEquals(uid, DBHelper.getInstance().getUserInfo().getUserid());
		// The push socket settings from the sign-in are kept twice: in Constants for the running
		// app and in the database.
		assertEquals(server.pushPort(), Constants.socket_config.getPort());
		assertEquals(server.pushPort(), DBHelper.getInstance().getSocket_config().getPort());
		// MainActivity's first tab signs in on the push socket (Robolectric's TabHost starts no tab screen)
		open(MainActivity.class, main);
		open(HomeActivity.class, new Intent());
		// waitFor keeps polling until the server sees this user id connected on the push socket.
		waitFor("the push login", () -> server.isOnline(uid));

		// QQ makes an account of its own; Weibo again finds the first one
		WhatsPagerActivity qq = open(WhatsPagerActivity.class, new Intent()).get();
		click(qq, R.id.qq_login_iv);
		next(qq, MainActivity.class);
		// A different unique gives a different account, so the user id changes from the Weibo one.
		assertEquals(server.userId(Tencent.openId + "@qq.com"), Constants.userinfo.getUserid());
		assertEquals(Tencent.nickname, DBHelper.getInstance().getUserInfo().getNickname());
		WhatsPagerActivity again = open(WhatsPagerActivity.class, new Intent()).get();
		click(again, R.id.sina_login_iv);
		next(again, MainActivity.class);
		// A second Weibo sign-in with the same uid finds the first account rather than making a
		// new one.
		assertEquals(uid, Constants.userinfo.getUserid());
	}

	@Test
	public void aRefusedAuthorisationShowsWhyAndStaysOnTheGuide() {
		Weibo.refusal = "用户拒绝授权";
		WhatsPagerActivity guide = open(WhatsPagerActivity.class, new Intent()).get();
		click(guide, R.id.sina_login_iv);
		assertEquals("新浪微博授权失败：用户拒绝授权", ShadowToast.getTextOfLatestToast());
		// started gives null here because the failed sign-in launched no activity.
		assertNull(started(guide));
		assertFalse(guide.isFinishing());
		assertNull(Constants.userinfo);
	}

	@Test
	public void bindAndUnbindAWeiboAccount() {
		signUp("13700000001", "阿明", "secret1");
		PersonalInfoActivity me = open(PersonalInfoActivity.class, new Intent()).get();
		click(me, R.id.add_sina_web_layout);
		assertEquals(0, next(me, SnsUserListActivity.class)
				.getIntExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", -1));
		assertEquals(Weibo.uid, AccessTokenKeeper.readUid(me));

		// the binding is on the server: a log-in on a cleared device restores the token
		AccessTokenKeeper.clear(me);
		List<WeiboBind> binds = logInUntil("13700000001", "the binding", b -> !b.isEmpty());
		assertEquals(1, binds.size());
		// The binding stores the Weibo uid as text in userIDKey.
		assertEquals(String.valueOf(Weibo.uid), binds.get(0).getUserIDKey());
		assertTrue(AccessTokenKeeper.readAccessToken(me).isSessionValid());
		assertEquals(Weibo.uid, AccessTokenKeeper.readUid(me));

		SnsUserListActivity list = open(SnsUserListActivity.class,
				new Intent().putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0)).get();
		click(list, R.id.right_tv);
		// right_tv only asks for confirmation; the dialog's confirm button unbinds and closes the
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(list.isFinishing());
		assertFalse(AccessTokenKeeper.readAccessToken(me).isSessionValid());
		// After the server drops the binding, a fresh log-in no longer restores the token, which
		// the next line checks.
		logInUntil("13700000001", "the unbinding", b -> b.isEmpty());
		assertFalse(AccessTokenKeeper.readAccessToken(me).isSessionValid());
	}

	@Test
	public void weiboFriendsOnInShareComeFirstAndTheOthersAreInvited() {
		// These accounts exist before the friends load, so friend 2001 and idol QQ01 match InShare
		// users and land in group 0.
		snsAccount("weibo.com", "2001", "老朋友");
		snsAccount("t.qq.com", "QQ01", "老朋友Q");
		UserInfo me = signUp("13700000002", "阿明", "secret1");
		FriendshipsAPI.addFriend(2001, "老朋友微博", "");
		FriendshipsAPI.addFriend(2002, "新朋友", "");
		keepSinaToken();

		SnsUserListActivity list = open(SnsUserListActivity.class,
				new Intent().putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0)).get();
		ExpandableListView lv = ((PullToRefreshExpandableListView) list.findViewById(R.id.listview))
				.getRefreshableView();
		// Group 1, the friends not on InShare, holding one child is the signal that loading
		// finished; group 0 is then checked without waiting.
		waitFor("both groups", () -> lv.getExpandableListAdapter().getChildrenCount(1) == 1);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("老朋友", ((SnsUser) lv.getExpandableListAdapter().getChild(0, 0)).getScreen_name());
		assertEquals("新朋友", ((SnsUser) lv.getExpandableListAdapter().getChild(1, 0)).getScreen_name());

		// rows: group 0, its friend, group 1, its friend
		lv.performItemClick(null, 3, 0);
		waitFor("the invite", () -> "已成功发送邀请!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StatusesAPI.POSTED.size());
		String text = StatusesAPI.POSTED.get(0).text;
		// The invitation starts with a space and @screen name, and it ends with the inviter's
		// InShare user id.
		assertTrue(text, text.startsWith(" @新朋友 我在用影享"));
		assertTrue(text, text.endsWith("添加我的用户ID：" + me.getUserid()));

		// Tencent Weibo: the people the user follows, invited with @@name
		FriendAPI.addIdol("QQ01", "laopengyou", "老朋友T", "");
		FriendAPI.addIdol("QQ02", "xinpengyou", "新朋友T", "");
		keepTQQToken();
		SnsUserListActivity tqq = open(SnsUserListActivity.class,
				new Intent().putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1)).get();
		ExpandableListView tlv = ((PullToRefreshExpandableListView) tqq.findViewById(R.id.listview))
				.getRefreshableView();
		waitFor("both groups", () -> tlv.getExpandableListAdapter().getChildrenCount(1) == 1);
		assertEquals("老朋友Q", ((SnsUser) tlv.getExpandableListAdapter().getChild(0, 0)).getScreen_name());
		tlv.performItemClick(null, 3, 0);
		waitFor("the invite", () -> WeiboAPI.POSTED.size() == 1);
		// Tencent Weibo mentions use the account name (xinpengyou) after @@, not the nickname.
		assertTrue(WeiboAPI.POSTED.get(0).content.startsWith(" @@xinpengyou 我在用影享"));
	}

	@Test
	public void aPullUpBringsTheNextPageOfFriendsAndASearchShowsItsResultsWhenDone() throws Exception {
		signUp("13700000004", "阿明", "secret1");
		// 51 friends is one more than the 50 in the first page, so the pull-up must load exactly
		// one more.
		for (int i = 1; i <= 51; i++) {
			FriendshipsAPI.addFriend(3000 + i, "朋友" + i, "");
		}
		keepSinaToken();
		SnsUserListActivity list = open(SnsUserListActivity.class,
				new Intent().putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0)).get();
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) list.findViewById(R.id.listview);
		ExpandableListView lv = pull.getRefreshableView();
		// All of these friends are off InShare, so they fill group 1 and group 0 stays empty.
		waitFor("the first page", () -> lv.getExpandableListAdapter().getChildrenCount(1) == 50);
		pullUp(pull);
		waitFor("the next page", () -> lv.getExpandableListAdapter().getChildrenCount(1) == 51);

		// the results of a search stay on screen while the next search runs
		EditText box = (EditText) list.findViewById(R.id.edit);
		box.setText("朋友51");
		waitFor("the search", () -> lv.getExpandableListAdapter().getChildrenCount(1) == 1);
		box.setText("朋友52");
		((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(list, "curSearchTask")).get(5, TimeUnit.SECONDS);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(1));
		waitFor("the next search", () -> lv.getExpandableListAdapter().getChildrenCount(1) == 0);

		click(list, R.id.left_tv);
		assertTrue(list.isFinishing());
	}

	@Test
	public void shareAnAlbumOrPhotoToWeiboAndWeChat() {
		UserInfo me = signUp("13700000003", "阿明", "secret1");
		// The album is made directly on the server through CreateAlbumHandler, which returns its
		// albumsid.
		open(WelcomeActivity.class, new Intent()); // the start takes the screen's size
		int albumsid = newAlbum("外滩");
		keepSinaToken();
		AlbumInfoActivity album = open(AlbumInfoActivity.class, new Intent().putExtra("albumsid", albumsid)).get();
		waitFor("the album", () -> "外滩".equals(
				((TextView) album.findViewById(R.id.album_name_tv)).getText().toString()));

		click(album, R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.sina_web_layout).performClick();
		// Choosing Sina in the share dialog starts ShareToWeiboActivity with a path extra pointing
		// to an image file already on disk.
		Intent share = next(album, ShareToWeiboActivity.class);
		String path = share.getStringExtra("path");
		assertTrue(path, new File(path).isFile());
		ShareToWeiboActivity weibo = open(ShareToWeiboActivity.class, share).get();
		assertTrue(((EditText) weibo.findViewById(R.id.editText)).getText().toString().startsWith("我和好友在影享影集：外滩。"));
		click(weibo, R.id.right_tv);
		waitFor("the post", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(weibo.isFinishing());
		assertTrue(StatusesAPI.POSTED.get(0).text.startsWith("我和好友在影享影集：外滩。"));
		// The Weibo post carries that same file, besides the text from the edit box.
		assertEquals(path, StatusesAPI.POSTED.get(0).file);

		click(album, R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_layout).performClick();
		waitFor("the WeChat share", () -> WXAPIFactory.SENT.size() == 1);
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		// WXSceneSession sends the share to a chat, and the message links to a page under the
		// server's /share/ address.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.title.startsWith("我和好友在影享影集：外滩。"));
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(server.baseUrl() + "/share/"));
		assertTrue(req.message.thumbData.length > 0);

		// a photo goes by its address (ImagePagerActivity's "url"), here to Tencent Weibo
		keepTQQToken();
		String url = server.baseUrl() + "/files/p1.jpg";
		ShareToWeiboActivity tqq = open(ShareToWeiboActivity.class,
				new Intent().putExtra("url", url).putExtra("weibo", "qq")).get();
		click(tqq, R.id.right_tv);
		waitFor("the post", () -> WeiboAPI.POSTED.size() == 1);
		assertEquals(url, WeiboAPI.POSTED.get(0).picUrl);
		assertTrue(WeiboAPI.POSTED.get(0).content.startsWith("我在用影享"));

		// the invitation text, from the own profile
		click(open(PersonalInfoActivity.class, new Intent()).get(), R.id.add_weixin_layout);
		// The profile's WeChat button adds a second, text-only message, so SENT grows from 1 to 2.
		assertEquals(2, WXAPIFactory.SENT.size());
		assertTrue(((WXTextObject) WXAPIFactory.SENT.get(1).message.mediaObject).text.endsWith("ID：" + me.getUserid()));
	}

	// ------------------------------------------------------------------ helpers

	/** A finger drags the list up past its end, as far as the screen allows. */
	private static void pullUp(PullToRefreshExpandableListView pull) {
		// Selecting the last row first puts the list at its end, and the 100 ms idle lets that
		// layout settle before the drag.
		ExpandableListView lv = pull.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 1;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each of the ten moves rises a tenth of the height every 10 ms; for a height of 800,
			// y is 799 and the moves step down by 79.9 to 0.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Logs in from LoginActivity as a person does until the Weibo bindings the
	 * server gives back pass the check: the binding requests' answers are shown nowhere.
	 */
	private static List<WeiboBind> logInUntil(String phone, String what, Predicate<List<WeiboBind>> check) {
		// Each attempt is a full log-in, and up to 20 attempts are made with 100 ms of main-looper
		// time between them before giving up.
		for (int i = 0; i < 20; i++) {
			LoginActivity login = open(LoginActivity.class, new Intent()).get();
			((EditText) login.findViewById(R.id.tel_et)).setText(phone);
			((EditText) login.findViewById(R.id.password_et)).setText("secret1");
			click(login, R.id.right_tv);
			waitFor("the log-in", () -> login.isFinishing());
			// Constants.userinfo holds what the log-in just received, including the Weibo bindings
			// the check is run on.
			if (check.test(Constants.userinfo.getWeibo_bind())) {
				return Constants.userinfo.getWeibo_bind();
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static void keepSinaToken() {
		// The second argument is the lifetime in seconds, so the token is still valid when
		// isSessionValid is read.
		Oauth2AccessToken token = new Oauth2AccessToken("sina.token", "3600");
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), token);
		// The uid is kept with the token because the binding and friend screens read both.
		AccessTokenKeeper.keepUid(RuntimeEnvironment.getApplication(), Weibo.uid);
	}

	/** The Tencent Weibo authorisation as TQQAuth stores it. */
	private static void keepTQQToken() {
		// ACCESS_TOKEN and OPEN_ID are the keys the app's Tencent Weibo code reads its
		// authorisation from.
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "tqq.token");
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "OPEN_ID", AuthHelper.openId);
	}

	/** An InShare account made by a sign-in with the Weibo (type weibo.com or t.qq.com) user unique. */
	private static void snsAccount(String type, String unique, String nickname) {
		// The account is made by calling SnsLoginHandler directly, without any screen; a what of 0
		// is taken as success.
		SnsLoginRequest r = new SnsLoginRequest();
		r.setType(type);
		r.setUnique(unique);
		r.setNickname(nickname);
		r.setAvatar("");
		assertEquals(0, call(SnsLoginHandler::new, r).what);
	}

	private static int newAlbum(String title) {
		CreateAlbumRequest r = new CreateAlbumRequest();
		r.setTitle(title);
		// The reply object is the created album, and only its albumsid is passed back to the test.
		return ((CreateAlbumResponseData) call(CreateAlbumHandler::new, r).obj).getAlbumsid();
	}

}
