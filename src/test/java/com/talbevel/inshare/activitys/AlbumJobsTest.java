/*
 * Exercises album features end to end. Accounts, albums, photos, friendships and invitations are
 * seeded directly through the app's HTTP handlers, and as switches the acting user by replacing
 * Constants.userinfo. Each test then opens the screen under test and reads its lists, toasts and
 * started intents. The class uses native graphics so the 48-pixel-wide JPEGs decode into real
 * bitmaps, which photo uses to tell a loaded cover from a default image. Several tests rebind
 * views to check recycling; others close screens before replies arrive.
 */
package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumMemberGalleryAdapter;
import com.talbevel.inshare.beans.ImageJson;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.AgreeInviteHandler;
import com.talbevel.inshare.http.httphandler.AlbumInfoHandler;
import com.talbevel.inshare.http.httphandler.ApplyJoinAlbumHandler;
import com.talbevel.inshare.http.httphandler.CollectAlbumHandler;
import com.talbevel.inshare.http.httphandler.ConfirmFriendHandler;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.httphandler.InviteAddAlbumHandler;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.httphandler.QuitAlbumHandler;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.AgreeInviteRequest;
import com.talbevel.inshare.http.request.AlbumInfoRequest;
import com.talbevel.inshare.http.request.ApplyJoinAlbumRequest;
import com.talbevel.inshare.http.request.CollectAlbumRequest;
import com.talbevel.inshare.http.request.ConfirmFriendRequest;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.request.InviteAddAlbumRequest;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.http.request.QuitAlbumRequest;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.http.response.AlbumInfoResponseData;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.http.response.InitResponseData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The album jobs, each from its screen against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest extends AppTestBase {

	/** Mounts a storage card with free space (the text cache writes only there, with 30 MB free). */
	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Half of the 100000 blocks are registered as free and available, enough for the
		// free-space check the text cache makes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void homeListsPagesAndAnswersInvitations() throws Exception {
		UserInfo a = signUp("13800000001", "阿明", "secret1");
		// Eleven albums, one more than a first page holds, so pulling up later loads exactly one
		// more.
		int[] ids = new int[11];
		for (int i = 0; i < 11; i++) {
			ids[i] = newAlbum("春游" + i, 0);
		}
		upload(ids[1], jpeg("spring.jpg")); // 春游1 has a cover, the others none
		UserInfo b = signUp("13800000002", "小红", "secret2");
		// no push socket here: a pushed reload would race the list steps this test checks
		Constants.socket_config = new Gson().fromJson("{\"host\":\"127.0.0.1\",\"port\":1}", SocketConfig.class);
		HomeActivity home = open(HomeActivity.class, new Intent()).get();
		// With no albums yet, the empty state shows together with the first-install hint image.
		// Their on-screen rectangles must both be visible and must not overlap.
		waitFor("the empty state", () -> home.findViewById(R.id.empty).isShown());
		View hint = home.findViewById(R.id.home_hint_one_iv), none = ((ViewGroup) home.findViewById(R.id.empty)).getChildAt(0);
		Rect hintRect = new Rect(), noneRect = new Rect();
		assertTrue(hint.isShown() && hint.getGlobalVisibleRect(hintRect) && none.getGlobalVisibleRect(noneRect));
		assertFalse("the first-install hint covers the empty text", Rect.intersects(hintRect, noneRect));

		// a invites b into albums 0 and 1, and b's Home then lists both invitations as rows.
		as(a);
		invite(ids[0], b.getUserid());
		invite(ids[1], b.getUserid());
		as(b);
		HomeActivity bHome = open(HomeActivity.class, new Intent()).get();
		ListView bList = list(bHome);
		waitFor("two invitations", () -> count(bList) == 2);
		// Agreeing keeps row 0, now a joined album with its invite controls gone. Refusing row 1
		// removes it, which leaves one row.
		row(bList, 0).findViewById(R.id.agree_btn).performClick();
		waitFor("joined", () -> "已经加入本影集！".equals(ShadowToast.getTextOfLatestToast()));
		row(bList, 1).findViewById(R.id.refuse_btn).performClick();
		waitFor("refused", () -> "已拒绝加入本影集！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count(bList));
		assertEquals(View.GONE, row(bList, 0).findViewById(R.id.invite_layout).getVisibility());

		as(a);
		HomeActivity aHome = open(HomeActivity.class, new Intent()).get();
		ListView aList = list(aHome);
		// Ten rows is a full first page of a's eleven albums.
		waitFor("the first page", () -> count(aList) == 10);
		// 春游1 and 春游0, invited last, come first
		reusedForNoCover(aList, aList.getHeaderViewsCount(), aList.getHeaderViewsCount() + 1, R.id.album_cover);
		PullToRefreshListView pull = aHome.findViewById(R.id.listview);
		// Calls the screen's refresh listener directly, as the pull gesture would. Pulling up adds
		// the eleventh album; pulling down reloads back to the ten of the first page.
		aHome.refreshListener.onPullUpToRefresh(pull);
		waitFor("the next page", () -> count(aList) == 11);
		aHome.refreshListener.onPullDownToRefresh(pull);
		waitFor("the reload", () -> count(aList) == 10);

		aList.performItemClick(null, aList.getHeaderViewsCount(), 0);
		AlbumListResponseData first = (AlbumListResponseData) aList.getItemAtPosition(aList.getHeaderViewsCount());
		assertEquals(first.getAlbumsid(), next(aHome, AlbumInfoActivity.class).getIntExtra("albumsid", 0));
		// The header count plus the data count is the position of the first footer view; tapping
		// it starts nothing.
		aList.performItemClick(null, aList.getHeaderViewsCount() + count(aList), 0); // Home's footer, under the albums
		assertEquals(null, started(aHome));
		// The title's right button opens a menu dialog. Its create entry starts photo selection
		// with isSort set.
		click(aHome, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.cteate_activity_album_layout).performClick();
		assertTrue(next(aHome, SelectPhotosActivity.class).getBooleanExtra("isSort", false));

		// the cached first page shows while the server can't be reached
		server.stop();
		HomeActivity offline = open(HomeActivity.class, new Intent()).get();
		waitFor("the cached albums", () -> count(list(offline)) == 10);
	}

	@Test
	public void homeShowsAReloadThatEmptiesIt() {
		signUp("13800000019", "阿明", "secret1");
		// the stored version 1.9 is older than the app's 1.11: no update is offered
		InitResponseData init = new InitResponseData();
		init.setVersion("1.9");
		init.setImportant(2);
		init.setUpdateURL(server.baseUrl() + "/inshare.apk");
		DBHelper.getInstance().saveAppInitData(init);
		HomeActivity home = open(HomeActivity.class, new Intent()).get();
		// The only alert open is the loading ProgressDialog, so no update dialog was shown.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // the loading one, no update
		waitFor("the empty state", () -> home.findViewById(R.id.empty).isShown());
		PullToRefreshListView pull = home.findViewById(R.id.listview);
		ListView list = list(home);
		// An album created after Home loaded appears only after a pull-down.
		int id = newAlbum("春游", 0);
		home.refreshListener.onPullDownToRefresh(pull);
		waitFor("the album", () -> count(list) == 1);
		QuitAlbumRequest quit = new QuitAlbumRequest();
		quit.setAlbumsid(id);
		// Quitting its only album through the handler must bring back the empty state on the next
		// pull-down.
		assertEquals(103, call(QuitAlbumHandler::new, quit).what);
		home.refreshListener.onPullDownToRefresh(pull);
		waitFor("the empty state", () -> home.findViewById(R.id.empty).isShown());
		// The list's own item count has caught up with its adapter after the reload emptied it.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void screensLeftBeforeTheirRepliesDoNotCrash() {
		signUp("13800000020", "阿明", "secret1");
		// the server answers under its own lock: held, it keeps the replies back until the screens are gone
		synchronized (server) {
			// Everything opened inside the held block sends its request while the server cannot
			// answer, so every screen is gone before any reply.
			HomeActivity pulled = open(HomeActivity.class, new Intent()).get();
			pulled.refreshListener.onPullDownToRefresh(pulled.findViewById(R.id.listview));
			closeScreens(); // within the pull's one-second wait
			// Three more screens are opened and closed straight away, each leaving its first
			// request pending.
			open(HomeActivity.class, new Intent());
			open(InformActivity.class, new Intent());
			open(InviteJoinAlbumActivity.class, new Intent());
			closeScreens();
		}
		runFor(1500); // the replies, the delayed end of a refresh, and the pull's one-second task
	}

	@Test
	public void createAnAlbumFromPhotos() throws Exception {
		signUp("13800000003", "阿明", "secret1");
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(jpeg("a.jpg").getPath());
		photos.add(jpeg("b.jpg").getPath());
		// The selection screen is opened only so the test can see it finish together with the
		// others once the album is created.
		SelectPhotosActivity pick = open(SelectPhotosActivity.class, new Intent().putExtra("isSort", true)).get();
		// Preview gets the two photo paths; confirming starts the create screen with them.
		PreViewActivity preview = open(PreViewActivity.class, new Intent().putStringArrayListExtra("data", photos)).get();
		click(preview, R.id.ok_tv);
		CreateAlbumActivity create = open(CreateAlbumActivity.class, next(preview, CreateAlbumActivity.class)).get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the map, then the first photo's EXIF and its address
		// The address comes from the EXIF that jpeg writes: 31°12′ N is 31.2 degrees and 121°30′ E
		// is 121.5 degrees, shown with four decimals.
		assertEquals("北纬31.2000度 东经121.5000度附近", text(create, R.id.album_location_et));
		((EditText) create.findViewById(R.id.album_name_et)).setText("外滩");
		click(create, R.id.open_layout);
		click(create, R.id.right_tv);
		// Saving starts the invite screen and finishes create, pick and preview together.
		Intent toInvite = next(create, InviteActivity.class);
		assertTrue(create.isFinishing() && pick.isFinishing() && preview.isFinishing());

		InviteActivity invite = open(InviteActivity.class, toInvite).get();
		// The new album's invite code is six characters long.
		assertEquals(6, text(invite, R.id.invite_code_tv).length());
		click(invite, R.id.right_tv); // 跳过
		UploadActivity upload = open(UploadActivity.class, next(invite, UploadActivity.class)).get();
		// Upload sends both photos before its next screen is read, so the progress already reads
		// 100% and 2 of 2.
		Intent page = next(upload, AlbumInfoActivity.class);
		assertEquals("100%, 2/2", text(upload, R.id.progress_tv));
		assertTrue(upload.isFinishing());

		AlbumInfoActivity album = open(AlbumInfoActivity.class, page).get();
		waitFor("the album", () -> "2".equals(text(album, R.id.photo_count_tv)));
		assertEquals("外滩", text(album, R.id.album_name_tv));
		// The album page shows the typed name, the location after its prefix, and a photo count of
		// 2.
		assertEquals("来自  北纬31.2000度 东经121.5000度附近", text(album, R.id.location_tv));
		ListView grid = album.findViewById(R.id.listview);
		waitFor("its photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2); // the header and a row of two
	}

	@Test
	public void anUploadTheServerRefusesShowsWhyAndCloses() throws Exception {
		signUp("13800000019", "阿明", "secret1");
		// An album created by the first user with status 1. The second user, not a member, then
		// uploads into it, and the server's refusal is toasted before the screen closes.
		int id = newAlbum("私密", 1);
		signUp("13800000020", "小红", "secret2");
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(jpeg("c.jpg").getPath());
		UploadActivity upload = open(UploadActivity.class, new Intent().putExtra("albumsid", id)
				.putStringArrayListExtra("photos", photos)).get();
		waitFor("refused", () -> upload.isFinishing());
		assertEquals("你不是该影集的成员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhotoGoneBeforeItsUploadShowsWhyAndCloses() throws Exception {
		signUp("13800000019", "阿明", "secret1");
		ArrayList<String> photos = new ArrayList<String>();
		// The path names a file that was never written, so reading it fails. The screen shows its
		// own data-error toast and closes.
		photos.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg").getPath()); // picked, then deleted
		UploadActivity upload = open(UploadActivity.class, new Intent().putExtra("albumsid", newAlbum("春游", 0))
				.putStringArrayListExtra("photos", photos)).get();
		waitFor("the error", () -> upload.isFinishing());
		assertEquals("图片数据错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPage() throws Exception {
		UserInfo a = signUp("13800000004", "阿明", "secret1");
		int id = newAlbum("海边", 0);
		upload(id, jpeg("sea.jpg"));
		UserInfo b = signUp("13800000005", "小红", "secret2");
		// befriend leaves b as the acting user, so the album page below is b's view.
		befriend(a, b);

		// a friend who is not a member collects the album and applies to join
		AlbumInfoActivity page = open(AlbumInfoActivity.class, new Intent().putExtra("albumsid", id)).get();
		waitFor("the album", () -> "海边".equals(text(page, R.id.album_name_tv)));
		ImageView cover = page.findViewById(R.id.album_cover_iv);
		// Waits until the cover is the album's own 48-pixel photo and not a default drawable.
		waitFor("its own cover", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 48);
		click(page, R.id.collect);
		waitFor("collected", () -> "已收藏".equals(text(page, R.id.collect_tv)));
		click(page, R.id.add_member_iv);
		// The application is sent only after confirming in the page's message dialog.
		page.getMsgDialog().findViewById(R.id.confirm).performClick();
		waitFor("the application", () -> "申请成功！".equals(ShadowToast.getTextOfLatestToast()));

		// the owner: the same-image hint, adding photos, members, messages, settings, a photo
		as(a);
		// The server is given a same-image list for a in this album, which makes the page show its
		// hint.
		server.setSameImageJson(id, a.getUserid(), "{\"images\":[\"/sdcard/DCIM/sea2.jpg\"]}");
		AlbumInfoActivity own = open(AlbumInfoActivity.class, new Intent().putExtra("albumsid", id)).get();
		ListView grid = own.findViewById(R.id.listview);
		waitFor("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertTrue(own.findViewById(R.id.same_image_layout).isShown());
		// Tapping the hint starts photo selection for upload into this album, carrying the image
		// list; afterwards the hint hides.
		click(own, R.id.same_image_layout);
		Intent same = next(own, SelectPhotosActivity.class);
		assertEquals(id, same.getIntExtra("albumsid", 0));
		assertTrue(same.getBooleanExtra("isUpload", false));
		assertEquals("/sdcard/DCIM/sea2.jpg", ((ImageJson) same.getSerializableExtra("imageJson")).getImages().get(0));
		waitFor("the hint cleared", () -> !own.findViewById(R.id.same_image_layout).isShown());
		click(own, R.id.upload_img_tv);
		assertTrue(next(own, SelectPhotosActivity.class).getBooleanExtra("isUpload", false));
		click(own, R.id.users_layout);
		assertEquals(a.getUserid(), next(own, AlbumMembersActivity.class).getIntExtra("userid", 0));
		click(own, R.id.right_tv);
		assertEquals(id, next(own, AlbumMsgActivity.class).getIntExtra("albumsid", 0));
		click(own, R.id.album_setting);
		assertEquals(id, ((AlbumInfoResponseData) next(own, AlbumSettingActivity.class).getSerializableExtra("data")).getAlbumsid());
		// Grid position 0 is the header, so position 1 is the first photo row; its first image
		// opens the pager at index 0.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView_one).performClick();
		assertEquals(0, next(own, ImagePagerActivity.class).getIntExtra("image_index", -1));
		click(own, R.id.left_tv);
		assertTrue(own.isFinishing());

		// the member strip, its cells reused: no name over an avatar, no avatar behind a name
		Gson gson = new Gson();
		List<Users> users = new ArrayList<Users>();
		// User 0 has only a nickname, and user 1 has an avatar set to the album's cover.
		users.add(gson.fromJson("{\"nickname\":\"小红\"}", Users.class));
		users.add(gson.fromJson("{\"nickname\":\"阿明\"}", Users.class));
		users.get(1).setAvatar(info(id).getCover());
		AlbumMemberGalleryAdapter strip = new AlbumMemberGalleryAdapter(own, users);
		View cell = strip.getView(0, null, null);
		ImageView face = cell.findViewById(R.id.member_cover_iv);
		// Binding user 1 into the cell that showed user 0 must hide the name and leave no
		// background. Binding user 0 again must drop the photo loaded meanwhile.
		strip.getView(1, cell, null);
		assertEquals(View.GONE, cell.findViewById(R.id.user_name_tv).getVisibility());
		assertEquals(null, face.getBackground());
		waitFor("the avatar", () -> photo(face));
		strip.getView(0, cell, null);
		assertFalse(photo(face));
	}

	@Test
	public void albumSettings() throws Exception {
		UserInfo a = signUp("13800000006", "阿明", "secret1");
		int id = newAlbum("山顶", 0);
		AlbumInfoActivity page = open(AlbumInfoActivity.class, new Intent().putExtra("albumsid", id)).get();
		waitFor("the album", () -> "山顶".equals(text(page, R.id.album_name_tv)));
		click(page, R.id.album_setting);
		AlbumSettingActivity settings = open(AlbumSettingActivity.class, next(page, AlbumSettingActivity.class)).get();
		String oldCode = text(settings, R.id.invite_code_tv);
		// Asking for a new code changes the shown code, and that new code is the one the server
		// keeps after saving.
		click(settings, R.id.get_new_code_layout);
		waitFor("a new code", () -> !oldCode.equals(text(settings, R.id.invite_code_tv)));
		String code = text(settings, R.id.invite_code_tv);
		((EditText) settings.findViewById(R.id.album_name_et)).setText("山顶日出");
		click(settings, R.id.switch_button_location); // off
		click(settings, R.id.switch_button_shoot_time); // on
		click(settings, R.id.right_tv);
		waitFor("saved", () -> settings.isFinishing());
		AlbumInfoResponseData saved = info(id);
		assertEquals("山顶日出", saved.getTitle());
		assertEquals(code, saved.getInvite_code());
		// Location status 0 and shoot status 1 mirror the two switches that were toggled.
		assertEquals(0, saved.getLocation_status());
		assertEquals(1, saved.getShoot_status());

		// the invite code switched off: nobody joins with it
		AlbumSettingActivity again = open(AlbumSettingActivity.class, new Intent().putExtra("data", saved)).get();
		click(again, R.id.switch_button_invite_code);
		click(again, R.id.right_tv);
		waitFor("saved", () -> again.isFinishing());
		assertEquals(0, info(id).getInvite_code_status());

		// a member quits
		UserInfo b = signUp("13800000007", "小红", "secret2");
		as(a);
		// b is invited and agrees through the handler, so b is already a member when the settings
		// open as b.
		invite(id, b.getUserid());
		as(b);
		AgreeInviteRequest agree = new AgreeInviteRequest();
		agree.setAlbumsid(id);
		assertEquals(101, call(h -> new AgreeInviteHandler(h, null), agree).what);
		AlbumSettingActivity mine = open(AlbumSettingActivity.class, new Intent().putExtra("data", info(id))).get();
		click(mine, R.id.exit_album_layout);
		// b quits without deleting photos; the screen then returns to MainActivity with a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_not_del_photo_tv).performClick();
		next(mine, MainActivity.class);
		assertEquals("成功退出此影集", ShadowToast.getTextOfLatestToast());
		as(a);
		// After b quits, a is the only member left.
		assertEquals(1, info(id).getUsers().size());
	}

	@Test
	public void albumMembers() {
		UserInfo a = signUp("13800000008", "阿明", "secret1");
		int id = newAlbum("同学会", 0);
		String code = info(id).getInvite_code();
		UserInfo b = signUp("13800000009", "小红", "secret2");
		UpdateUserInfoRequest noGender = new UpdateUserInfoRequest();
		noGender.setGender("0"); // as one who never chose a gender
		assertEquals(0, call(UpdateUserInfoHandler::new, noGender).what);
		befriend(a, b);
		ApplyJoinAlbumRequest apply = new ApplyJoinAlbumRequest();
		apply.setAlbumsid(id);
		// b, a friend of a, applies to join instead of being a member.
		assertEquals(103, call(ApplyJoinAlbumHandler::new, apply).what);
		UserInfo c = signUp("13800000010", "小刚", "secret3");
		// c and d join with the code, and d also becomes a's friend, so c is the only stranger
		// among the members.
		joinWithCode(code);
		UserInfo d = signUp("13800000021", "小丽", "secret4");
		joinWithCode(code);
		befriend(a, d);

		as(a);
		// a plain notice in a row that showed the join request opens nothing
		ListView notes = list(open(AlbumMsgActivity.class, new Intent().putExtra("albumsid", id).putExtra("isMembers", true)).get());
		waitFor("the messages", () -> count(notes) == 4);
		int h = notes.getHeaderViewsCount();
		// Row h+1 is bound first and its view is reused for row h+2, a plain notice. Tapping its
		// text must go unhandled, so performClick returns false.
		View plain = notes.getAdapter().getView(h + 2, notes.getAdapter().getView(h + 1, null, notes), notes);
		assertFalse(plain.findViewById(R.id.typeText_tv).performClick());
		AlbumMembersActivity members = open(AlbumMembersActivity.class, new Intent().putExtra("albumsid", id)
				.putExtra("isMember", true).putExtra("userid", a.getUserid())).get();
		ListView rows = members.findViewById(R.id.listview);
		// Four rows: a, the applicant b, c and d.
		waitFor("the members", () -> rows.getAdapter().getCount() == 4);
		// the applicant's row in a view that showed a friend, the last row bound
		View applicant = rows.getAdapter().getView(1, rows.getAdapter().getView(3, null, rows), rows);
		assertEquals("通过申请", ((TextView) applicant.findViewById(R.id.apply_tv)).getText().toString());
		assertEquals(null, applicant.findViewById(R.id.gender_iv).getBackground()); // no gender, no icon
		assertTrue(applicant.findViewById(R.id.apply_tv).isEnabled());
		applicant.findViewById(R.id.apply_tv).performClick();
		// Approval makes b a member, so the server counts four members.
		waitFor("approved", () -> "确认申请通过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, info(id).getUsers().size());
		// a stranger's button asks even when a friend's row was bound after it
		View stranger = rows.getAdapter().getView(2, null, rows);
		rows.getAdapter().getView(3, null, rows);
		stranger.findViewById(R.id.apply_tv).performClick();
		waitFor("the friend request", () -> "好友申请已经发送".equals(ShadowToast.getTextOfLatestToast()));

		// A long press on the row at position 2 and a positive confirm remove that member, leaving
		// three rows and three members.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(2, null, rows), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(3, info(id).getUsers().size());

		// Position 1 is b's row, which opens b's profile.
		rows.performItemClick(null, 1, 1);
		assertEquals(b.getUserid(), next(members, UserInfoActivity.class).getIntExtra("userid", 0));
		click(members, R.id.right_tv);
		assertEquals(id, next(members, InviteJoinAlbumActivity.class).getIntExtra("albumsid", 0));
		click(members, R.id.left_tv);
		assertTrue(members.isFinishing());
	}

	@Test
	public void albumMessages() throws Exception {
		signUp("13800000011", "阿明", "secret1");
		int id = newAlbum("家宴", 0);
		upload(id, jpeg("dinner.jpg"));
		AlbumMsgActivity msgs = open(AlbumMsgActivity.class, new Intent().putExtra("albumsid", id)
				.putExtra("isMembers", true)).get();
		ListView rows = list(msgs);
		// Two messages: the album's creation, then the one upload, each shown in its own text
		// view.
		waitFor("the messages", () -> count(rows) == 2);
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("阿明 创建了影集", ((TextView) first.findViewById(R.id.typeText_tv)).getText().toString());
		View second = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
		assertEquals("阿明 上传了1张照片", ((TextView) second.findViewById(R.id.typeUpload1_tv)).getText().toString());
		click(msgs, R.id.left_tv);
		assertTrue(msgs.isFinishing());
	}

	@Test
	public void joinWithAnInviteCode() {
		signUp("13800000012", "阿明", "secret1");
		int id = newAlbum("毕业旅行", 0);
		String code = info(id).getInvite_code();
		signUp("13800000013", "小红", "secret2");
		InviteCodeJoinAlbumActivity join = open(InviteCodeJoinAlbumActivity.class, new Intent()).get();
		EditText box = join.findViewById(R.id.edittext);
		box.setText("nosuch");
		click(join, R.id.right_tv);
		// An unknown code leaves the screen open with the server's message.
		waitFor("the server's message", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!join.isFinishing());
		box.setText(code);
		click(join, R.id.right_tv);
		waitFor("joined", () -> join.isFinishing());
		assertEquals("加入影集成功", ShadowToast.getTextOfLatestToast());
		// The server now reports the joining user as in the album.
		assertEquals(1, info(id).getIn_album());

		// Home's code box
		signUp("13800000014", "小刚", "secret3");
		HomeActivity home = open(HomeActivity.class, new Intent()).get();
		waitFor("the empty state", () -> home.findViewById(R.id.empty).isShown());
		// Home's menu has its own code box and confirm button. The joined album then appears as
		// Home's single row.
		click(home, R.id.right_tv);
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		((EditText) menu.findViewById(R.id.invitation_code_et)).setText(code);
		menu.findViewById(R.id.ok_btn_tv).performClick();
		waitFor("the album on Home", () -> count(list(home)) == 1);
		assertEquals("毕业旅行", ((AlbumListResponseData) list(home).getItemAtPosition(list(home).getHeaderViewsCount())).getTitle());
	}

	@Test
	public void friendsCollectedAndSharedAlbums() throws Exception {
		UserInfo a = signUp("13800000015", "阿明", "secret1");
		int id = newAlbum("樱花", 0);
		int other = newAlbum("枫叶", 0);
		upload(other, jpeg("maple.jpg"));
		UserInfo b = signUp("13800000016", "小红", "secret2");
		// befriend leaves b as the acting user, so the lists below show a's albums as b sees them.
		befriend(a, b);

		FriendsAlbumListActivity friends = open(FriendsAlbumListActivity.class, new Intent()).get();
		ListView fl = list(friends);
		waitFor("friends' albums", () -> count(fl) == 2);
		// In b's friends list the album with a photo comes first and 樱花 second, which is why
		// tapping the second row opens id.
		reusedForNoCover(fl, fl.getHeaderViewsCount(), fl.getHeaderViewsCount() + 1, R.id.album_cover);
		fl.performItemClick(null, fl.getHeaderViewsCount() + 1, 0);
		assertEquals(id, next(friends, AlbumInfoActivity.class).getIntExtra("albumsid", 0));

		for (int album : new int[] { other, id }) { // the last collected comes first
			CollectAlbumRequest collect = new CollectAlbumRequest();
			collect.setAlbumsid(album);
			assertEquals(104, call(h -> new CollectAlbumHandler(h, null), collect).what);
		}
		CollcetAlbumLstActivity collected = open(CollcetAlbumLstActivity.class, new Intent()).get();
		ListView cl = list(collected);
		waitFor("collected albums", () -> count(cl) == 2);
		// In the collected list 樱花, without a cover, comes first, so the cover row is the second
		// and the arguments are swapped.
		reusedForNoCover(cl, cl.getHeaderViewsCount() + 1, cl.getHeaderViewsCount(), R.id.album_cover);
		cl.performItemClick(null, cl.getHeaderViewsCount(), 0);
		assertEquals(id, next(collected, AlbumInfoActivity.class).getIntExtra("albumsid", 0));

		// the owner shares one album to Discovery
		as(a);
		ShareAlbumListActivity share = open(ShareAlbumListActivity.class, new Intent()).get();
		ListView sl = list(share);
		waitFor("own albums", () -> count(sl) == 2);
		reusedForNoCover(sl, sl.getHeaderViewsCount(), sl.getHeaderViewsCount() + 1, R.id.album_cover);
		// Selecting the second row and sharing it drops it from the list. The server then reports
		// status 2 for it, while the other album keeps 0.
		int pos = sl.getHeaderViewsCount() + 1;
		sl.performItemClick(sl.getAdapter().getView(pos, null, sl), pos, 0);
		click(share, R.id.share_layout);
		waitFor("shared", () -> count(sl) == 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, info(id).getStatus());
		assertEquals(0, info(other).getStatus());
	}

	@Test
	public void friendsAlbumsUpdatedWhileAwayReloadOnReturn() {
		UserInfo a = signUp("13800000019", "阿明", "secret1");
		for (int i = 0; i < 11; i++) {
			newAlbum("春游" + i, 0);
		}
		UserInfo b = signUp("13800000020", "小红", "secret2");
		befriend(a, b);
		((InShareApplication) RuntimeEnvironment.getApplication()).LoginOnChatServer();
		waitFor("the push sign-in", () -> server.isOnline(b.getUserid()));
		ActivityController<FriendsAlbumListActivity> c = open(FriendsAlbumListActivity.class, new Intent());
		ListView fl = list(c.get());
		waitFor("the first page", () -> count(fl) == 10);
		c.get().refreshListener.onPullUpToRefresh((PullToRefreshListView) c.get().findViewById(R.id.listview));
		waitFor("the next page", () -> count(fl) == 11);

		// a friend's album changes while an album page is on top of the list
		c.pause();
		as(a);
		newAlbum("秋游", 0);
		as(b);
		// The server pushes b a message. The app only notes it by setting the refresh flag while
		// the list is paused.
		server.push(b.getUserid(), 1012, "阿明的影集有了新照片", 0);
		waitFor("the update noted", () -> AppSetting.isRefreshFriendAlbum(c.get()));
		// On resume the flag makes the list reload its first page of ten, now led by the new
		// album.
		c.resume();
		waitFor("the reload", () -> count(fl) == 10);
		assertEquals("秋游", ((AlbumListResponseData) fl.getItemAtPosition(fl.getHeaderViewsCount())).getTitle());
	}

	@Test
	public void discovery() throws Exception {
		UserInfo a = signUp("13800000017", "阿明", "secret1");
		newAlbum("海边日落", 2); // no photo, no cover: the fourth, alone in the second row
		for (String t : new String[] { "海岛", "雪山", "草原" }) {
			upload(newAlbum(t, 2), jpeg(t + ".jpg"));
		}
		UserInfo b = signUp("13800000018", "小红", "secret2");
		DiscoveryActivity d = open(DiscoveryActivity.class, new Intent()).get();
		ListView grid = d.findViewById(R.id.listview);
		waitFor("public albums", () -> grid.getAdapter().getCount() == 3); // the banner header, a row of three, the fourth
		// Item 2 is the second row, holding only the coverless album. Rebinding it into row 1's
		// view leaves an image whose tap is not handled.
		assertEquals(1, ((List<?>) grid.getAdapter().getItem(2)).size());
		assertFalse(reusedForNoCover(grid, 1, 2, R.id.imageView_one).performClick());
		ViewPager banner = d.findViewById(R.id.viewpager);
		// Four banner pages; after three seconds the banner has turned once, to page 1.
		assertEquals(4, banner.getAdapter().getCount());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, banner.getCurrentItem());

		// a tap on a banner page opens its album, also after a refresh brought other recommendations
		tap(banner);
		int shown = next(d, AlbumInfoActivity.class).getIntExtra("albumsid", 0);
		as(a);
		newAlbum("湖泊", 2);
		as(b);
		// The refresh adds 湖泊 to the second row, yet banner page 1 still opens the album it opened
		// before.
		click(d, R.id.fresh_iv);
		waitFor("the refresh", () -> ((List<?>) grid.getAdapter().getItem(2)).size() == 2);
		banner.setCurrentItem(1, false);
		tap(banner);
		assertEquals(shown, next(d, AlbumInfoActivity.class).getIntExtra("albumsid", 0));

		click(d, R.id.search_tv);
		EditText box = d.findViewById(R.id.search_activity).findViewById(R.id.edit);
		ListView results = d.findViewById(R.id.search_activity).findViewById(R.id.listview);
		// Searching 海 finds two albums, returned as a single result row. A tap on the row itself
		// opens nothing; a tap on its second cover opens that album.
		box.setText("海");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("albums found", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		@SuppressWarnings("unchecked")
		List<Album> found = (List<Album>) results.getAdapter().getItem(0);
		assertEquals(2, found.size());
		View row = results.getAdapter().getView(0, null, results);
		results.performItemClick(row, 0, 0); // a tap beside the covers opens nothing
		assertEquals(null, started(d));
		row.findViewById(R.id.imageView_two).performClick();
		assertEquals(found.get(1).getAlbumsid(), next(d, AlbumInfoActivity.class).getIntExtra("albumsid", 0));

		// Switching to user search swaps in a UsersAdapter, and searching a's nickname finds
		// exactly one user.
		click(d, R.id.users_layout);
		box.setText("阿明");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("users found", () -> results.getAdapter() instanceof com.talbevel.inshare.adapter.UsersAdapter
				&& results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		assertEquals(a.getUserid(), next(d, UserInfoActivity.class).getIntExtra("userid", 0));

		// the same rows on the owner's profile
		UserInfoActivity owner = open(UserInfoActivity.class, new Intent().putExtra("userid", a.getUserid())).get();
		ListView albums = owner.findViewById(R.id.listview);
		// Header plus two rows of the owner's albums. Here row 2's first album has a cover and row
		// 1's has none, hence the order of the arguments.
		waitFor("the owner's albums", () -> albums.getAdapter().getCount() == 3);
		assertFalse(reusedForNoCover(albums, 2, 1, R.id.imageView_one).performClick());
	}

	@Test
	public void albumScreensLeftBeforeTheirAnswersDoNotCrash() throws Exception {
		signUp("13800000021", "阿明", "secret1");
		int id = newAlbum("夜市", 0);
		upload(id, jpeg("night.jpg"));
		CollectAlbumRequest collect = new CollectAlbumRequest();
		collect.setAlbumsid(id);
		assertEquals(104, call(h -> new CollectAlbumHandler(h, null), collect).what);
		// the album, its members and messages, the collected albums: the first answers come after the screens closed
		Intent album = new Intent().putExtra("albumsid", id);
		leave(AlbumInfoActivity.class, album);
		leave(AlbumMembersActivity.class, album);
		leave(AlbumMsgActivity.class, album);
		leave(CollcetAlbumLstActivity.class, new Intent());
		// One second of looper time for the late answers to reach the destroyed screens.
		runFor(1000);

		// a pull on the messages, a new invite code asked for, then back: their answers come after the screens closed
		ActivityController<AlbumMsgActivity> msgs = open(AlbumMsgActivity.class, album);
		waitFor("the messages", () -> count(list(msgs.get())) == 2);
		// A refresh is started, then the screen goes through pause, stop and destroy before its
		// answer arrives.
		msgs.get().refreshListener.onRefresh(msgs.get().findViewById(R.id.listview));
		msgs.pause().stop().destroy();
		ActivityController<AlbumSettingActivity> settings = open(AlbumSettingActivity.class, new Intent().putExtra("data", info(id)));
		// A new code is requested, then back closes the screen; its answer lands after destroy.
		settings.get().findViewById(R.id.get_new_code_layout).performClick();
		settings.get().findViewById(R.id.left_tv).performClick();
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		runFor(1500);
	}

	// ------------------------------------------------------------------ helpers

	private static void as(UserInfo u) {
		// Handler calls and screens opened afterwards act as u, which the tests rely on to switch
		// users.
		Constants.userinfo = u;
	}

	private static ListView list(android.app.Activity a) {
		// The screens use PullToRefreshListView, and the inner ListView holds the adapter with its
		// header and footer views.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The data rows of a list (without its header and footer views). */
	private static int count(ListView l) {
		// For example, 12 adapter items with one header and one footer count as 10 data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The view of a data row of a list (after its header views). */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	/** A tap (down and up in one place) on a view. */
	private static void tap(View v) {
		// Down and up at the same time and spot, so the view reads a click rather than a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Whether the image view shows one of the test's photos (48 pixels wide), not a default image. */
	private static boolean photo(ImageView v) {
		// 48 is the width jpeg gives every test photo.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 48;
	}

	/**
	 * Binds a row whose album has a cover, then a row whose album has none into the same view: the image shows no
	 * cover. Gives back the image view.
	 */
	private static ImageView reusedForNoCover(ListView l, int withCover, int without, int image) {
		View reused = l.getAdapter().getView(withCover, null, l);
		ImageView v = reused.findViewById(image);
		// Waits for the cover to load first, so the assert below fails only if rebinding kept the
		// old photo.
		waitFor("the cover", () -> photo(v));
		l.getAdapter().getView(without, reused, l);
		assertFalse(photo(v));
		return v;
	}

	private static int newAlbum(String title, int status) {
		CreateAlbumRequest r = new CreateAlbumRequest();
		r.setTitle(title);
		r.setStatus(status);
		// The handler's message carries the response data as obj, and its album id is the new
		// album's.
		return ((CreateAlbumResponseData) call(CreateAlbumHandler::new, r).obj).getAlbumsid();
	}

	private static AlbumInfoResponseData info(int albumsid) {
		AlbumInfoRequest r = new AlbumInfoRequest();
		r.setAlbumsid(albumsid);
		return (AlbumInfoResponseData) call(AlbumInfoHandler::new, r).obj;
	}

	private static void joinWithCode(String code) {
		JoinAlbumWithCodeRequest r = new JoinAlbumWithCodeRequest();
		r.setInvite_code(code);
		// Like the other seeding helpers, this asserts the what code its handler reports for an
		// accepted call, so a failing setup stops the test here.
		assertEquals(102, call(JoinAlbumWithCodeHandler::new, r).what);
	}

	private static void invite(int albumsid, int userid) {
		InviteAddAlbumRequest r = new InviteAddAlbumRequest();
		r.setAlbumsid(albumsid);
		r.setUserids(userid);
		assertEquals(111, call(InviteAddAlbumHandler::new, r).what);
	}

	private static void befriend(UserInfo a, UserInfo b) {
		// Acts as b and confirms a as a friend from b's side; b stays the acting user afterwards.
		as(b);
		ConfirmFriendRequest r = new ConfirmFriendRequest();
		r.setTo_userid(a.getUserid());
		assertEquals(0, call(h -> new ConfirmFriendHandler(h, 0), r).what);
	}

	private static void upload(int albumsid, File photo) throws Exception {
		UploadRequest r = new UploadRequest();
		r.setAlbumsid(albumsid);
		r.setImage(photo);
		assertEquals(0, call(h -> new UploadHandler(h, 1), r).what);
	}

	/** A small real JPEG, with a GPS position and a shoot time in its EXIF. */
	private static File jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// 48×32 pixels, the width photo looks for.
		Bitmap bmp = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		// Degrees, minutes and seconds as rationals: 31°12′0″ N and 121°30′0″ E.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,12/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:05:01 10:20:30");
		// saveAttributes writes the new tags back into the file.
		exif.saveAttributes();
		return f;
	}
}
