/*
 * Drives account jobs through their real screens and checks each outcome in several places. Those
 * places are the next started intent, toasts and dialogs, the records DBHelper stores, and the
 * stub server's own view of codes, online users and feedback. Most tests create an account with
 * signUp and then clear Constants.userinfo, and sometimes the socket config or the stored user, so
 * that the screen under test has to establish the session itself. logIn and type are shared
 * helpers that fill in and submit screens as a person would.
 */
package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.crop.CropImageActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.services.PushService;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Account jobs from their screens against the stub server: guide, sign-in, registration, passwords, settings, sign-out. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void guidePagesByItselfAndBySwipeAndOpensRegisterAndLogin() {
		WhatsPagerActivity guide = open(WhatsPagerActivity.class, new Intent()).get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Five guide pages.
		assertEquals(5, pager.getAdapter().getCount());
		assertNull("the slow scroller is set", ShadowToast.getTextOfLatestToast());
		// 3.1 seconds is just past one 3-second interval, so exactly one automatic turn happens:
		// page 0 to page 1.
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		// a finger on the pager holds the timer and swipes on; lifting it restarts the 3 s
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 80% of the width, then moves five times by 12% each, ending at
		// 20% (0.8 − 5×0.12). The 4-second idle while it is still down would have turned a page on
		// the timer if the timer were not held.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.12f), y, 0));
		}
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// Lifting the finger completes the swipe from page 1 to page 2. Only one second follows,
		// under the restarted 3 seconds, so no timer turn is added.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, pager.getCurrentItem());
		// Twenty seconds allow several 3-second turns, yet the pager rests on page 4, the last of
		// five. The automatic paging therefore stops at the end instead of wrapping.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(4, pager.getCurrentItem());

		// Both buttons are tried on the same guide; each started call reads the intent that the
		// click before it produced.
		click(guide, R.id.register_tv);
		assertEquals(RegisterActivity.class.getName(), started(guide).getComponent().getClassName());
		click(guide, R.id.login_tv);
		assertEquals(LoginActivity.class.getName(), started(guide).getComponent().getClassName());
	}

	@Test
	public void logInStoresTheUserAndSignsInOnThePushSocket() {
		int uid = signUp("13800001111", "小明", "secret1").getUserid();
		// Clearing the in-memory user, the socket config and the stored user forces log-in to
		// fetch all three anew. The asserts then read them back from memory, DBHelper and the
		// phone setting.
		Constants.userinfo = null;
		Constants.socket_config = null;
		DBHelper.getInstance().saveUserInfo(null);

		Intent next = logIn("13800001111", "secret1");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, Constants.userinfo.getUserid());
		assertEquals(uid, DBHelper.getInstance().getUserInfo().getUserid());
		assertEquals(server.pushPort(), DBHelper.getInstance().getSocket_config().getPort());
		assertEquals("13800001111", AppSetting.getUserPhone(RuntimeEnvironment.getApplication()));
		// The push sign-in happens over a socket after the screen has moved on, so it is polled on
		// the server side instead of asserted at once.
		waitFor("the push login", () -> server.isOnline(uid));
	}

	@Test
	public void logInRefusesANonNumericPhoneAndShowsTheServersMessage() {
		signUp("13800001112", "小明", "secret1");
		Constants.userinfo = null;
		LoginActivity login = open(LoginActivity.class, new Intent()).get();
		// A phone with a dash fails the screen's own number check before any request is sent, so
		// the toast is already there on the next line.
		type(login, R.id.tel_et, "138-0000");
		type(login, R.id.password_et, "secret1");
		click(login, R.id.right_tv);
		assertEquals("请输入正确的电话号码!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.tel_et, "13800001112");
		type(login, R.id.password_et, "wrong");
		click(login, R.id.right_tv);
		// A wrong password is refused by the server. The toast carries the server's message, no
		// screen is started and no user is kept.
		waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(login));
		assertNull(Constants.userinfo);
		// The left title button closes the log-in screen.
		click(login, R.id.left_tv);
		assertTrue(login.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerWithCodeAndCroppedAvatarLandsSignedIn() throws Exception {
		String phone = "13700003333";
		RegisterActivity reg = open(RegisterActivity.class, new Intent()).get();
		type(reg, R.id.register_et, phone);
		click(reg, R.id.right_tv);
		// Sending the phone moves the screen to its code step. The code itself is read from the
		// server, which generated it, not from the screen.
		waitFor("the code step", () -> reg.findViewById(R.id.send_hint_tv).isShown());
		String first = server.lastCode(phone);
		// resend: the 60 s countdown blocks another one
		click(reg, R.id.again_send_layout);
		// One second after the first resend, the countdown label shows seconds. A second tap
		// during it only gives the refusal toast, and the wait on a changed code shows that the
		// first resend reached the server.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TextView time = (TextView) reg.findViewById(R.id.time_tv);
		assertTrue(time.isShown() && time.getText().toString().endsWith("秒"));
		click(reg, R.id.again_send_layout);
		assertEquals("请勿频繁操作!", ShadowToast.getTextOfLatestToast());
		waitFor("a new code", () -> !first.equals(server.lastCode(phone)));

		// Picks a code that cannot be the real one: "000000" unless that happens to be the current
		// code, in which case "111111".
		type(reg, R.id.register_et, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		click(reg, R.id.right_tv);
		waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.register_et, server.lastCode(phone));
		click(reg, R.id.right_tv);
		// Peeks rather than taking the intent, so it stays queued for the started call below.
		waitFor("the last step", () -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent toEnd = started(reg);
		assertEquals(RegisterEndActivity.class.getName(), toEnd.getComponent().getClassName());

		RegisterEndActivity end = open(RegisterEndActivity.class, toEnd).get();
		type(end, R.id.nike_name_et, "新人");
		type(end, R.id.password_et, "pw1234");
		type(end, R.id.repassword_et, "pw1234");
		// avatar: the source dialog, the gallery, then the crop screen
		click(end, R.id.avatar_iv);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView sources = (ListView) sheet.findViewById(R.id.listview);
		// Row 0 of the source sheet is the one that starts the gallery, as the next assert shows.
		// performItemClick needs a row view, so one is taken from the adapter.
		sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
		Intent gallery = shadowOf(end).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A 300×200 JPEG is written to the cache directory, and its file URI is handed back as the
		// gallery's result. The screen answers by starting the crop screen for a result.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(end).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent toCrop = shadowOf(end).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());
		CropImageActivity crop = open(CropImageActivity.class, toCrop).get();
		// Confirming the crop finishes it with RESULT_OK. Its result intent is then delivered to
		// the registration screen by hand.
		click(crop, R.id.right_tv);
		waitFor("the cropped avatar", crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(end).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertNotNull(((ImageView) end.findViewById(R.id.avatar_iv)).getDrawable());
		// Drains the two start-for-result intents still queued, so the next started(end) sees only
		// the main screen.
		while (started(end) != null) { // the gallery and the crop screen
		}

		click(end, R.id.right_tv);
		waitFor("the main screen", () -> shadowOf(end).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(end).getComponent().getClassName());
		// The account the server made for this phone must be the one signed in.
		int uid = server.userId(phone);
		assertEquals(uid, Constants.userinfo.getUserid());
		assertEquals("新人", DBHelper.getInstance().getUserInfo().getNickname());
		// A non-empty avatar shows the cropped picture was carried into the new account.
		assertFalse(Constants.userinfo.getAvatar().isEmpty());
		assertEquals(server.pushPort(), DBHelper.getInstance().getSocket_config().getPort());
		waitFor("the push login", () -> server.isOnline(uid));
	}

	@Test
	public void retrievePasswordSetsANewOneThatSignsIn() {
		String phone = "13600004444";
		signUp(phone, "忘记", "old111");
		Constants.userinfo = null;
		RetrievePasswordActivity rp = open(RetrievePasswordActivity.class, new Intent()).get();
		type(rp, R.id.input_tel_et, phone);
		click(rp, R.id.right_tv);
		// Retrieval runs in three steps on one screen: the phone, the server's code, then the new
		// password. Each step's layout shows only after the server accepted the previous input.
		waitFor("the code step", () -> rp.findViewById(R.id.input_ver_code_layout).isShown());
		type(rp, R.id.input_ver_code_et, server.lastCode(phone));
		click(rp, R.id.right_tv);
		waitFor("the new password step", () -> rp.findViewById(R.id.setting_new_password_layout).isShown());
		type(rp, R.id.new_pass_word_et, "new222");
		click(rp, R.id.right_tv);
		// On success the screen starts log-in, toasts and finishes. The new password then works
		// through the shared logIn helper.
		waitFor("the log-in screen", () -> shadowOf(rp).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), started(rp).getComponent().getClassName());
		assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rp.isFinishing());

		assertEquals(MainActivity.class.getName(), logIn(phone, "new222").getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesMismatchAndSavesTheNewOne() {
		String phone = "13500005555";
		signUp(phone, "改密", "old111");
		UpdatePwdActivity up = open(UpdatePwdActivity.class, new Intent()).get();
		type(up, R.id.old_pwd_et, "old111");
		type(up, R.id.new_pwd_et, "new222");
		type(up, R.id.repwd_et, "new333");
		// A mismatch is caught on the screen itself: an alert explains it and the new-password box
		// is emptied.
		click(up, R.id.right_tv);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您输入的新密码不一致，请重新输入。", shadowOf(refused).getMessage().toString());
		assertEquals("", ((EditText) up.findViewById(R.id.new_pwd_et)).getText().toString());
		refused.dismiss();

		// Only the two new-password boxes are retyped; the old password stays from before.
		type(up, R.id.new_pwd_et, "new222");
		type(up, R.id.repwd_et, "new222");
		click(up, R.id.right_tv);
		waitFor("the change", up::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Cleared so that logIn has to start without a session, which shows the server kept the
		// new password.
		Constants.userinfo = null;
		assertEquals(MainActivity.class.getName(), logIn(phone, "new222").getComponent().getClassName());
	}

	@Test
	public void settingsSaveSwitchesCheckUpdateClearCacheAndOpenPages() throws Exception {
		String phone = "13400006666";
		signUp(phone, "设置", "pw1111");
		SystemSettingActivity set = open(SystemSettingActivity.class, new Intent()).get();
		TextView voice = (TextView) set.findViewById(R.id.voice_remind_tv);
		// Voice reminders start switched on for a new account.
		assertEquals("打开", voice.getText().toString());
		click(set, R.id.voice_remind_layout);
		// Choice 1 switches the reminder off. After the server's reply the change shows in the
		// label, in memory and in the stored user.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the voice switch", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关闭", voice.getText().toString());
		assertEquals(0, Constants.userinfo.getOpenvoice());
		assertEquals(0, DBHelper.getInstance().getUserInfo().getOpenvoice());
		// Reset so that the shake wait cannot be met by the earlier voice toast, which has the
		// same text.
		ShadowToast.reset();
		click(set, R.id.shake_remind_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the shake switch", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Constants.userinfo.getOpenshake());

		// check for update: the server's 1.9 is older than the app's 1.11, its 1.20 newer
		server.setLatestVersion("1.9");
		click(set, R.id.check_update_layout);
		// The app at 1.11 treats 1.9 as older, so the check cannot be a plain string comparison,
		// which would rank "1.9" above "1.11".
		waitFor("the check", () -> "已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		server.setLatestVersion("1.20");
		click(set, R.id.check_update_layout);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "1.20 更新提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The newer version the server returned is also stored as the app's init data.
		assertEquals("1.20", DBHelper.getInstance().getAppInitData().getVersion());
		// Accepting the update dialog starts a VIEW intent on the download URL the server gave.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = started(set);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.baseUrl() + "/files/inshare.apk", download.getDataString());

		// clear cache
		File cached = new File(Constants.MX_FILE_PATH_IMAGECACHE, "ab/abcdef.jpg");
		// The file sits in a subdirectory of the image cache, so clearing must remove nested files
		// too.
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		click(set, R.id.clean_cache_layout);
		waitFor("the cleared cache", () -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		// feedback reaches the server
		click(set, R.id.idea_layout);
		// The intent started by the feedback row is used to build the feedback screen.
		FeedbackActivity fb = open(FeedbackActivity.class, started(set)).get();
		type(fb, R.id.edit_info_et, "很好用");
		click(fb, R.id.right_tv);
		waitFor("the feedback", fb::isFinishing);
		assertEquals("很好用", server.feedbacks().get(0).get("content"));
		// The server keeps feedback fields as strings, so the user id is compared in its string
		// form.
		assertEquals(String.valueOf(server.userId(phone)), server.feedbacks().get(0).get("userid"));

		// help, agreement and about open AboutActivity with their URL
		int[] rows = { R.id.user_help_layout, R.id.user_protocol_layout, R.id.about_inshare_layout };
		String[] pages = { "inshare_questions.html", "inshare_agreement.html", "inshare_about.html" };
		// For each row, the intent's URL must end in that page's name. The about screen must show
		// the intent's title and load its URL in the web view.
		for (int i = 0; i < rows.length; i++) {
			click(set, rows[i]);
			Intent page = started(set);
			AboutActivity about = open(AboutActivity.class, page).get();
			assertTrue(page.getStringExtra("url").endsWith(pages[i]));
			assertEquals(page.getStringExtra("title"), ((TextView) about.findViewById(R.id.title_tv)).getText().toString());
			assertEquals(page.getStringExtra("url"),
					shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		}

		// the switches were saved on the server: a new log-in brings them back
		Constants.userinfo = null;
		logIn(phone, "pw1111");
		assertEquals(0, Constants.userinfo.getOpenvoice());
		assertEquals(0, Constants.userinfo.getOpenshake());
	}

	@Test
	public void signOutClearsTheSessionStopsPushAndRestartLandsOnTheGuide() {
		InShareApplication app = (InShareApplication) RuntimeEnvironment.getApplication();
		int uid = signUp("13300007777", "退出", "pw1111").getUserid();
		// Prepares every piece of session state that sign-out must clear: a token kept by
		// AccessTokenKeeper, an ACCESS_TOKEN kept through the SDK Util, the message red-dot flag,
		// and a live push sign-in.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("sina-token");
		AccessTokenKeeper.keepAccessToken(app, token);
		Util.saveSharePersistent(app, "ACCESS_TOKEN", "tqq-token");
		AppSetting.setShowMsgRedPoint(app, true);
		ProtocalHandler.getInstance().sendLoginRequest();
		waitFor("the push login", () -> server.isOnline(uid));

		SystemSettingActivity set = open(SystemSettingActivity.class, new Intent()).get();
		// The exit row asks for confirmation in a dialog. Idling after confirming lets work posted
		// to the main looper finish before the checks.
		click(set, R.id.exit_layout);
		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm);
		confirm.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(WhatsPagerActivity.class.getName(), started(set).getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertNull(Constants.userinfo);
		assertNull(DBHelper.getInstance().getUserInfo());
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertTrue(TextUtils.isEmpty(Util.getSharePersistent(app, "ACCESS_TOKEN")));
		assertFalse(AppSetting.isShowMsgRedPoint(app));
		// The push service is stopped, and the server sees the user go offline.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor("the push logout", () -> !server.isOnline(uid));

		// a restart
		DBHelper.getInstance().close();
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent()).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(WhatsPagerActivity.class.getName(), started(welcome).getComponent().getClassName());

		// and the same account signs in again, push included
		logIn("13300007777", "pw1111");
		waitFor("the push login again", () -> server.isOnline(uid));
	}

	/** Logs in from LoginActivity as a person does; returns the screen it opens. */
	private Intent logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent()).get();
		type(login, R.id.tel_et, phone);
		type(login, R.id.password_et, password);
		click(login, R.id.right_tv);
		// Peeks, so the started intent is still there for the return. The helper also requires
		// that the log-in screen finishes itself.
		waitFor("the log-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		return started(login);
	}

	/**
	 * Sets the text directly, with no key events or input method involved; text watchers on the
	 * box still fire.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
