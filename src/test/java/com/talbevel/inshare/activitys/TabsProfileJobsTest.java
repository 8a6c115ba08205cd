/*
 * Drives the app's screens in Robolectric against the test server from AppTestBase, checking tabs,
 * the own profile, profile editing, the QR card and scanning, zoom, messages, notices and the
 * trial screen. Most tests sign up a fresh phone number, open a screen, wait until the server's
 * reply has reached its views, then click and compare the next started intent with the screen it
 * should name. Results between screens are handed over by hand: the finishing screen's result code
 * and intent are fed to the caller with receiveResult. The reply helper drives the app's HTTP
 * handlers directly to prepare server data such as albums, likes and friend requests.
 */
package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.InformAdapter;
import com.talbevel.inshare.beans.NoticeJson;
import com.talbevel.inshare.crop.CropImageActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.CollectionImageHandler;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.httphandler.LoginHandler;
import com.talbevel.inshare.http.httphandler.NoticeListHandler;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.CollectionImageReques;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.request.LoginRequest;
import com.talbevel.inshare.http.request.PageRequest;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.http.response.AlbumPhotosListResponseData;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.http.response.NoticeListResponseData;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Main tabs, own profile, QR card and scan, zoom, messages and notices, trial screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsProfileJobsTest extends AppTestBase {

	/**
	 * Turns the intent's component class name into a Class so tests can compare screens by type; a
	 * missing class becomes an AssertionError so the test fails instead of throwing a checked
	 * exception.
	 */
	private static Class<?> screen(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the current tab shows (Robolectric's TabHost keeps each tab's intent). */
	private static Class<?> tabScreen(MainActivity main) {
		// The inner shadow reaches the current TabSpec; the outer one reads that spec's content
		// intent.
		return screen(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The own profile, once the server's reply is on it. */
	private PersonalInfoActivity profile(int userid) throws Exception {
		// The screen opens at once, but its fields only hold the server's data after the ID line
		// reads "ID: " plus the user's ID, so callers can read every field after this returns.
		PersonalInfoActivity profile = open(PersonalInfoActivity.class, new Intent()).get();
		waitFor("the profile", () -> text(profile, R.id.id_tv).equals("ID: " + userid));
		return profile;
	}

	@Test
	public void mainTabsOpenTheirScreensAndRedPointsFollowTheFlags() {
		signUp("13900008001", "小影", "secret1");
		// Set before MainActivity opens so the album hint is already visible on the first open.
		AppSetting.setShowAlbumMsgRedPoint(RuntimeEnvironment.getApplication(), true);
		String[] tags = { "FRINED", "MESSAGE", "PERSON" };
		MainActivity main = null;
		// Each pass opens a new MainActivity with tab_tag 1012 plus i, and the current tab tag
		// must match; for i 2 the extra is 1014 and the tag PERSON.
		for (int i = 0; i < tags.length; i++) {
			main = open(MainActivity.class, new Intent().putExtra("tab_tag", 1012 + i)).get();
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
		// The last main screen opened shows the PERSON tab, whose content is the own profile.
		assertEquals(PersonalInfoActivity.class, tabScreen(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_album_tab_hint_iv).getVisibility());

		int[] tabs = { R.id.my_album_layout, R.id.friend_album_layout, R.id.discovery_layout, R.id.message_layout };
		Class<?>[] screens = { HomeActivity.class, FriendsAlbumListActivity.class, DiscoveryActivity.class,
				MsgActivity.class };
		// Tabs and screens pair by index; each click must switch the tab host to that screen's
		// intent.
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(screens[i], tabScreen(main));
		}

		AppSetting.setShowFriendAlbumRedPoint(main, true);
		AppSetting.setShowAlbumMsgRedPoint(main, false);
		// The broadcast makes the bottom bar reread the flags; idling the main looper lets the
		// receiver run before the hint views are checked.
		main.sendBroadcast(new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.friend_album_tab_hint_iv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.my_album_tab_hint_iv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.message_tab_hint_iv).getVisibility());
	}

	@Test
	public void ownProfileShowsTheServersDataAndItsRowsOpenTheirScreens() throws Exception {
		int me = signUp("13900008002", "小影", "secret1").getUserid();
		PersonalInfoActivity profile = profile(me);
		assertEquals("小影", text(profile, R.id.nick_name_tv));
		// A new user has no address, so the profile shows this fallback text, and no friends, so
		// the count is 0.
		assertEquals("未知地址", text(profile, R.id.address_tv));
		assertEquals("0", text(profile, R.id.friend_count_tv));

		int[] rows = { R.id.friend_count_layout, R.id.find_friend_layout, R.id.add_tel_list_layout,
				R.id.system_setting_layout, R.id.quickmark_layout, R.id.scanning_layout, R.id.new_friend_layout };
		Class<?>[] screens = { FriendListActivity.class, FindFriendActivity.class, ContactListActivity.class,
				SystemSettingActivity.class, QuickMarkActivity.class, CaptureActivity.class, InformActivity.class };
		// Rows and screens pair by index; each click must start exactly the screen at the same
		// position.
		for (int i = 0; i < rows.length; i++) {
			click(profile, rows[i]);
			assertEquals(screens[i], screen(started(profile)));
		}
	}

	@Test
	public void editedProfileIsSavedAndShownBackOnTheProfile() throws Exception {
		int me = signUp("13900008003", "小影", "secret1").getUserid();
		PersonalInfoActivity profile = profile(me);
		// The edit intent is kept so the editor's result can be handed back to the profile later.
		click(profile, R.id.update_tv);
		Intent edit = started(profile);
		UpdateUserInfoActivity update = open(UpdateUserInfoActivity.class, edit).get();
		((EditText) update.findViewById(R.id.nike_name_et)).setText("新名字");
		((EditText) update.findViewById(R.id.address_et)).setText("杭州");
		click(update, R.id.gender_layout);
		// Picks the second gender item; the save is expected to store gender 2 for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// avatar: from the gallery, then cropped
		click(update, R.id.avatar_layout);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent pick = started(update);
		// The gallery's reply carries a file Uri of the generated picture, which makes the editor
		// start the crop screen.
		shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent crop = started(update);
		CropImageActivity cropper = open(CropImageActivity.class, crop).get();
		click(cropper, R.id.right_tv);
		waitFor("the crop", cropper::isFinishing);
		// The cropper's result is passed back to the editor as the system would after it finishes.
		shadowOf(update).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		click(update, R.id.right_tv);
		waitFor("the save", update::isFinishing);
		// The profile only rereads the user after it gets the editor's result for the edit intent.
		shadowOf(profile).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		waitFor("the new nickname", () -> text(profile, R.id.nick_name_tv).equals("新名字"));
		assertEquals("杭州", text(profile, R.id.address_tv));
		assertEquals(2, Constants.userinfo.getGender());
		// The avatar must now point at the test server, so the cropped picture was uploaded there.
		assertTrue(Constants.userinfo.getAvatar().startsWith(server.baseUrl()));
	}

	@Test
	public void theAvatarOpensWithoutTheServersReplyAndTheCardAfterIt() throws Exception {
		int me = signUp("13900008013", "小影", "secret1").getUserid();
		// The push login must reach the server before it can deliver the later push to this user.
		ProtocalHandler.getInstance().sendLoginRequest();
		waitFor("the push login", () -> server.isOnline(me));
		// the first fetch fails: the profile keeps the cached user, whose avatar opens
		String infoUrl = Constants.host.user_info_url;
		// A path the server does not serve makes the first profile fetch fail; the real URL goes
		// back only after the failure toast, so the refetch later succeeds.
		Constants.host.user_info_url = server.baseUrl() + "/nothing";
		PersonalInfoActivity profile = open(PersonalInfoActivity.class, new Intent()).get();
		waitFor("the failed fetch", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		Constants.host.user_info_url = infoUrl;
		// Without server data the avatar still opens ZoomActivity from the cached user.
		click(profile, R.id.avatar_iv);
		assertEquals(ZoomActivity.class, screen(started(profile)));

		// a push makes it fetch again; a tap on the card before that reply opens nothing, after it the card
		server.push(me, 1011, "小红加你为好友", 0);
		// Polls the screen's handler, up to 500 times 10 ms, until the push has queued a refresh
		// message.
		Handler handler = ReflectionHelpers.getField(profile, "handler");
		for (int i = 0; i < 500 && !handler.hasMessages(BaseActivity.MSG_REFRESH); i++) {
			Thread.sleep(10);
		}
		synchronized (server) { // the server answers under its lock: the refetch's reply waits till the tap
			ShadowLooper.idleMainLooper();
			click(profile, R.id.quickmark_layout);
		}
		// The tap came while the refetch's reply was held back, so no card screen started.
		assertEquals(null, started(profile));
		waitFor("the new data", () -> ReflectionHelpers.getField(profile, "data") != null);
		click(profile, R.id.quickmark_layout);
		Intent card = started(profile);
		assertEquals(QuickMarkActivity.class, screen(card));
		// The card gets the nickname as its title from the fetched data.
		assertEquals("小影", card.getStringExtra("title"));
	}

	@Test
	public void editorWithoutTheProfilesDataTakesAPhotoFromTheGalleryOrTheCameraAndSaves() throws Exception {
		signUp("13900008014", "小影", "secret1");
		// The controller is kept so the screen can be recreated later in the test.
		ActivityController<UpdateUserInfoActivity> editor = open(UpdateUserInfoActivity.class, new Intent());
		UpdateUserInfoActivity update = editor.get();

		// the gallery's provider: the path is its DATA column; an address without a row or that column picks nothing
		String path = picture().getPath();
		// Three gallery addresses: one with a row and a DATA path, one with no rows, one whose
		// cursor has no DATA column.
		Uri one = Uri.parse("content://gallery/images/1"), none = Uri.parse("content://gallery/images/2"),
				noPath = Uri.parse("content://gallery/images/3");
		List<String> columns = Arrays.asList("_id", "_display_name", MediaStore.Images.Media.DATA);
		shadowOf(update.getContentResolver()).setCursor(one, rows(columns, new Object[][] { { 1, "pick.jpg", path } }));
		shadowOf(update.getContentResolver()).setCursor(none, rows(columns, new Object[0][]));
		shadowOf(update.getContentResolver()).setCursor(noPath, rows(columns.subList(0, 2), new Object[][] { { 3, "x.jpg" } }));
		Intent pick = choose(update, 0);
		// Both bad addresses must leave the editor without starting the crop screen.
		for (Uri picked : new Uri[] { none, noPath }) {
			shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(null, started(update));
		}
		shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(one));
		// The good address's DATA value reaches the crop screen as the photo path extra.
		assertEquals(path, started(update).getStringExtra("com.talbevel.inshare.intent.extra.EXTRA_PHOTO_PATH"));

		// the camera, while the system recreates the screen
		Intent camera = choose(update, 1);
		// The camera intent names the output file; the test writes the picture there as a camera
		// would, making its folder first.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.copy(picture().toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result goes to a recreated editor, so the camera's output path must be known to the
		// new instance; the camera's reply intent is null because the photo is already in the
		// file.
		UpdateUserInfoActivity again = editor.recreate().get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = started(again);
		CropImageActivity cropper = open(CropImageActivity.class, crop).get();
		click(cropper, R.id.right_tv);
		waitFor("the crop", cropper::isFinishing);
		shadowOf(again).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// a new nickname with the photo, no gender picked
		((EditText) again.findViewById(R.id.nike_name_et)).setText("新名字");
		click(again, R.id.right_tv);
		waitFor("the save", again::isFinishing);
		// Saving without a gender still stores the new nickname and the uploaded avatar.
		assertEquals("新名字", Constants.userinfo.getNickname());
		assertTrue(Constants.userinfo.getAvatar().startsWith(server.baseUrl()));
	}

	@Test
	public void cancellingTheEditClosesIt() throws Exception {
		PersonalInfoActivity profile = profile(signUp("13900008012", "小影", "secret1").getUserid());
		click(profile, R.id.update_tv);
		UpdateUserInfoActivity update = open(UpdateUserInfoActivity.class, started(profile)).get();
		// The left button cancels; the editor finishes without saving.
		click(update, R.id.left_tv);
		assertTrue(update.isFinishing());
	}

	@Test
	public void qrCardShowsTheServersCodeAndScanningItOpensTheUser() throws Exception {
		int me = signUp("13900008004", "小影", "secret1").getUserid();
		PersonalInfoActivity profile = profile(me);
		click(profile, R.id.quickmark_layout);
		Intent cardIntent = started(profile);
		QuickMarkActivity card = open(QuickMarkActivity.class, cardIntent).get();
		assertEquals("小影", text(card, R.id.nick_name_tv));
		assertEquals("ID: " + me, text(card, R.id.id_tv));
		ImageView qr = (ImageView) card.findViewById(R.id.quickmark_iv);
		// The QR picture loads asynchronously; the test waits until the placeholder is replaced by
		// a bitmap.
		waitFor("the QR image", () -> qr.getDrawable() instanceof BitmapDrawable);

		// the person keeps the card's picture and scans it
		String qrUrl = ((PersonalInfoResponseData) cardIntent.getSerializableExtra("data")).getQrcode();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
		try (InputStream in = new URL(qrUrl).openStream()) {
			Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		click(profile, R.id.scanning_layout);
		Intent scan = started(profile);
		CaptureActivity capture = open(CaptureActivity.class, scan).get();
		// The capture screen first starts an image picker; answering it with the card's file makes
		// it decode that picture.
		shadowOf(capture).receiveResult(started(capture), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor("the decoding", capture::isFinishing);
		shadowOf(profile).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The decoded text opens the scanned user's page with that user's ID, here the own ID.
		Intent user = started(profile);
		assertEquals(UserInfoActivity.class, screen(user));
		assertEquals(me, user.getIntExtra("userid", 0));
	}

	@Test
	public void aScannedLinkOpensTheBrowserAndOtherTextShowsInADialog() throws Exception {
		PersonalInfoActivity profile = profile(signUp("13900008005", "小影", "secret1").getUserid());
		click(profile, R.id.scanning_layout);
		Intent scan = started(profile);
		// A result with an http link makes the profile start a VIEW intent for that address.
		shadowOf(profile).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.org/a"));
		Intent browser = started(profile);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/a", browser.getDataString());

		// Text that is neither a link nor a user code starts nothing and shows in a message
		// dialog.
		shadowOf(profile).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "你好"));
		assertEquals(null, started(profile));
		assertEquals("你好", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_textview)).getText().toString());

		// the app's prefix without a user ID opens nothing
		shadowOf(profile).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "inshare://abc"));
		assertEquals(null, started(profile));
	}

	@Test
	public void zoomShowsTheGivenImageFullScreen() throws Exception {
		int me = signUp("13900008006", "小影", "secret1").getUserid();
		ZoomActivity zoom = open(ZoomActivity.class,
				new Intent().putExtra("imageUrl", server.baseUrl() + "/qrcode/" + me + ".png")).get();
		// The zoom screen sets the fullscreen window flag.
		assertTrue((zoom.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ImageView image = (ImageView) zoom.findViewById(R.id.image);
		Drawable placeholder = image.getDrawable();
		// The placeholder is remembered so the wait only ends when a different, loaded bitmap
		// replaces it.
		waitFor("the image", () -> image.getDrawable() != placeholder && image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messagesListTheServersMessagesAndClearTheRedPoint() throws Exception {
		signUp("13900008007", "小影", "secret1");
		// The first user creates an album and uploads a photo; the second user likes that photo;
		// then the first signs in again to see the message. Each reply call names the what code
		// its handler must answer with.
		CreateAlbumRequest create = new CreateAlbumRequest();
		create.setTitle("西湖");
		int albumsid = ((CreateAlbumResponseData) reply(0, h -> new CreateAlbumHandler(h).excute(create))).getAlbumsid();
		UploadRequest upload = new UploadRequest();
		upload.setAlbumsid(albumsid);
		upload.setImage(picture());
		reply(0, h -> new UploadHandler(h, 0).excute(upload));
		AlbumPhotosListRequest photos = new AlbumPhotosListRequest();
		photos.setAlbumsid(albumsid);
		photos.setSort("userid");
		int imageid = ((List<AlbumPhotosListResponseData>) reply(10, h -> new AlbumPhotosListHandler(h, true).excute(photos)))
				.get(0).getPhotos().get(0).getImageid();
		signUp("13900008008", "阿明", "secret2");
		CollectionImageReques like = new CollectionImageReques();
		like.setImageid(imageid);
		reply(103, h -> new CollectionImageHandler(h).excute(like));
		signIn("13900008007", "secret1");

		AppSetting.setShowMsgRedPoint(RuntimeEnvironment.getApplication(), true);
		MsgActivity msgs = open(MsgActivity.class, new Intent()).get();
		// Opening the messages screen clears the message red point flag.
		assertFalse(AppSetting.isShowMsgRedPoint(msgs));
		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.listview)).getRefreshableView();
		// The pull-to-refresh list wraps the adapter for its header, so the app's adapter is
		// unwrapped to count rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor("the messages", () -> adapter.getCount() == 1);
		View row = adapter.getView(0, null, list);
		assertEquals("阿明", ((TextView) row.findViewById(R.id.title_name_tv)).getText().toString());
		assertEquals("喜欢了你的照片", ((TextView) row.findViewById(R.id.comment_info_tv)).getText().toString());
	}

	@Test
	public void noticesConfirmAFriendRequestDeleteOneAndClearAll() throws Exception {
		signUp("13900008009", "小影", "secret1");
		// Two users each send a friend request to the first user, so the notice list should hold
		// two entries.
		int b = signUp("13900008010", "阿明", "secret2").getUserid();
		befriend(server.userId("13900008009"));
		signUp("13900008011", "阿华", "secret3");
		befriend(server.userId("13900008009"));
		signIn("13900008009", "secret1");

		InformActivity inform = open(InformActivity.class, new Intent()).get();
		ListView list = ((PullToRefreshListView) inform.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor("the notices", () -> adapter.getCount() == 2);
		// The server's order is not fixed, so the row from the second user is found by target ID:
		// if item 0 names it, fromB is 0, otherwise 1.
		int fromB = ((NoticeListResponseData) adapter.getItem(0)).getMsgjson().getTarget_userid() == b ? 0 : 1;

		adapter.getView(fromB, null, list).findViewById(R.id.pass_iv).performClick();
		waitFor("the confirmation", () -> "通过申请".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming the request gives the first user exactly one friend on the server.
		assertEquals(1, ((List<?>) reply(0, h -> new FriendListHandler(h).excute(new BaseRequest()))).size());

		// the confirmed notice's row reused for a notice without a name or a button in it
		NoticeListResponseData plain = new Gson().fromJson("{\"action\":\"notice_album\"}", NoticeListResponseData.class);
		plain.setMsgjson(new Gson().fromJson("{\"content\":\"影集有了新照片\"}", NoticeJson.class));
		InformAdapter two = new InformAdapter(inform, Arrays.asList((NoticeListResponseData) adapter.getItem(fromB), plain));
		View reused = two.getView(0, null, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ok_tv).getVisibility());
		// The row view shown for the confirmed notice is reused, so the adapter must hide the OK
		// label it showed before.
		two.getView(1, reused, list);
		assertEquals("影集有了新照片", ((TextView) reused.findViewById(R.id.comment_title_tv)).getText().toString());
		assertEquals(View.GONE, reused.findViewById(R.id.ok_tv).getVisibility());

		int other = 1 - fromB;
		// The listener gets list positions that include headers, so the header count is added;
		// with one header, index 1 becomes position 2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, other + list.getHeaderViewsCount(), other);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> adapter.getCount() == 1);
		// Only the second user's notice is left after the deletion.
		assertEquals(b, ((NoticeListResponseData) adapter.getItem(0)).getMsgjson().getTarget_userid());

		click(inform, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Confirming clear-all closes the screen at once; the server's list is then polled until
		// empty.
		assertTrue(inform.isFinishing());
		waitFor("the notices cleared", () -> notices() == 0);
	}

	@Test
	public void trialScreenOpensWithItsProgressBar() {
		TestActivity trial = open(TestActivity.class, new Intent()).get();
		ProgressBar bar = (ProgressBar) trial.findViewById(R.id.loadProgressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The trial screen's progress bar is visible with a maximum of 10.
		assertEquals(10, bar.getMax());
	}

	/** The reply of one of the app's handlers, sent the way its screens send it. */
	private Object reply(int ok, Consumer<Handler> send) throws Exception {
		final Message[] last = new Message[1];
		// The handler runs on the main looper, as in the screens; the first message it receives is
		// kept.
		send.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles the message after handleMessage returns, so a copy is
				// stored.
				last[0] = Message.obtain(msg);
			}
		});
		waitFor("a reply", () -> last[0] != null);
		// The reply object is the failure message, which shows the server's answer when the what
		// code differs.
		assertEquals(String.valueOf(last[0].obj), ok, last[0].what);
		return last[0].obj;
	}

	private void signIn(String phone, String password) throws Exception {
		LoginRequest login = new LoginRequest();
		login.setAccount(phone);
		login.setPassword(password);
		// Switches the logged-in user; the login handler must answer with what 0.
		reply(0, h -> new LoginHandler(h).excute(login));
	}

	private void befriend(int userid) throws Exception {
		AddFriendRequest add = new AddFriendRequest();
		add.setTo_userid(userid);
		// Sends a friend request from the logged-in user; its handler answers with what 102.
		reply(102, h -> new AddFriendHandler(h).excute(add));
	}

	private int notices() {
		try {
			// A null list counts as zero notices; the checked exception is wrapped so this can run
			// inside a wait condition.
			List<?> l = (List<?>) reply(0, h -> new NoticeListHandler(h).excute(new PageRequest()));
			return l == null ? 0 : l.size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the photo source dialog and picks its row (0 the gallery, 1 the camera); gives back the screen it starts. */
	private static Intent choose(UpdateUserInfoActivity update, int row) {
		click(update, R.id.avatar_layout);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, row, row);
		return started(update);
	}

	private static RoboCursor rows(List<String> columns, Object[][] rows) {
		// A fake cursor whose rows follow the given column order; an empty row array gives a
		// cursor with no rows.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(columns);
		c.setResults(rows);
		return c;
	}

	private static File picture() throws Exception {
		// Writes a 120 by 90 red JPEG at quality 90 to pick.jpg in the cache; each call overwrites
		// the same file.
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
