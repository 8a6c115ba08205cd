/*
 * Checks what InShareApplication has already done when a test begins, and where WelcomeActivity
 * sends a fresh install and a stored user. Each routing test gives the main looper two seconds
 * before reading the next started intent. The stored-user case also checks that the user and the
 * push socket settings are loaded back from storage.
 */
package com.talbevel.inshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.activitys.WhatsPagerActivity;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.services.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The start: the Application comes up, then WelcomeActivity routes a new install and a stored user. */
public class StartTest extends AppTestBase {

	@Test
	public void applicationComesUp() {
		InShareApplication app = (InShareApplication) RuntimeEnvironment.getApplication();
		assertTrue(Constants.ROUND_RADIUS > 0);
		assertTrue(new File(Constants.MX_FILE_PATH_IMAGECACHE).isDirectory());
		// The first service started by the application must be PushService, and at least one
		// service connection must be bound.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void newInstallOpensTheGuide() {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent()).get();
		// Two seconds of looper time lets routing that Welcome posts with a delay run before the
		// started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(WhatsPagerActivity.class.getName(), started(welcome).getComponent().getClassName());
	}

	@Test
	public void storedUserOpensMainOnTheGivenTab() {
		int userid = signUp("13900002222", "小影", "secret1").getUserid();
		// Clearing the in-memory user and socket config and closing the database leaves storage as
		// the only source, as after a restart. The asserts below confirm that both came back from
		// it.
		Constants.userinfo = null;
		Constants.socket_config = null;
		DBHelper.getInstance().close();

		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent().putExtra("tab_tag", 1013)).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = started(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The tab extra given to Welcome reaches MainActivity unchanged.
		assertEquals(1013, next.getIntExtra("tab_tag", 0));
		assertEquals(userid, Constants.userinfo.getUserid());
		assertNotNull(Constants.socket_config);
		// The socket config Welcome loaded points at the stub server's push port.
		assertEquals(server.pushPort(), Constants.socket_config.getPort());
	}
}
