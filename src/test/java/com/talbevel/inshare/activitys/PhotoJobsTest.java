/*
 * Robolectric tests that drive the app's photo screens through picking, previewing, describing,
 * uploading, the photo page, the full-screen viewer and image loading, against the stub server and
 * helpers of the base class. Before each test, a fake image store is registered under the
 * MediaStore authority, and `shoot` writes a small JPEG into a DCIM folder and adds a row for it.
 * Albums and uploads are made by calling the request handlers directly, so each test starts from
 * known server data before it opens a screen. `waitFor` lets replies reach the screens, while
 * `meanwhile` only sleeps, so replies stay queued on the main looper while a screen is closed.
 */
package com.talbevel.inshare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.AppTestBase;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Photo jobs: pick, preview, describe and upload, photo page, full-screen viewer, image loading. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest extends AppTestBase {

	/** The device's image store as the pick screen queries it (MediaStore has no provider under Robolectric). */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Rows in insertion order; the id of a row is its 1-based position in this list.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		/**
		 * Reports the provider as ready; it needs no setup.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Selection, arguments and sort order are ignored, so every inserted row comes back in
			// insertion order, and any ordering a screen shows is not done here.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				// The projection must not be null, since its length sizes each row; a key a row
				// lacks reads as null in that column.
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is the new row count, so the third insert returns the content URI with /3
			// appended.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG, whatever it points at.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Deletes and updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Folder under the app's files dir where `shoot` writes its JPEGs.
	 */
	private File dcim;

	@Before
	public void camera() {
		// Done before every test so resolver queries and inserts for the MediaStore authority
		// reach FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		dcim = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dcim.mkdirs();
		// A content handler factory can be set only once per JVM, and a second call throws an
		// Error, so that Error is caught and ignored.
		try {
			// Android's URLConnection.getContent() gives an image as its stream (the desktop JDK makes an AWT image)
			URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			} : null);
		} catch (Error alreadySet) {
			// set by an earlier test in this JVM
		}
	}

	/** A JPEG the camera took at the given time, added to the image store. */
	private String shoot(String name, String taken) throws Exception {
		// A file with the same name is overwritten, but a second row is still added to the store.
		File f = new File(dcim, name);
		// 64 by 48 pixels; the image-loading test checks for this width of 64 after the download.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		// `Timestamp.valueOf` needs the "yyyy-mm-dd hh:mm:ss" form and throws
		// IllegalArgumentException otherwise; the result is epoch milliseconds in the JVM's
		// default zone.
		v.put(MediaStore.Images.Media.DATE_TAKEN, java.sql.Timestamp.valueOf(taken).getTime());
		v.put(MediaStore.Images.Media.DATE_ADDED, 0L);
		// Goes through the resolver, so the row lands in FakeMediaStore.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The absolute path is returned because the pick and preview intents carry file paths.
		return f.getPath();
	}

	private int createAlbum(String title) throws InterruptedException {
		// Only the new album's id is kept from the create reply.
		return newAlbum(title).getAlbumsid();
	}

	private CreateAlbumResponseData newAlbum(String title) throws InterruptedException {
		CreateAlbumRequest request = new CreateAlbumRequest();
		request.setTitle(title);
		// The album is created with status 1.
		request.setStatus(1);
		// `call` runs the handler and returns its reply message, whose obj holds the parsed
		// response.
		return (CreateAlbumResponseData) call(CreateAlbumHandler::new, request).obj;
	}

	/** Uploads the files as UploadActivity does and returns the album's photos as the album page gets them. */
	@SuppressWarnings("unchecked")
	private List<Photos> upload(int albumsid, String... paths) throws Exception {
		// One upload request per path; status is 1 only on the last one, and each request carries
		// the total count, so for three paths the statuses are 0, 0, 1 with image_count 3.
		for (int i = 0; i < paths.length; i++) {
			UploadRequest request = new UploadRequest();
			request.setAlbumsid(albumsid);
			request.setImage(new File(paths[i]));
			// Descriptions are numbered from 1 by position, so the first path gets the text with 1
			// that the photo-page test expects.
			request.setDescription("第" + (i + 1) + "张");
			request.setStatus(i == paths.length - 1 ? 1 : 0);
			request.setImage_count(paths.length);
			// A reply with `what` 0 is taken as a successful upload.
			assertEquals(0, call(h -> new UploadHandler(h, 0), request).what);
		}
		// With no paths this only lists the album, which the tests use to read what the server
		// holds now.
		AlbumPhotosListRequest list = new AlbumPhotosListRequest();
		list.setAlbumsid(albumsid);
		list.setPage(0);
		list.setSort("upload_time");
		// The list handler is built with false, and the first page is read sorted by upload time.
		return (List<Photos>) call(h -> new AlbumPhotosListHandler(h, false), list).obj;
	}

	/** Waits without running the main looper, so that the replies wait on it until the screen is gone. */
	private static void meanwhile(String what, BooleanSupplier condition) throws InterruptedException {
		// Checks at most 1000 times, 10 ms apart (about ten seconds), without running the looper.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// The condition is read once more here, so a timeout fails with a message that names what
		// was awaited.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The photos the stub server keeps. */
	private Collection<?> storedPhotos() {
		// Reads the stub server's private photos map by reflection and returns its values.
		return ((Map<?, ?>) ReflectionHelpers.getField(server, "photos")).values();
	}

	/** The photo page's comment list has come in (a new comment is added to it). */
	private static boolean commentsIn(PhotoInfoActivity page) {
		// The field stays null until the page's comment-list reply has been handled.
		return ReflectionHelpers.getField(page, "commentListData") != null;
	}

	/** A single tap at the middle of the screen, as a finger gives it (down, up, then the double-tap wait). */
	private static void tap(Activity a) {
		View root = a.getWindow().getDecorView();
		// Down and up are 50 ms apart at the centre of the decor view, which counts as a tap and
		// not a long press.
		long t = SystemClock.uptimeMillis();
		float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the looper 400 ms lets the double-tap wait run out, so the gesture detector
		// confirms the single tap before the caller checks the bars.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pickPhotosByDayOrOneByOne() throws Exception {
		String a = shoot("a.jpg", "2024-05-02 09:00:00");
		String b = shoot("b.jpg", "2024-05-02 18:00:00");
		String c = shoot("c.jpg", "2024-04-30 12:00:00");
		// Opened with isSort so the photos are grouped by day.
		SelectPhotosActivity pick = open(SelectPhotosActivity.class, new Intent().putExtra("isSort", true)).get();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// The adapter is set only once the image store has been read.
		waitFor("the device's photos", () -> list.getAdapter() != null);
		assertEquals("按日期（3张）", text(pick, R.id.albumName_tv));

		// newest day first: its header, then one row with both photos; select the whole day
		ShadowLooper.idleMainLooper();
		View header = list.getChildAt(0);
		assertEquals("2024-05-02", ((TextView) header.findViewById(R.id.time_tv)).getText().toString());
		// Selects both photos of the newer day at once, so the preview count shows 2.
		header.findViewById(R.id.select_all_tv).performClick();
		assertEquals("预览（2）", text(pick, R.id.preview_tv));

		// the grid shows all photos with the day's picks ticked; one more from the other day
		click(pick, R.id.change_layout);
		GridView grid = (GridView) pick.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		// The grid holds all three photos; the count rising to three shows that position 2 is the
		// older day's photo, the one not ticked yet.
		grid.performItemClick(null, 2, 2);
		assertEquals("预览（3）", text(pick, R.id.preview_tv));

		click(pick, R.id.preview_tv);
		Intent preview = started(pick);
		assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
		// Order is b (the later photo of the newer day), then a, then c (the older day).
		assertEquals(Arrays.asList(b, a, c), preview.getStringArrayListExtra("data"));
		// With a default of true, this passes only if the extra is actually present and false.
		assertFalse(preview.getBooleanExtra("isUpload", true));
	}

	@Test
	public void previewDropsAPhotoAndGoesOnToDescribe() throws Exception {
		ArrayList<String> picks = new ArrayList<String>(
				Arrays.asList(shoot("a.jpg", "2024-05-02 09:00:00"), shoot("b.jpg", "2024-05-02 10:00:00"),
						shoot("c.jpg", "2024-05-02 11:00:00")));
		PreViewActivity preview = open(PreViewActivity.class,
				new Intent().putExtra("data", picks).putExtra("isUpload", true).putExtra("albumsid", 7)).get();
		assertEquals("1/3", text(preview, R.id.title_tv));

		// a tap on the photo hides the bars, the next one shows them again
		tap(preview);
		assertEquals(View.GONE, preview.findViewById(R.id.head).getVisibility());
		tap(preview);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.head).getVisibility());

		((android.support.v4.view.ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/3", text(preview, R.id.title_tv));
		// Unticks the shown photo, which leaves two picked.
		click(preview, R.id.right_tv);
		assertEquals("未选择", text(preview, R.id.right_tv));
		assertEquals("确定（2）", text(preview, R.id.ok_tv));

		click(preview, R.id.ok_tv);
		Intent describe = started(preview);
		assertEquals(PhotoDescribeActivity.class.getName(), describe.getComponent().getClassName());
		// The dropped middle photo is gone, and the rest keep their original order.
		assertEquals(Arrays.asList(picks.get(0), picks.get(2)), describe.getStringArrayListExtra("photos"));
		// The album id is passed on unchanged.
		assertEquals(7, describe.getIntExtra("albumsid", 0));

		// back hands the remaining picks to the pick screen
		click(preview, R.id.left_tv);
		assertTrue(preview.isFinishing());
		// The back path also sets RESULT_OK with the remaining picks.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertEquals(Arrays.asList(picks.get(0), picks.get(2)),
				shadowOf(preview).getResultIntent().getStringArrayListExtra("selectPhotos"));
	}

	@Test
	public void describeAndUploadThenTheAlbumPageShowsThem() throws Exception {
		signUp("13900003333", "阿影", "secret1");
		// The album is created as the user just signed up.
		int albumsid = createAlbum("海边");
		ArrayList<String> picks = new ArrayList<String>(
				Arrays.asList(shoot("a.jpg", "2024-05-02 09:00:00"), shoot("b.jpg", "2024-05-02 10:00:00")));
		// only the first was taken with a position
		ExifInterface exif = new ExifInterface(picks.get(0));
		// 31 degrees 12 minutes north is 31 + 12/60 = 31.2, the latitude checked below.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,12/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		// from the album page: pick, preview, then describe
		SelectPhotosActivity pick = open(SelectPhotosActivity.class,
				new Intent().putExtra("isSort", true).putExtra("isUpload", true).putExtra("albumsid", albumsid)).get();
		PreViewActivity preview = open(PreViewActivity.class,
				new Intent().putExtra("data", picks).putExtra("isUpload", true).putExtra("albumsid", albumsid)).get();
		click(preview, R.id.ok_tv);
		// The describe screen is opened from the intent the preview started.
		PhotoDescribeActivity describe = open(PhotoDescribeActivity.class, started(preview)).get();
		((EditText) describe.findViewById(R.id.photo_describe_et)).setText("海边的日落");
		click(describe, R.id.right_tv);
		// The progress layout shows right after submitting.
		assertEquals(View.VISIBLE, describe.findViewById(R.id.progress_layout).getVisibility());
		waitFor("both uploads", describe::isFinishing);
		// Both photos are done, so the progress text reads 2/2 at 100%.
		assertEquals("100%, 2/2", text(describe, R.id.progress_tv));
		// A finished upload also finishes the pick and preview screens.
		assertTrue(pick.isFinishing() && preview.isFinishing());

		Intent page = started(describe);
		assertEquals(AlbumInfoActivity.class.getName(), page.getComponent().getClassName());
		AlbumInfoActivity album = open(AlbumInfoActivity.class, page).get();
		waitFor("the album page", () -> "2".equals(text(album, R.id.photo_count_tv)));
		// No paths here, so this only lists what the two uploads stored.
		List<Photos> photos = upload(albumsid);
		assertEquals(2, photos.size());
		// The one description typed is applied to every uploaded photo.
		assertEquals("海边的日落", photos.get(0).getDescription());
		assertEquals("海边的日落", photos.get(1).getDescription());
		// The photo without a GPS position is stored with latitude 0; sorting makes the check
		// independent of storage order, giving 0 then 31.2.
		List<Double> lats = new ArrayList<Double>();
		for (Object stored : storedPhotos()) {
			lats.add(ReflectionHelpers.getField(stored, "lat"));
		}
		Collections.sort(lats);
		assertEquals(0, lats.get(0), 0);
		assertEquals(31.2, lats.get(1), 0.001);
	}

	@Test
	public void photoPageLikesCommentsAndZooms() throws Exception {
		signUp("13900004444", "小叶", "secret1");
		int albumsid = createAlbum("花园");
		// The single upload gets the numbered description for position 1.
		Photos photo = upload(albumsid, shoot("a.jpg", "2024-05-02 09:00:00")).get(0);
		PhotoInfoActivity page = open(PhotoInfoActivity.class, new Intent().putExtra("imageid", photo.getImageid())
				.putExtra("albumsid", albumsid).putExtra("pagerPosition", 3)).get();
		// Both the photo details and the comment list must have arrived before comments are
		// checked.
		waitFor("the photo and its comments", () -> "小叶".equals(text(page, R.id.user_name_tv)) && commentsIn(page));
		assertEquals("第1张", text(page, R.id.description_tv));
		// With no likes yet, the not-liked hint is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.not_collection_layout).getVisibility());

		click(page, R.id.is_collection_iv);
		waitFor("the like", () -> "1人喜欢了这张图片".equals(text(page, R.id.collections_tv)));
		// The liking user appears as one member view.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.collection_member)).getChildCount());

		EditText box = (EditText) page.findViewById(R.id.comment_info_et);
		shadowOf(page).setCurrentFocus(box); // the user taps into the box
		click(page, R.id.send_tv);
		// An empty box is refused with a toast before any request is sent.
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		box.setText("真好看");
		click(page, R.id.send_tv);
		waitFor("the comment", () -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup comments = (ViewGroup) page.findViewById(R.id.iamge_comments_layout);
		// The new comment is added to the shown list without reloading.
		assertEquals(1, comments.getChildCount());
		assertEquals("真好看", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_tv)).getText().toString());

		click(page, R.id.image_iv);
		Intent zoom = started(page);
		assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The full-size URL is the thumbnail URL with "_thumb" replaced by "_origin".
		assertEquals(photo.getImage().replace("_thumb", "_origin"), zoom.getStringExtra("imageUrl"));

		// back closes the page and hands the new counts to the viewer
		click(page, R.id.left_tv);
		assertTrue(page.isFinishing());
		Intent result = shadowOf(page).getResultIntent();
		// The result carries the position it was given plus the new comment and like counts, one
		// each.
		assertEquals(3, result.getIntExtra("pagerPosition", 0));
		assertEquals(1, result.getIntExtra("commentNum", 0));
		assertEquals(1, result.getIntExtra("collectionNum", 0));

		// a fresh visit reads both from the server
		PhotoInfoActivity again = open(PhotoInfoActivity.class,
				new Intent().putExtra("imageid", photo.getImageid()).putExtra("albumsid", albumsid)).get();
		waitFor("the stored comment", () -> ((ViewGroup) again.findViewById(R.id.iamge_comments_layout)).getChildCount() == 1);
		waitFor("the stored like", () -> "1人喜欢了这张图片".equals(text(again, R.id.collections_tv)));

		// the last like taken back leaves no count beside the hint
		click(again, R.id.is_collection_iv);
		// Unliking the only like brings the hint back and hides the count text.
		waitFor("the like taken back", () -> again.findViewById(R.id.not_collection_layout).isShown());
		assertFalse(again.findViewById(R.id.collections_tv).isShown());

		// a page whose comment list did not come still takes a comment
		String listUrl = Constants.host.comment_list_url;
		// Points the comment-list request at a path the stub does not serve, so the list fails
		// with the network-error toast.
		Constants.host.comment_list_url = server.baseUrl() + "/nothing";
		PhotoInfoActivity third = open(PhotoInfoActivity.class,
				new Intent().putExtra("imageid", photo.getImageid()).putExtra("albumsid", albumsid)).get();
		waitFor("the failed list", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		// Restored once the failure has shown, so later requests use the real list URL.
		Constants.host.comment_list_url = listUrl;
		EditText thirdBox = (EditText) third.findViewById(R.id.comment_info_et);
		thirdBox.setText("再看");
		shadowOf(third).setCurrentFocus(thirdBox);
		click(third, R.id.send_tv);
		waitFor("the comment", () -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The comment still appears, although the page never had a comment list.
		assertEquals(1, ((ViewGroup) third.findViewById(R.id.iamge_comments_layout)).getChildCount());
	}

	@Test
	public void screensLeftBeforeTheirRepliesComeDoNotCrash() throws Exception {
		signUp("13900002222", "小走", "secret1");
		int albumsid = createAlbum("路上");
		ArrayList<String> picks = new ArrayList<String>(
				Arrays.asList(shoot("a.jpg", "2024-05-02 09:00:00"), shoot("b.jpg", "2024-05-02 10:00:00")));
		// Only the first pick is uploaded here, so the server holds one photo.
		Photos photo = upload(albumsid, picks.get(0)).get(0);

		// the photo page: a like, then back
		ActivityController<PhotoInfoActivity> info = open(PhotoInfoActivity.class,
				new Intent().putExtra("imageid", photo.getImageid()).putExtra("albumsid", albumsid));
		info.get().findViewById(R.id.is_collection_iv).performClick();
		// Waits until the like's reply is queued on the main looper without running it, so it can
		// only be delivered after the screen is destroyed.
		meanwhile("the like's reply", () -> !shadowOf(Looper.getMainLooper()).isIdle());
		info.get().findViewById(R.id.left_tv).performClick();
		assertTrue(info.get().isFinishing());
		// Drives the page through its teardown while the reply is still pending.
		info.pause().stop().destroy();

		// describing: submit, then back while the photos go up
		ActivityController<PhotoDescribeActivity> describe = open(PhotoDescribeActivity.class,
				new Intent().putExtra("albumsid", albumsid).putStringArrayListExtra("photos", picks));
		describe.get().findViewById(R.id.right_tv).performClick();
		// At least two stored means the first of the two picks is up.
		meanwhile("the first photo", () -> storedPhotos().size() >= 2);
		describe.get().findViewById(R.id.left_tv).performClick();
		assertTrue(describe.get().isFinishing());
		describe.pause().stop().destroy();
		// The second photo still reaches the server after its screen is gone, for three in all.
		waitFor("the second photo", () -> storedPhotos().size() == 3);

		// uploading, and the profile editor saving, when the system closes them
		ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class,
				new Intent().putExtra("albumsid", albumsid).putStringArrayListExtra("photos", picks)).create();
		meanwhile("its photos", () -> storedPhotos().size() == 5);
		upload.destroy();
		ActivityController<UpdateUserInfoActivity> edit = open(UpdateUserInfoActivity.class, new Intent());
		((EditText) edit.get().findViewById(R.id.nike_name_et)).setText("新名字");
		edit.get().findViewById(R.id.right_tv).performClick();
		// As with the like, the save's reply is left queued until after the editor is destroyed.
		meanwhile("the save's reply", () -> !shadowOf(Looper.getMainLooper()).isIdle());
		edit.pause().stop().destroy();
		// Delivers the queued replies to the destroyed screens; the test passes as long as none of
		// them throws.
		runFor(500);
	}

	@Test
	public void viewerSwipesLikesVisitsThePhotoPageAndDeletes() throws Exception {
		signUp("13900005555", "阿树", "secret1");
		int albumsid = createAlbum("森林");
		List<Photos> photos = upload(albumsid, shoot("a.jpg", "2024-05-02 09:00:00"), shoot("b.jpg", "2024-05-02 10:00:00"));
		// The cast picks the Serializable overload of putExtra, so the list of photos travels in
		// the intent.
		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("image_index", 0).putExtra("isMembers", true)).get();
		// The like state of the first photo is read from the server after opening.
		waitFor("the like state", () -> "喜欢".equals(text(viewer, R.id.collections_tv)));
		assertEquals("1/2", text(viewer, R.id.title_tv));
		tap(viewer);
		// A tap hides the bars, and the second tap shows them again.
		assertEquals(View.GONE, viewer.findViewById(R.id.head).getVisibility());
		tap(viewer);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.head).getVisibility());

		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.title_tv));
		// The second photo's description follows the page shown.
		assertEquals(photos.get(1).getDescription(), text(viewer, R.id.image_describe_tv));
		// Running the looper for a second lets the second photo's like-state reply land before the
		// like is tapped.
		runFor(1000); // the second photo's like state comes in before the tap
		click(viewer, R.id.collections_layout);
		waitFor("the like", () -> "已喜欢".equals(text(viewer, R.id.collections_tv)));
		assertEquals("1", text(viewer, R.id.collections_count_tv));

		// the photo page, a comment there, and back with its counts
		click(viewer, R.id.iamge_info);
		Intent info = started(viewer);
		assertEquals(photos.get(1).getImageid(), info.getIntExtra("imageid", 0));
		PhotoInfoActivity page = open(PhotoInfoActivity.class, info).get();
		waitFor("the photo page", () -> "阿树".equals(text(page, R.id.user_name_tv)) && commentsIn(page));
		((EditText) page.findViewById(R.id.comment_info_et)).setText("绿");
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.comment_info_et));
		click(page, R.id.send_tv);
		waitFor("the comment", () -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		click(page, R.id.left_tv);
		// Feeds the page's result code and intent back to the viewer as its activity result, as
		// returning from the page would.
		shadowOf(viewer).receiveResult(info, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// The viewer takes the comment and like counts from that result.
		assertEquals("1", text(viewer, R.id.comments_tv));
		assertEquals("1", text(viewer, R.id.collections_count_tv));
		assertEquals("已喜欢", text(viewer, R.id.collections_tv));

		// the uploader deletes the photo after confirming
		click(viewer, R.id.right_tv);
		TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.photo_private_tv);
		assertEquals("删除照片", delete.getText().toString());
		delete.performClick();
		// Deletion goes ahead only after the confirm dialog's button.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The viewer drops the page, so the title becomes 1/1.
		waitFor("the deletion", () -> "1/1".equals(text(viewer, R.id.title_tv)));
		assertEquals(1, upload(albumsid).size());

		click(viewer, R.id.left_tv);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void viewerSavesAndSharesThePhoto() throws Exception {
		signUp("13900006666", "小河", "secret1");
		int albumsid = createAlbum("河边");
		List<Photos> photos = upload(albumsid, shoot("a.jpg", "2024-05-02 09:00:00"));
		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("isMembers", true)).get();
		// May be null if the save folder does not exist yet; it then counts as zero files.
		File[] before = new File(Constants.MX_FILE_PATH_SAVE).listFiles();

		click(viewer, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.save_photo_tv).performClick();
		waitFor("the saved photo", () -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Saving adds exactly one file to the save folder.
		assertEquals((before == null ? 0 : before.length) + 1, new File(Constants.MX_FILE_PATH_SAVE).listFiles().length);

		// WeChat gets the downloaded picture
		int sent = WXAPIFactory.SENT.size();
		click(viewer, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_layout).performClick();
		waitFor("the WeChat share", () -> WXAPIFactory.SENT.size() == sent + 1);
		WXImageObject image = (WXImageObject) WXAPIFactory.SENT.get(sent).message.mediaObject;
		// The shared image must be a non-empty file already downloaded.
		assertTrue(new File(image.imagePath).length() > 0);

		// Sina Weibo opens the share screen with the photo (after signing in to Weibo when needed)
		click(viewer, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sina_web_layout).performClick();
		// The share screen may start only after the sign-in, so the test waits for a started
		// activity.
		waitFor("the Weibo share screen", () -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent weibo = started(viewer);
		assertEquals(ShareToWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("sina", weibo.getStringExtra("weibo"));
		// The photo is passed either as its URL or as a path, and the test accepts either one.
		assertEquals(photos.get(0).getImage(),
				weibo.hasExtra("url") ? weibo.getStringExtra("url") : weibo.getStringExtra("path"));
	}

	@Test
	public void aMemberProtectsSomeoneElsesPhotoAndLiftsIt() throws Exception {
		signUp("13900008888", "主人", "secret1");
		// The whole response is kept because its invite code is needed after the second sign-up.
		CreateAlbumResponseData album = newAlbum("同学会");
		List<Photos> photos = upload(album.getAlbumsid(), shoot("a.jpg", "2024-05-02 09:00:00"));
		// A second user signs up and joins with the invite code, so the viewer opens as a member
		// looking at the first user's photo.
		signUp("13900009999", "同学", "secret1");
		JoinAlbumWithCodeRequest join = new JoinAlbumWithCodeRequest();
		join.setInvite_code(album.getInvite_code());
		// 102 is the reply code the join handler gives for this join.
		assertEquals(102, call(JoinAlbumWithCodeHandler::new, join).what);

		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("isMembers", true)).get();
		click(viewer, R.id.right_tv);
		TextView protect = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.photo_private_tv);
		// For a photo someone else uploaded, the menu's slot offers protection instead of
		// deletion.
		assertEquals("照片私有保护", protect.getText().toString());
		protect.performClick();
		waitFor("the protection", () -> "图片已保护！".equals(ShadowToast.getTextOfLatestToast()));
		// Protection shows the protect layout with its lift button, and lifting hides it again.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.protect_layout).getVisibility());
		assertEquals("取消保护", text(viewer, R.id.cancel_protect_btn));

		click(viewer, R.id.cancel_protect_btn);
		waitFor("the protection lifted", () -> "图片已取消保护！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, viewer.findViewById(R.id.protect_layout).getVisibility());
	}

	@Test
	public void viewerOptionsFollowTheShownPhotoAndTheOwnerDeletesAMembersPhoto() throws Exception {
		UserInfo owner = signUp("13900001212", "主人", "secret1");
		CreateAlbumResponseData album = newAlbum("同学会");
		// This first photo belongs to the owner.
		upload(album.getAlbumsid(), shoot("a.jpg", "2024-05-02 09:00:00"));
		UserInfo member = signUp("13900001313", "同学", "secret1");
		JoinAlbumWithCodeRequest join = new JoinAlbumWithCodeRequest();
		join.setInvite_code(album.getInvite_code());
		assertEquals(102, call(JoinAlbumWithCodeHandler::new, join).what);
		// The member's photo is uploaded second, and the listing returns both photos.
		List<Photos> photos = upload(album.getAlbumsid(), shoot("b.jpg", "2024-05-02 10:00:00"));
		// The index of the member's own photo in the list, whichever order the server returns.
		int mine = photos.get(0).getUserid() == member.getUserid() ? 0 : 1;

		// the member may delete the own photo and protect the owner's, as the options read on each open
		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("image_index", mine).putExtra("isMembers", true)).get();
		click(viewer, R.id.right_tv);
		TextView item = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.photo_private_tv);
		assertEquals("删除照片", item.getText().toString());
		// Closes the menu before the page is changed.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1 - mine);
		click(viewer, R.id.right_tv);
		// The same label view from the first open now reads protect, so the dialog's options are
		// refreshed for the shown photo each time it opens.
		assertEquals("照片私有保护", item.getText().toString());

		// the owner (the intent's userid) deletes the member's photo
		Constants.userinfo = owner;
		ImagePagerActivity own = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("image_index", mine).putExtra("isMembers", true).putExtra("userid", owner.getUserid())).get();
		click(own, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_private_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("the deletion", () -> "1/1".equals(text(own, R.id.title_tv)));
		// Only the owner's photo is left on the server.
		assertEquals(1, upload(album.getAlbumsid()).size());

		// the viewer left before the like's reply: the server holds it (it answers under its lock) till then
		synchronized (server) {
			click(own, R.id.collections_layout);
			closeScreens();
		}
		runFor(500);
	}

	@Test
	public void imagesLoadFromTheServerWithPlaceholdersAndRoundAvatars() throws Exception {
		signUp("13900007777", "小圆", "secret1");
		UpdateUserInfoRequest me = new UpdateUserInfoRequest();
		me.setAvatar(new File(shoot("me.jpg", "2024-01-01 00:00:00")));
		// Sets the user's avatar, so the photo page loads it from the server.
		assertEquals(0, call(UpdateUserInfoHandler::new, me).what);
		int albumsid = createAlbum("圆");
		List<Photos> photos = upload(albumsid, shoot("a.jpg", "2024-05-02 09:00:00"), shoot("b.jpg", "2024-05-02 10:00:00"));

		PhotoInfoActivity page = open(PhotoInfoActivity.class, new Intent().putExtra("imageid", photos.get(0).getImageid())
				.putExtra("albumsid", albumsid)).get();
		ImageView avatar = (ImageView) page.findViewById(R.id.avatar_iv);
		ImageView image = (ImageView) page.findViewById(R.id.image_iv);
		// Waits until the placeholder has been replaced by a loaded bitmap.
		waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable && !same(avatar, R.drawable.photo_default));
		Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// A transparent corner and an opaque centre show the avatar was cut into a circle.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
		waitFor("the photo", () -> image.getDrawable() instanceof BitmapDrawable);
		// The shown photo has the width of the 64-pixel shot.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// a photo whose file the server no longer has keeps its placeholder
		photos.get(1).setImage(server.baseUrl() + "/files/p999_thumb.jpg");
		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("data", (Serializable) photos)
				.putExtra("image_index", 1).putExtra("isMembers", true)).get();
		ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.pager);
		// Both pages are built, so both loads are in progress.
		assertEquals(2, pager.getChildCount());
		ImageView one = (ImageView) pager.getChildAt(0).findViewById(R.id.image);
		ImageView two = (ImageView) pager.getChildAt(1).findViewById(R.id.image);
		// Exactly one view must still hold the placeholder; which child is which page is not
		// fixed, so either order passes.
		waitFor("the photo still there", () -> same(one, R.drawable.default_album_photo) != same(two, R.drawable.default_album_photo));
		// An extra second of looper time gives the missing file's load the chance to finish, and
		// the checks below show it still keeps the placeholder.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ImageView loaded = same(one, R.drawable.default_album_photo) ? two : one;
		assertTrue(same(loaded == one ? two : one, R.drawable.default_album_photo));
		assertEquals(64, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Drawables loaded from the same resource share one constant state, so matching it identifies
	 * the placeholder; a view with no drawable never matches.
	 */
	private static boolean same(ImageView view, int drawable) {
		return view.getDrawable() != null && view.getDrawable().getConstantState() == RuntimeEnvironment.getApplication()
				.getResources().getDrawable(drawable).getConstantState();
	}
}
