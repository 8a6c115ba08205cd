package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.ConfirmFriendHandler;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.ConfirmFriendRequest;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Friend jobs: list, add/find, phone contacts, another user's profile, invitations to an album. */
public class FriendJobsTest extends AppTestBase {

	/** The phone book the contacts screen reads: display name and number of each row. */
	static String[][] phoneBook = {};
	/** When set, a read of the phone book waits for the gate, and its reader's closing counts closed down. */
	static CountDownLatch gate, closed;

	/**
	 * Only query is used; the other operations return empty values.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				if (gate != null) {
					// A read waits up to 5 s for the gate, so a test can close the reading screen
					// while the read is still running; on timeout the read goes on anyway.
					gate.await(5, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// query cannot throw a checked exception, so the interruption is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER }) {
				// Counting on close lets a test see that the reader read the cursor and then
				// closed it, even after its screen was gone.
				@Override
				public void close() {
					super.close();
					if (closed != null) {
						closed.countDown();
					}
				}
			};
			for (String[] row : phoneBook) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The app's requests go as the user in Constants.userinfo, so this switches who is signed in.
	 */
	private static void as(UserInfo u) {
		Constants.userinfo = u;
	}

	/** Sends one request through the app's handler and returns its reply. */
	private static Message call(Consumer<Handler> send) {
		final Message[] reply = new Message[1];
		// The handler is on the main looper, so the reply is handled there; the array lets the
		// anonymous class hand it back.
		send.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is kept for the
				// caller to read after the wait.
				reply[0] = Message.obtain(msg);
			}
		});
		waitFor("the server", () -> reply[0] != null);
		return reply[0];
	}

	/** a asks, b confirms: they are friends on the server. */
	private static void befriend(UserInfo a, UserInfo b) {
		as(a);
		AddFriendRequest add = new AddFriendRequest();
		add.setTo_userid(b.getUserid());
		// The add request's reply must come with what 102 and the confirm's with 0; anything else
		// fails here.
		assertEquals(102, call(h -> new AddFriendHandler(h).excute(add)).what);
		as(b);
		ConfirmFriendRequest ok = new ConfirmFriendRequest();
		ok.setTo_userid(a.getUserid());
		assertEquals(0, call(h -> new ConfirmFriendHandler(h, 0).excute(ok)).what);
	}

	/** The signed-in user has gender 0, as one who never chose a gender. */
	private static void noGender() {
		UpdateUserInfoRequest r = new UpdateUserInfoRequest();
		r.setGender("0");
		assertEquals(0, call(h -> new UpdateUserInfoHandler(h).excute(r)).what);
	}

	private static String toast() {
		// Idles the main looper first so that a toast posted by a reply is shown before it is
		// read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The row the list shows at a position (laid out on the screen). */
	private static View row(ListView lv, int position) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts only the children on screen, so the position is shifted by the first
		// visible one; idling first lets the list lay out its rows.
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		assertTrue("no row " + position, v != null);
		return v;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static CreateAlbumResponseData createAlbum(String title, int status) {
		CreateAlbumRequest r = new CreateAlbumRequest();
		r.setTitle(title);
		r.setStatus(status);
		return (CreateAlbumResponseData) call(h -> new CreateAlbumHandler(h).excute(r)).obj;
	}

	/** Types into a search box and waits until its search, run off the UI thread, is done (its result not yet shown). */
	private static void typeAndHold(EditText box, String s) throws InterruptedException {
		box.setText(s);
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so this task runs only after the
		// search queued by setText is done; its result stays posted, unshown, until the main
		// looper is idled.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("the search", done.await(10, TimeUnit.SECONDS));
	}

	private static String latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert is showing, including one already dismissed, so a wait on it keeps
		// polling until a new alert opens.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	// ------------------------------------------------------------------ 1. friend list

	@Test
	public void friendListGroupsJumpsSearchesAndDeletes() throws Exception {
		String[] names = { "Anna", "Bob", "Cindy", "David", "Emma", "Frank", "Grace", "张三" };
		UserInfo[] friends = new UserInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			// Phones 13800000010 to 13800000017; 张三 is last and must sort under Z.
			friends[i] = signUp("1380000001" + i, names[i], "secret1");
		}
		UserInfo me = signUp("13800000001", "我", "secret1");
		for (UserInfo f : friends) {
			befriend(me, f);
		}
		as(me);
		FriendListActivity a = open(FriendListActivity.class, new Intent()).get();
		ListView lv = a.findViewById(R.id.listview);
		waitFor("the friends", () -> lv.getAdapter().getCount() == 8);
		lv.setSelection(7);
		View last = row(lv, 7);
		assertEquals("张三", text(last, R.id.nickNameView));
		assertEquals("Z", text(last, R.id.sectionTextView));

		lv.setSelection(0);
		row(lv, 0);
		// the letter bar jumps to Z
		View bar = a.findViewById(R.id.myLetterListView);
		// 27.5/28 is the middle of the last of 28 equal slots on the bar, the one for Z.
		touch(bar, 27.5f / 28);
		ShadowLooper.idleMainLooper();
		// The last row on screen is position 7, and the first one is past 0: the list scrolled so
		// that Z is shown.
		assertEquals(7, lv.getFirstVisiblePosition() + lv.getChildCount() - 1);
		assertTrue(lv.getFirstVisiblePosition() > 0);

		// the search box keeps the matching friends
		((EditText) a.findViewById(R.id.edit)).setText("张");
		waitFor("the search", () -> lv.getAdapter().getCount() == 1);
		// until the next search's result is shown, a tap opens the row on screen
		typeAndHold(a.findViewById(R.id.edit), "");
		// The "张" result is still on screen while the empty search is held, so position 0 is
		// friends[7], not the first friend of the whole list.
		lv.performItemClick(null, 0, 0);
		assertEquals(friends[7].getUserid(), started(a).getIntExtra("userid", 0));
		waitFor("the whole list", () -> lv.getAdapter().getCount() == 8);

		// a row opens the friend's profile, "add" the add-friend screen
		lv.performItemClick(null, 7, 7);
		Intent profile = started(a);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friends[7].getUserid(), profile.getIntExtra("userid", 0));
		click(a, R.id.right_tv);
		assertEquals(AddFriendActivity.class.getName(), started(a).getComponent().getClassName());

		// delete on long press
		assertTrue("the long press is consumed", lv.getOnItemLongClickListener().onItemLongClick(lv, null, 7, 7));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the reload", () -> lv.getAdapter().getCount() == 7);
		assertEquals("成功删除好友", toast());
		// Only the absence of a crash is checked here: no Z row is left to jump to.
		touch(bar, 27.5f / 28); // Z is gone: the bar must not jump to a stale position
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View bar, float at) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * at, 0);
		bar.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * at, 0);
		bar.dispatchTouchEvent(up);
	}

	// ------------------------------------------------------------------ 2. add and find friends

	@Test
	public void addFriendSuggestsSearchesMarksFriendsAndAdds() throws Exception {
		UserInfo zhangSi = signUp("13800000020", "张四", "secret1");
		// Run right after 张四 signs up, so 张四 is the user left with gender 0.
		noGender();
		UserInfo zhangSan = signUp("13800000021", "张三", "secret1");
		UserInfo wangWu = signUp("13800000022", "王五", "secret1");
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhangSan);
		befriend(me, wangWu); // 张三 is not the last friend
		as(me);
		AddFriendActivity a = open(AddFriendActivity.class, new Intent()).get();
		ListView lv = a.findViewById(R.id.listview);
		waitFor("the suggestions", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("张四", text(row(lv, 1), R.id.nickname_tv));

		// an empty search keeps the suggestions
		click(a, R.id.search_tv);
		assertEquals("关键字不能为空", toast());
		assertEquals("张四", text(row(lv, 1), R.id.nickname_tv));

		// typing filters the suggestions, the search asks the server and marks friends
		((EditText) a.findViewById(R.id.edit)).setText("张");
		waitFor("the filter", () -> lv.getAdapter().getCount() == 1);
		click(a, R.id.search_tv);
		waitFor("the search", () -> lv.getAdapter().getCount() == 2);
		assertEquals("互为好友", text(row(lv, 1), R.id.add_friend_tv));
		assertFalse(row(lv, 1).findViewById(R.id.add_friend_tv).isEnabled());
		// 张四 in the view that showed the friend: neither the friend's text colour nor a gender icon
		View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
		assertEquals(Color.WHITE, ((TextView) reused.findViewById(R.id.add_friend_tv)).getCurrentTextColor());
		// 张四 was given gender 0 by noGender, so no gender icon is set.
		assertEquals(null, reused.findViewById(R.id.gender_iv).getBackground());
		View other = row(lv, 0);
		assertEquals("张四", text(other, R.id.nickname_tv));
		other.findViewById(R.id.add_friend_tv).performClick();
		waitFor("the request", () -> "好友申请已经发送".equals(toast()));
		assertEquals("已经\n申请", text(other, R.id.add_friend_tv));

		// The row opened is the one shown, 张四, not a friend from the search.
		lv.performItemClick(other, 0, 0);
		assertEquals(zhangSi.getUserid(), started(a).getIntExtra("userid", 0));

		// emptying the box brings back all the suggestions, not the search's results
		((EditText) a.findViewById(R.id.edit)).setText("");
		waitFor("the header", () -> lv.getHeaderViewsCount() == 1);
		assertEquals(2, lv.getAdapter().getCount());
		filterTwice(a, lv, "张");

		// find friend lists the same suggestions
		FindFriendActivity f = open(FindFriendActivity.class, new Intent()).get();
		ListView fl = f.findViewById(R.id.listview);
		waitFor("the suggestions", () -> fl.getAdapter() != null && fl.getAdapter().getCount() == 2);
		assertEquals("张四", text(row(fl, 1), R.id.nickname_tv));
		// a first space keeps the one header; until the next filter is shown, a tap opens the row on screen
		EditText box = f.findViewById(R.id.edit);
		// A first space must not add a second header.
		typeAndHold(box, " ");
		ShadowLooper.idleMainLooper();
		assertEquals(1, fl.getHeaderViewsCount());
		assertEquals("张四", text(row(fl, 1), R.id.nickname_tv));
		box.setText("张");
		waitFor("the filter", () -> fl.getAdapter().getCount() == 1);
		typeAndHold(box, "张x");
		fl.performItemClick(null, 0, 0);
		assertEquals(zhangSi.getUserid(), started(f).getIntExtra("userid", 0));
		// erasing a server search gives back the suggestions
		box.setText("张");
		waitFor("the filter", () -> fl.getAdapter().getCount() == 1);
		click(f, R.id.search_tv);
		// A server search has no header; emptying the box must bring the header and the
		// suggestions back.
		waitFor("the search", () -> fl.getAdapter().getCount() == 2 && fl.getHeaderViewsCount() == 0);
		box.setText("");
		waitFor("the suggestions", () -> fl.getHeaderViewsCount() == 1);
		assertEquals(2, fl.getAdapter().getCount());
	}

	@Test
	public void screensLeftBeforeTheirRepliesArriveDoNotCrash() {
		UserInfo zhang = signUp("13800000060", "张三", "secret1");
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhang);
		as(me);
		// the server answers under its lock: it holds the replies until the screens are closed
		synchronized (server) {
			for (Class<? extends Activity> screen : Arrays.asList(FriendListActivity.class, FindFriendActivity.class,
					FriendsAlbumListActivity.class, DiscoveryActivity.class)) {
				open(screen, new Intent()).pause().stop().destroy();
			}
		}
		runFor(1000);
		// nor does the letter overlay, hidden 1.5 s after a touch on the letter bar
		ActivityController<FriendListActivity> c = open(FriendListActivity.class, new Intent());
		ListView lv = c.get().findViewById(R.id.listview);
		waitFor("the friends", () -> lv.getAdapter().getCount() == 1);
		touch(c.get().findViewById(R.id.myLetterListView), 27.5f / 28);
		c.pause().stop().destroy();
		runFor(2000);
	}

	// ------------------------------------------------------------------ 3. phone contacts

	@Test
	public void contactsListUsersFirstAndInviteTheRestBySms() {
		signUp("13800000030", "李四", "secret1");
		UserInfo zhang = signUp("13800000031", "张三", "secret1");
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhang);
		as(me);
		// The numbers test matching: 小李's "+86" number must match user 13800000030, and 王五's
		// spaces must be dropped from the SMS address.
		phoneBook = new String[][] { { "王五", "139 0000 0009" }, { "小李", "+8613800000030" }, { "老张", "13800000031" } };
		// Registered under the contacts authority, so the app's phone-book queries reach this
		// provider.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ContactListActivity a = open(ContactListActivity.class, new Intent()).get();
		ListView lv = a.findViewById(R.id.listview);
		waitFor("the contacts", () -> lv.getAdapter().getCount() == 3);
		View li = row(lv, 0), wang = row(lv, 2);
		assertEquals("影享用户", text(li, R.id.sectionTextView));
		assertEquals("李四 [小李]", text(li, R.id.nickNameView));
		assertEquals("互为好友", text(row(lv, 1), R.id.add_friend_tv));
		assertEquals("W", text(wang, R.id.sectionTextView));
		// a row view reused for a friend does not ask the user it showed before
		View reused = lv.getAdapter().getView(0, null, lv);
		// performClick returns false when no click listener is set, so the row for a friend has no
		// add action left from the view's earlier user.
		assertFalse(lv.getAdapter().getView(1, reused, lv).findViewById(R.id.add_friend_tv).performClick());

		wang.findViewById(R.id.invite_iv).performClick();
		Intent sms = started(a);
		// The spaces of "139 0000 0009" are gone from the address.
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("ID：" + me.getUserid()));

		assertEquals("添加好友", text(li, R.id.add_friend_tv));
		li.findViewById(R.id.add_friend_tv).performClick();
		waitFor("the request", () -> "已向对方申请加为好友！".equals(toast()));
		filterTwice(a, lv, "王");
	}

	/**
	 * Filters by a keyword with one match, then by a longer one: the list the first filter showed,
	 * still on screen until the second one is done, keeps its row.
	 */
	private static void filterTwice(Activity a, ListView lv, String keyword) {
		EditText box = a.findViewById(R.id.edit);
		box.setText(keyword);
		waitFor("the filter", () -> lv.getAdapter().getCount() == 1);
		ListAdapter first = lv.getAdapter();
		box.setText(keyword + "x");
		// The second filter puts a new adapter in place; the old one, kept here, must not have
		// been emptied.
		waitFor("the second filter", () -> lv.getAdapter() != first);
		assertEquals(1, first.getCount());
	}

	// ------------------------------------------------------------------ 4. another user's profile

	@Test
	public void profileShowsAlbumsAndFriendsAndTakesAliasReportAndRequest() {
		UserInfo zhang = signUp("13800000040", "张三", "secret1");
		UserInfo wang = signUp("13800000041", "王五", "secret1");
		UserInfo li = signUp("13800000042", "李四", "secret1");
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhang);
		befriend(me, wang);
		befriend(zhang, wang);
		as(zhang);
		createAlbum("海边", 2);
		as(me);
		UserInfoActivity a = open(UserInfoActivity.class, new Intent().putExtra("userid", zhang.getUserid())).get();
		waitFor("the profile", () -> "影集 1".equals(text(a, R.id.friend_album_count_tv)));
		assertEquals("张三", text(a, R.id.nickname_tv));
		assertEquals("ID: " + zhang.getUserid(), text(a, R.id.id_tv));
		assertEquals("共同好友 1", text(a, R.id.same_friend_count_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_friend_tv).getVisibility());
		click(a, R.id.same_friend_layout);
		ListView lv = a.findViewById(R.id.listview);
		lv.performItemClick(null, 1, 1);
		assertEquals(wang.getUserid(), started(a).getIntExtra("userid", 0));

		// alias
		click(a, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_alias_tv).performClick();
		Intent toAlias = started(a);
		AliasActivity alias = open(AliasActivity.class, toAlias).get();
		((EditText) alias.findViewById(R.id.edit_info_et)).setText(" 老张 ");
		click(alias, R.id.right_tv);
		waitFor("the alias", alias::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(alias).getResultCode());
		// The result is handed to the profile by hand; it is not passed back on its own here.
		shadowOf(a).receiveResult(toAlias, Activity.RESULT_OK, shadowOf(alias).getResultIntent());
		assertEquals("备注：老张", text(a, R.id.alias_tv));

		// report: an empty one is refused
		click(a, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.report_tv).performClick();
		ReportUserActivity report = open(ReportUserActivity.class, started(a)).get();
		click(report, R.id.right_tv);
		assertFalse(report.isFinishing());
		((EditText) report.findViewById(R.id.edit_info_et)).setText("发广告");
		click(report, R.id.right_tv);
		waitFor("the report", report::isFinishing);
		assertEquals(1, server.reports().size());
		assertEquals("发广告", server.reports().get(0).get("content"));
		assertEquals(String.valueOf(zhang.getUserid()), server.reports().get(0).get("userid"));

		// a stranger can be asked to be a friend
		UserInfoActivity other = open(UserInfoActivity.class, new Intent().putExtra("userid", li.getUserid())).get();
		waitFor("the profile", () -> "李四".equals(text(other, R.id.nickname_tv)));
		click(other, R.id.add_friend_btn);
		waitFor("the request", () -> "好友申请已经发送".equals(toast()));
	}

	// ------------------------------------------------------------------ 5. screens left early

	@Test
	public void friendScreensLeftBeforeTheirAnswersDoNotCrash() throws Exception {
		signUp("13800000060", "张四", "secret1");
		signUp("13800000001", "我", "secret1");
		phoneBook = new String[][] { { "王五", "13900000009" } };
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// the suggestions, the friend list, the phone book read on its thread: all come after the screens closed
		leave(AddFriendActivity.class, new Intent());
		// The gate is set after the add-friend screen is left, so only the contacts read is held.
		gate = new CountDownLatch(1);
		closed = new CountDownLatch(1);
		leave(ContactListActivity.class, new Intent());
		gate.countDown();
		// The gate is opened only after the contacts screen is gone, so the read finishes with no
		// screen and must still close its cursor.
		assertTrue("the phone book was not read to its end", closed.await(5, TimeUnit.SECONDS));

		// a filter's result and the hiding of the letter hint come after their screens closed
		ActivityController<AddFriendActivity> add = open(AddFriendActivity.class, new Intent());
		ListView lv = add.get().findViewById(R.id.listview);
		waitFor("the suggestions", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		((EditText) add.get().findViewById(R.id.edit)).setText("张");
		CountDownLatch filtered = new CountDownLatch(1);
		// AsyncTask.execute uses the default serial executor, so this runs after the filter's
		// background part.
		AsyncTask.execute(filtered::countDown); // runs after the filter's background part: one task at a time
		assertTrue(filtered.await(5, TimeUnit.SECONDS));
		add.pause().stop().destroy();
		ActivityController<ContactListActivity> contacts = open(ContactListActivity.class, new Intent());
		ListView cl = contacts.get().findViewById(R.id.listview);
		waitFor("the contacts", () -> cl.getAdapter().getCount() == 1);
		// 24.5/28 is the middle of the 25th of 28 slots; the hint it shows is then hidden after
		// the screen closed.
		touch(contacts.get().findViewById(R.id.myLetterListView), 24.5f / 28); // W
		contacts.pause().stop().destroy();
		runFor(2000);
	}

	@Test
	public void searchesStillRunningWhenTheirScreensCloseDoNotCrash() throws Exception {
		UserInfo zhang = signUp("13800000060", "张三", "secret1");
		signUp("13800000061", "张四", "secret1");
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhang);
		as(me);
		phoneBook = new String[][] { { "张五", "13900000009" } };
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// a worker thread's crash reaches no test by itself
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Worker threads' exceptions do not fail the test by themselves, so they are collected
		// here and checked at the end; the old handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			for (Class<? extends Activity> screen : Arrays.asList(AddFriendActivity.class, FindFriendActivity.class,
					FriendListActivity.class, ContactListActivity.class, InviteJoinAlbumActivity.class)) {
				// false: the filter runs before the close and its result arrives after; true: the
				// filter itself starts after the close.
				for (boolean queued : new boolean[] { false, true }) {
					ActivityController<? extends Activity> c = open(screen, new Intent());
					ListView lv = c.get().findViewById(R.id.listview);
					// More items than headers means real rows are loaded, not just the header.
					waitFor(screen.getSimpleName(), () -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount());
					CountDownLatch hold = new CountDownLatch(1);
					if (queued) {
						// the filter waits behind another task and starts after the screen closed
						AsyncTask.execute(() -> {
							try {
								hold.await(5, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
							}
						});
						((EditText) c.get().findViewById(R.id.edit)).setText("张");
					} else {
						typeAndHold(c.get().findViewById(R.id.edit), "张"); // its result comes after the close
					}
					c.pause().stop().destroy();
					// In the unqueued case nothing waits on hold, so this countDown does nothing.
					hold.countDown();
					CountDownLatch drained = new CountDownLatch(1);
					// Queued behind every earlier task, this one runs only when the filter's
					// background part has finished; runFor then delivers its result to the main
					// looper.
					AsyncTask.execute(drained::countDown);
					assertTrue(drained.await(5, TimeUnit.SECONDS));
					runFor(200);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing the string, not the size, makes a failure print the crashes.
		assertEquals("[]", crashes.toString());
	}

	// ------------------------------------------------------------------ 6. invitations to an album

	@Test
	public void inviteScreensInviteFriendsContactsAndChannels() {
		UserInfo zhang = signUp("13800000050", "张三", "secret1");
		UserInfo li = signUp("13800000051", "李四", "secret1");
		// Run right after 李四 signs up, so 李四 has gender 0.
		noGender();
		UserInfo me = signUp("13800000001", "我", "secret1");
		befriend(me, zhang);
		befriend(me, li);
		as(me);
		CreateAlbumResponseData album = createAlbum("毕业旅行", 1);
		Intent created = new Intent().putExtra("invite_code", album.getInvite_code()).putExtra("title", album.getTitle())
				.putExtra("albumsid", album.getAlbumsid()).putExtra("albumName", album.getTitle())
				.putStringArrayListExtra("photos", new ArrayList<String>());
		InviteActivity a = open(InviteActivity.class, created).get();

		// the invite code, copied
		assertEquals(album.getInvite_code(), text(a, R.id.invite_code_tv));
		click(a, R.id.invite_code_tv);
		Dialog copy = ShadowDialog.getLatestDialog();
		copy.findViewById(R.id.copy_album_code_tv).performClick();
		assertEquals(album.getInvite_code(),
				((android.text.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// WeChat
		click(a, R.id.share_wenxin_iv);
		// The last WeChat message sent holds the invitation text.
		String wx = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1).message.description;
		assertTrue(wx, wx.startsWith("我和好友在影享影集：毕业旅行") && wx.endsWith("ID：" + me.getUserid()));

		// friends to invite, searched among
		click(a, R.id.invite_tv);
		InviteJoinAlbumActivity j = open(InviteJoinAlbumActivity.class, started(a)).get();
		ListView lv = j.findViewById(R.id.listview);
		waitFor("the friends", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals(null, lv.getAdapter().getView(2, lv.getAdapter().getView(1, null, lv), lv).findViewById(R.id.gender_iv)
				.getBackground()); // 李四, without a gender, in the view that showed 张三
		click(j, R.id.add_sina_web_friend_layout); // signs in to Weibo first, then lists the Weibo friends
		Intent weibo = started(j);
		assertEquals(SnsUserListActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("毕业旅行", weibo.getStringExtra("albumName"));
		ListAdapter full = lv.getAdapter();
		((EditText) j.findViewById(R.id.edit)).setText(" "); // no search: the full list, with its header once
		waitFor("the full list again", () -> lv.getAdapter() != full);
		assertEquals(1, lv.getHeaderViewsCount());
		((EditText) j.findViewById(R.id.edit)).setText("张");
		waitFor("the search", () -> lv.getAdapter().getCount() == 1);
		row(lv, 0).findViewById(R.id.invite_iv).performClick();
		waitFor("the invitation", () -> "邀请已经发送".equals(latestAlert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// contacts, in album mode
		phoneBook = new String[][] { { "王五", "13900000009" }, { "小李", "13800000051" } };
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		click(a, R.id.share_phone_iv);
		ContactListActivity c = open(ContactListActivity.class, started(a)).get();
		ListView cl = c.findViewById(R.id.listview);
		waitFor("the contacts", () -> cl.getAdapter().getCount() == 2);
		row(cl, 1).findViewById(R.id.invite_iv).performClick();
		String body = started(c).getStringExtra("sms_body");
		assertTrue(body, body.startsWith("我和好友在影享影集：毕业旅行") && body.endsWith("ID：" + me.getUserid()));
		row(cl, 0).findViewById(R.id.invite_iv).performClick();
		waitFor("the invitation", () -> "邀请已经发送".equals(latestAlert()));

		// skip goes on to the upload
		click(a, R.id.right_tv);
		Intent upload = started(a);
		assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(album.getAlbumsid(), upload.getIntExtra("albumsid", 0));
		// Skip also finishes the invite screen.
		assertTrue(a.isFinishing());
	}
}
