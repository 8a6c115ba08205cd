/*
 * Drives the push-socket flows end to end on AppTestBase and the server object it provides, which
 * signs users up, holds the push socket and sends pushes. The helpers open screens, sign a user in
 * until the server sees them online, set the top task ActivityManager reports, fire the next alarm
 * PushService scheduled, and read posted notifications by id. The tests follow sign-in,
 * heartbeats, reconnecting after a dropped socket, pushes becoming tab red points or notifications
 * depending on whether the app is in front, kick-out in front and in the background, a wifi-only
 * device coming online, and the photo reminder.
 */
package com.talbevel.inshare.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.HomeActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.activitys.WhatsPagerActivity;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** The push socket's sign-in, heartbeat and reconnect, pushed news, kick-out and the photo reminder. */
public class PushJobsTest extends AppTestBase {

	/**
	 * The cast requires the test app to be InShareApplication or a subclass such as WifiOnlyApp.
	 */
	private final InShareApplication app = (InShareApplication) RuntimeEnvironment.getApplication();

	private <T extends Activity> T screen(Class<T> type) {
		return open(type, new Intent()).get();
	}

	/** A signed-up user opens the home screen, which signs in on the push socket. */
	private int online(String phone) {
		int userid = signUp(phone, "小推", "secret1").getUserid();
		HomeActivity home = screen(HomeActivity.class);
		// Waits for both the server seeing the user online and the home screen's empty view being
		// shown after the album list loads.
		waitFor("the socket sign-in and the album list", () -> server.isOnline(userid) && home.findViewById(R.id.empty).isShown());
		return userid;
	}

