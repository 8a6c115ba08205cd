/*
 * Checks that DBHelper keeps the user and socket settings across closing and reopening its
 * database, and that a backup made on another volume can be restored. Setup sets the context and
 * closes the shared instance so each test starts from a freshly opened database; teardown closes
 * it again. Each test writes through getInstance, closes, then reads back through a new
 * getInstance.
 */
package com.talbevel.inshare.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

	private final Gson gson = new Gson();

	@Before
	public void setUp() {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		// Closing here makes the next getInstance open the database afresh from storage.
		DBHelper.getInstance().close();
	}

	@After
	public void tearDown() {
		DBHelper.getInstance().close();
	}

	@Test
	public void userAndSocketConfigComeBackAfterReopen() {
		UserInfo user = new UserInfo();
		user.setUserid(42);
		user.setNickname("小明");
		user.setSignObject(gson.fromJson(
				"{\"uid\":42,\"time\":1400000000,\"token\":\"tk\",\"hash\":\"hs\"}", Sign.class));
		DBHelper.getInstance().saveUserInfo(user);
		DBHelper.getInstance().saveSocketConfig(
				gson.fromJson("{\"host\":\"127.0.0.1\",\"port\":7071}", SocketConfig.class));

		// Closing forces the reads below to come from storage, not from the open instance.
		DBHelper.getInstance().close();

		UserInfo back = DBHelper.getInstance().getUserInfo();
		assertEquals(42, back.getUserid());
		assertEquals("小明", back.getNickname());
		assertEquals("tk", back.getSignObject().getToken());
		SocketConfig config = DBHelper.getInstance().getSocket_config();
		assertEquals("127.0.0.1", config.getHost());
		assertEquals(7071, config.getPort());
	}

	@Test
	public void restoreFromABackupOnAnotherVolumeBringsTheUserBack() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserid(9);
		DBHelper.getInstance().saveUserInfo(user);
		// /dev/shm is a volume of its own: the backup cannot be renamed into the app's folder
		File backup = File.createTempFile("inshare", ".bak", new File("/dev/shm"));
		try {
			DBHelper.getInstance().backup(backup.getPath());
			// Storing null removes the user, so only the restore can bring it back.
			DBHelper.getInstance().saveUserInfo(null);

			DBHelper.getInstance().restore(backup.getPath());

			assertEquals(9, DBHelper.getInstance().getUserInfo().getUserid());
		} finally {
			// The temporary backup is removed even when an assertion fails.
			backup.delete();
		}
	}

	@Test
	public void loggedOutUserStaysGoneAfterReopen() {
		UserInfo user = new UserInfo();
		user.setUserid(7);
		DBHelper.getInstance().saveUserInfo(user);
		// logout stores null: the old user is deleted, nothing new is stored
		DBHelper.getInstance().saveUserInfo(null);

		// After reopening, the deleted user must not come back.
		DBHelper.getInstance().close();

		assertNull(DBHelper.getInstance().getUserInfo());
	}
}