	private void onTop(ComponentName activity) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity;
		// The shadowed ActivityManager then reports this single task, so code that checks the top
		// activity sees the given component.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/** The heartbeat alarm PushService set goes off. */
	private void alarm() throws Exception {
		// peekNextScheduledAlarm gives the earliest alarm without removing it; sending its
		// PendingIntent runs what PushService registered, and idling delivers it on the main
		// looper.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}


	@After
	public void closeOpenScreens() {
		closeScreens();
	}

	@Test
	public void homeScreenSignsInOnThePushSocketTheServerGave() {
		online("13900007001");
	}

	@Test
	public void socialSignInStoresThePushSocketItsReplyCarries() {
		WhatsPagerActivity guide = screen(WhatsPagerActivity.class);
		click(guide, R.id.sina_login_iv);
		waitFor("the social sign-in", () -> Constants.userinfo != null);
		// The push port from the sign-in reply is expected both in memory and in the database.
		assertEquals(server.pushPort(), Constants.socket_config.getPort());
		assertEquals(server.pushPort(), DBHelper.getInstance().getSocket_config().getPort());
	}

	@Test
	public void alarmBeatsAndSignsInAgainAfterTheSocketDrops() throws Exception {
		UserInfo user = signUp("13900007002", "小推", "secret1");
		int userid = user.getUserid();
		// The first alarm is expected to sign in and the second to send one heartbeat, which the
		// server counts per user.
		alarm();
		waitFor("the alarm's sign-in", () -> server.isOnline(userid));
		alarm();
		waitFor("a heartbeat", () -> server.heartbeats(userid) == 1);

		// the server drops the app's socket (it does when the same session signs in on another one)
		try (Socket other = new Socket("127.0.0.1", server.pushPort())) {
			// The frame is a 4-byte length that counts its own 8 header bytes plus the body, then
			// type 1 for sign-in, then the JSON with this user's uid and token; a 30-byte body
			// gives a length of 38.
			byte[] body = ("{\"uid\":" + userid + ",\"token\":\"" + user.getSignObject().getToken() + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			out.writeInt(body.length + 8);
			out.writeInt(1);
			out.write(body);
			out.flush();
			// ProtocalHandler is a singleton; isLogined turning false shows the app noticed the
			// drop.
			waitFor("the drop", () -> !ProtocalHandler.getInstance().isLogined());
			// The connectivity broadcast triggers the reconnect; idling delivers it to receivers
			// on the main looper.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowLooper.idleMainLooper();
			waitFor("the new sign-in", () -> ProtocalHandler.getInstance().isLogined());
		}
		alarm();
		// The count is expected back at 1, so the server counts heartbeats afresh for the new
		// socket.
		waitFor("a heartbeat on the new socket", () -> server.heartbeats(userid) == 1);
	}

	@Test
	public void pushesReachTheOpenScreensAndBecomeANotificationWhenNoneListens() {
		// MainActivity is opened before the sign-in so that its tab hints are live when the pushes
		// arrive.
		MainActivity main = screen(MainActivity.class);
		int userid = online("13900007003");

		// Type 1012 is expected to light the friend-album tab hint and set its reload flag, and
		// type 1011 to light the message tab hint and set its flag.
		server.push(userid, 1012, "小红的影集有了新照片", 0);
		waitFor("the friend tab's red point and reload flag",
				() -> main.findViewById(R.id.friend_album_tab_hint_iv).getVisibility() == View.VISIBLE
						&& AppSetting.isRefreshFriendAlbum(app));
		server.push(userid, 1011, "小红给你发了消息", 1);
		waitFor("the message tab's red point and flag",
				() -> main.findViewById(R.id.message_tab_hint_iv).getVisibility() == View.VISIBLE
						&& AppSetting.isShowMsgRedPoint(app));
		// Id 2 is where push notifications are posted; nothing may be posted while the app is in
		// front.
		assertNull("the app is in front: no notification", notification(2));

		// in the background the open screen posts it, opening its tab
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// Marking the app's only process as cached makes it count as in the background, so the
		// next push posts notification 2, whose intent carries the push type 1012 as tab_tag.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		server.push(userid, 1012, "小红加入了你的影集", 0);
		waitFor("the notification", () -> notification(2) != null
				&& "小红加入了你的影集".equals(notification(2).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(1012, shadowOf(notification(2).contentIntent).getSavedIntent().getIntExtra("tab_tag", 0));

		closeScreens();
		// With no screen open, a push still posts notification 2, which now opens WelcomeActivity.
		server.push(userid, 1010, "阿明上传了3张照片", 0);
		waitFor("the notice", () -> "阿明上传了3张照片".equals(notification(2).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void kickOutSignsOutAndReturnsToTheGuide() {
		// as on a device, unbinding does not call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		int userid = online("13900007004");
		onTop(new ComponentName(app, HomeActivity.class));

		assertTrue(server.kick(userid));
		// In front, the kick-out shows a toast, starts the guide, clears the user in memory and in
		// the database, stops PushService and closes the socket.
		waitFor("the kick-out", () -> "你的账号在其他地方登陆！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(WhatsPagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(Constants.userinfo);
		assertNull(DBHelper.getInstance().getUserInfo());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor("the socket closed", () -> !server.isOnline(userid));

		// signing out again before a new sign-in: the connection is no longer bound, a device throws on its unbind
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		// A second logout must not throw, even though unbinding now throws
		// IllegalArgumentException.
		app.logout();
	}

	/** A wifi-only tablet (no mobile radio, no phone permission granted), started while its wifi is off. */
	public static class WifiOnlyApp extends InShareApplication {
		@Override
		public void onCreate() {
			// The network state is set before super.onCreate() so that start-up sees no phone
			// permission, no mobile network and wifi disconnected.
			shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.DISCONNECTED));
			super.onCreate();
		}
	}

	private static NetworkInfo wifi(NetworkInfo.State state) {
		// The detailed state is CONNECTED only for a connected state; the info is of wifi type and
		// marked available.
		return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	@Test
	@Config(application = WifiOnlyApp.class)
	public void wifiOnlyDeviceStartsOfflineAndSignsInWhenItsWifiComesUp() {
		// Start-up records the network as "no" in the user agent.
		assertEquals("no", Constants.UserAgent.network);
		int userid = signUp("13900007006", "小推", "secret1").getUserid();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the wifi entry and the active network are set before the broadcast, so a receiver
		// asking either one sees wifi up.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi(NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		waitFor("the sign-in", () -> server.isOnline(userid));
	}

	@Test
	public void kickOutInTheBackgroundPostsANoticeThatOpensTheGuide() {
		int userid = online("13900007005");
		// A launcher on top puts the app in the background, so the kick-out posts notification 1,
		// which opens the guide instead of switching screens.
		onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));

		assertTrue(server.kick(userid));
		waitFor("the kick-out notice", () -> notification(1) != null);
		assertEquals(WhatsPagerActivity.class.getName(),
				shadowOf(notification(1).contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(Constants.userinfo);
	}

	@Test
	public void alarmRemindsOfNewPhotosAtTheRemindTime() throws Exception {
		InitResponseData init = new InitResponseData();
		// One remind time is the current minute in HH:mm form, so the alarm fires inside a remind
		// time; 03:00 is a second entry.
		init.setImage_remind("03:00," + new SimpleDateFormat("HH:mm").format(new Date()));
		init.setRemind_count(3);
		DBHelper.getInstance().saveAppInitData(init);
		// three new photos on the device
		for (int i = 0; i < 3; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		// Creating PushService schedules the alarm that fires next.
		Robolectric.setupService(PushService.class);

		alarm();
		Notification n = notification(2);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("您手机里新增了3张照片"));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// After the reminder the stored count resets to 0 and the sync date is no longer "0".
		assertEquals(0, AppSetting.getRemindImagesCount(app));
		assertFalse("0".equals(AppSetting.getSynImagesDate(app)));
	}
}
