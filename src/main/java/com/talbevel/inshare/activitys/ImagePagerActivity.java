/*
 * Shows a swipeable full-screen pager over album photos passed in the starting intent, with a
 * header, an info bar for each photo and an options dialog for saving, sharing, setting a cover,
 * protecting or deleting. Every request and every UI action works on the current photo through the
 * shared index pagerPosition, which swipes, removals and activity results read or update. Requests
 * go to handler classes built around one main-thread Handler, whose message codes redraw the like
 * state, toggle protection, remove photos or show toasts. initPage must run before the first
 * request and before initData, and the image loaders must be configured before initData draws the
 * avatar. Taps on a photo toggle the header and info bar through a gesture detector fed from
 * dispatchTouchEvent.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.CheckCollectHandler;
import com.talbevel.inshare.http.httphandler.CollectionImageHandler;
import com.talbevel.inshare.http.httphandler.PhotoSettingHandler;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.CheckCollectRequest;
import com.talbevel.inshare.http.request.CollectionImageReques;
import com.talbevel.inshare.http.request.PhotoSettingRequest;
import com.talbevel.inshare.http.response.CheckCollectResponseData;
import com.talbevel.inshare.http.response.CollectionImageResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.HackyViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A viewer whose id equals the photo uploader's id, or the userid extra from the intent, is
 * offered delete; any other viewer is offered protect.
 */
public class ImagePagerActivity extends SnsBaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";

	private List<Photos> photoList;
	/**
	 * bitmapUtils loads the full-size pages with the album placeholder, and bitmapUtils2 loads the
	 * round uploader avatar with its own placeholder; each has a matching display config below.
	 */
	public BitmapUtils bitmapUtils, bitmapUtils2;
	BitmapDisplayConfig bmBitmapDisplayConfig, bmBitmapDisplayConfig2;

	/**
	 * isMembers gates the cover and protect entries and saving; isMembers or isFriendAlbum shows
	 * the counts, description and like button.
	 */
	private boolean isFriendAlbum;
	private boolean isMembers = false;
	private int userid;
	private ImageView collectionsIv;
	private TextView rightTv, collectionsTv, collectionsCount, imageDescribe,
			comments, titleTv;
	private Context context = this;
	private Dialog dialog, dialog2;
	/**
	 * 1 means set as cover and 0 means protect or delete; getSettingData sends it and case 102
	 * reads it again, so it must not change between a request and its reply.
	 */
	private int mode;
	/**
	 * Set by the photo tap listener and cleared by onSingleTapUp; taps toggle the bars only while
	 * it is true.
	 */
	private boolean isClick;
	private boolean imageStatus;
	/**
	 * Latest like-state reply; case 103 and onActivityResult update it in place.
	 */
	private CheckCollectResponseData checkData;
	private GestureDetector mGestureDetector;
	private ImagePagerAdapter imagePagerAdapter;
	private HackyViewPager pager;
	/**
	 * Index of the photo on screen, read by every request builder and by the handler cases.
	 */
	int pagerPosition;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			// Every message closes the loading dialog first, whatever its code.
			closeLoadingDialog();
			switch (msg.what) {
			// Code 0 carries a CheckCollectResponseData: had_collect 1 draws the liked icon and
			// label, 0 the unliked ones, and any other value leaves the view as it is.
			case 0:
				checkData = (CheckCollectResponseData) msg.obj;
				if (checkData.getHad_collect() == 1) {
					collectionsIv.setBackgroundResource(R.drawable.image_collections_pree);
					collectionsTv.setText("已喜欢");
				} else if (checkData.getHad_collect() == 0) {
					collectionsIv.setBackgroundResource(R.drawable.image_collections);
					collectionsTv.setText("喜欢");
				}
				break;
			// Codes 1 and -1 carry a text in obj that is shown as a toast.
			case 1:
				toast(context, (String) msg.obj);
				break;
			case -1:
				toast(context, (String) msg.obj);
				break;
			// 91 and 92 are posted by saveFileRunnable after save() succeeds or fails.
			case 91:
				toast(context, "图片保存成功！");
				break;
			case 92:
				toast(context, "图片保存失败！");
				break;
			// Code 102 answers a photo-setting request and is read according to the mode sent with
			// it.
			case 102:
				if (mode == 1) {
					toast(context, "图片已设置为封面！");
					AppSetting.setRefreshAlbumInfo(context, true);
					AppSetting.setRefreshAlbumMsg(context, true);
				} else if (mode == 0
						&& Constants.userinfo.getUserid() != photoList.get(
								pagerPosition).getUserid()
						&& Constants.userinfo.getUserid() != userid) {

					// Here the viewer may not delete, so a mode 0 reply toggled protection, and
					// the protect banner's visibility tells which way: a showing banner means the
					// photo was just unprotected. The photo's status in the list is updated too,
					// so initData draws the right state when paging back.
					if (findViewById(R.id.protect_layout).isShown()) {
						findViewById(R.id.protect_layout).setVisibility(
								View.GONE);
						toast(context, "图片已取消保护！");
						photoList.get(pagerPosition).setStatus(0);
						findViewById(R.id.iamge_info).setEnabled(true);
						findViewById(R.id.collections_layout).setEnabled(true);
					} else {
						findViewById(R.id.protect_layout).setVisibility(
								View.VISIBLE);
						toast(context, "图片已保护！");
						photoList.get(pagerPosition).setStatus(1);
						findViewById(R.id.iamge_info).setEnabled(false);
						findViewById(R.id.collections_layout).setEnabled(false);
						((TextView) findViewById(R.id.protect_tv))
								.setText("影集内的其他成员都看不到这张照片它只能被上传者("
										+ photoList.get(pagerPosition)
												.getNickname() + ")删除");
						((Button) findViewById(R.id.cancel_protect_btn))
								.setText("取消保护");
					}
					// Both flags mark the album screens for reload.
					AppSetting.setRefreshAlbumInfo(context, true);
					AppSetting.setRefreshAlbumMsg(context, true);

				} else if (mode == 0
						&& (Constants.userinfo.getUserid() == photoList.get(
								pagerPosition).getUserid()
						|| Constants.userinfo.getUserid() == userid)) {
					// The current photo is removed locally only when the viewer may delete it (as
					// in the options dialog: own photo, or the intent's userid); the adapter is
					// rebuilt below because this adapter keeps the default getItemPosition, so
					// notifyDataSetChanged would not drop the removed page.
					photoList.remove(pagerPosition);
					// When the last photo is gone, the album screen is closed through its static
					// instance as well as this one.
					if (photoList.size() == 0) {
						AppSetting.setRefreshAlbumMsg(context, true);
						AlbumInfoActivity.instance.finish();
						toast(context, "影集已被删除!");
						System.gc();
						finish();
					} else {
						AppSetting.setRefreshAlbumInfo(context, true);
					}

					// Keeps the index in range after a removal. With 3 photos and index 2 removed,
					// the size becomes 2, which equals the index, so it drops to 1 and the title
					// reads 2/2. Removing index 0 of 3 keeps the index at 0 and shows the next
					// photo as 1/2.
					if (photoList.size() == pagerPosition) {
						pagerPosition--;
					}
					imagePagerAdapter = new ImagePagerAdapter(photoList, context);
					pager.setAdapter(imagePagerAdapter);
					pager.setCurrentItem(pagerPosition);
					titleTv.setText(String.valueOf(pagerPosition + 1) + "/"
							+ photoList.size());
				}

				break;
			case 103:
				// Code 103 carries a CollectionImageResponseData in which collect 1 means now
				// liked and 0 means unliked. The count stored in the list moves by one so it shows
				// when paging back, while the label takes the count from the reply.
				CollectionImageResponseData likeData = (CollectionImageResponseData) msg.obj;
				if (likeData.getCollect() == 1) {
					collectionsIv.setBackgroundResource(R.drawable.image_collections_pree);
					collectionsTv.setText("已喜欢");
					photoList.get(pagerPosition).setCollections(
							photoList.get(pagerPosition).getCollections() + 1);
					checkData.setHad_collect(1);
					toast(context, "已喜欢");
				} else if (likeData.getCollect() == 0) {
					collectionsIv.setBackgroundResource(R.drawable.image_collections);
					photoList.get(pagerPosition).setCollections(
							photoList.get(pagerPosition).getCollections() - 1);
					checkData.setHad_collect(0);
					collectionsTv.setText("喜欢");
					toast(context, "取消喜欢");
				}
				collectionsCount.setText(String.valueOf(likeData
						.getCollections()));
				AppSetting.setRefreshAlbumInfo(context, true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// The photo list comes as the serializable "data" extra, and a missing extra becomes an
		// empty list.
		photoList = (List<Photos>) getIntent().getSerializableExtra("data");
		if (photoList == null) {
			photoList = new ArrayList<Photos>();
		}
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		isMembers = getIntent().getBooleanExtra("isMembers", false);
		isFriendAlbum = getIntent().getBooleanExtra("isFriendAlbum", false);
		userid = getIntent().getIntExtra("userid", 0);
		// initPage binds the views and the adapter first, then getDate asks for the like state of
		// the starting photo.
		initPage();
		getDate();

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_album_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// Pages are decoded no larger than the screen in pixels and stored as RGB_565, two bytes
		// per pixel instead of four for ARGB_8888.
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(
				(int) Constants.WIDTH_PIXELS, (int) Constants.HEIGHT_PIXELS));

		bitmapUtils2 = new BitmapUtils(context);
		bitmapUtils2.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils2.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils2.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig2 = new BitmapDisplayConfig();
		bmBitmapDisplayConfig2.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig2.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig2.setShowOriginal(false);
		bmBitmapDisplayConfig2.setRoundStyle(true);
		bmBitmapDisplayConfig2.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig2.setBitmapConfig(Bitmap.Config.RGB_565);
		
		// Runs last because it draws the avatar with bitmapUtils2 and bmBitmapDisplayConfig2,
		// which are set up just above.
		initData();
	}

	/**
	 * Redraws the protect banner, avatar and info bar for the photo at pagerPosition; it runs on
	 * create, on every page change and after PhotoInfoActivity returns.
	 */
	private void initData() {
		Photos photo = photoList.get(pagerPosition);
		// Status 1 marks a protected photo, and its info bar and like button are disabled. The
		// uploader sees a request to delete naming the member who asked, plus a delete button.
		// Anyone else sees the uploader's nickname and an unprotect button.
		if (photo.getStatus() == 1) {
			findViewById(R.id.protect_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.iamge_info).setEnabled(false);
			findViewById(R.id.collections_layout).setEnabled(false);
			if (Constants.userinfo.getUserid() == photo.getUserid()) {
				((TextView) findViewById(R.id.protect_tv)).setText("影集内的("
						+ photo.getOption_nickname() + ")要求删除此图片");
				((Button) findViewById(R.id.cancel_protect_btn)).setText("删除");
				imageStatus = false;
			} else {
				imageStatus = true;
				((TextView) findViewById(R.id.protect_tv))
						.setText("影集内的其他成员都看不到这张照片它只能被上传者("
								+ photo.getNickname() + ")删除");
				((Button) findViewById(R.id.cancel_protect_btn)).setText("取消保护");
			}

		} else {
			// For an unprotected photo only members get the banner hidden and the controls enabled
			// again; for other viewers these views keep their current state.
			if (isMembers) {

				findViewById(R.id.protect_layout).setVisibility(View.GONE);
				findViewById(R.id.iamge_info).setEnabled(true);
				findViewById(R.id.collections_layout).setEnabled(true);
			}
		}
		
		bitmapUtils2.display(
				((ImageView) findViewById(R.id.user_avatar_iv)),
				photo.getAvatar(), bmBitmapDisplayConfig2);

		// The info bar's click listener, which opens PhotoInfoActivity, is set only on this
		// branch.
		if (isMembers || isFriendAlbum) {
			collectionsCount.setVisibility(View.VISIBLE);
			comments.setVisibility(View.VISIBLE);
			imageDescribe.setVisibility(View.VISIBLE);
			collectionsIv.setVisibility(View.VISIBLE);
			collectionsTv.setVisibility(View.VISIBLE);
			findViewById(R.id.iamge_info).setOnClickListener(this);

			collectionsCount.setText(photo.getCollections() + "");
			comments.setText(photo.getComments() + "");
			// An empty description clears the text, so the previous photo's description does not
			// stay on screen.
			if (!StringUtils.isEmpty(photo.getDescription())) {
				imageDescribe.setText(photo.getDescription());
			} else {
				imageDescribe.setText("");
			}

		} else {
			collectionsCount.setVisibility(View.GONE);
			comments.setVisibility(View.GONE);
			imageDescribe.setVisibility(View.GONE);
			collectionsIv.setVisibility(View.GONE);
			collectionsTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes the header, like and protect controls to onClick and sets a one-based "index/total"
	 * title. The adapter is built over the photoList object itself.
	 */
	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		rightTv = (TextView) findViewById(R.id.right_tv);
		rightTv.setOnClickListener(this);
		findViewById(R.id.collections_layout).setOnClickListener(this);
		findViewById(R.id.pager).setOnClickListener(this);
		findViewById(R.id.cancel_protect_btn).setOnClickListener(this);
		titleTv = ((TextView) findViewById(R.id.title_tv));
		collectionsIv = (ImageView) findViewById(R.id.collections_iv);
		collectionsTv = (TextView) findViewById(R.id.collections_tv);
		imageDescribe = (TextView) findViewById(R.id.image_describe_tv);
		collectionsCount = (TextView) findViewById(R.id.collections_count_tv);
		comments = (TextView) findViewById(R.id.comments_tv);
		titleTv.setText(String.valueOf(pagerPosition + 1)+"/"+photoList.size());
		pager = (HackyViewPager) findViewById(R.id.pager);

		imagePagerAdapter = new ImagePagerAdapter(photoList, this);
		pager.setAdapter(imagePagerAdapter);
		pager.setCurrentItem(pagerPosition);
		// Each swipe refreshes the index, title, like state and info bar for the new photo;
		// landing on position 0 of 5 shows 1/5.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pagerPosition = position;
				titleTv.setText(String.valueOf(position + 1) + "/"
						+ photoList.size());
				getDate();
				initData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The detector gets events from dispatchTouchEvent and onTouchEvent; MyGesture decides
		// what a tap does.
		mGestureDetector = new GestureDetector(new MyGesture());
	}

	/**
	 * Sends a like toggle for the current photo's album and image ids; case 103 reads a
	 * CollectionImageResponseData.
	 */
	private void getCollectionsDate() {
		CollectionImageReques request = new CollectionImageReques();
		request.setAlbumsid(photoList.get(pagerPosition).getAlbumsid());
		request.setImageid(photoList.get(pagerPosition).getImageid());
		new CollectionImageHandler(handler).excute(request);
	}

	/**
	 * Asks for the current photo's like state; case 0 reads a CheckCollectResponseData.
	 */
	private void getDate() {
		CheckCollectRequest request = new CheckCollectRequest();
		request.setAlbumsid(photoList.get(pagerPosition).getAlbumsid());
		request.setImageid(photoList.get(pagerPosition).getImageid());
		new CheckCollectHandler(handler).excute(request);
	}

	/**
	 * Sends the field mode with the current photo's ids, so callers set mode first, as each
	 * onClick branch does.
	 */
	private void getSettingData() {
		PhotoSettingRequest request = new PhotoSettingRequest();
		request.setAlbumsid(photoList.get(pagerPosition).getAlbumsid());
		request.setImageid(photoList.get(pagerPosition).getImageid());
		request.setMode(mode);
		new PhotoSettingHandler(handler).excute(request);
	}

	private void getPhotosData() {
		AlbumPhotosListRequest request = new AlbumPhotosListRequest();
		request.setAlbumsid(photoList.get(pagerPosition).getAlbumsid());
		request.setPage(0);
		request.setSort("created_time");
		new AlbumPhotosListHandler(handler, true).excute(request);
	}

	/**
	 * Request code 17 is the one the info bar uses to start PhotoInfoActivity, which returns a
	 * position plus fresh comment and like counts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
			// This local index hides the field, and a missing extra gives 0.
			int pagerPosition = data.getIntExtra("pagerPosition", 0);
			Photos photo = photoList.get(pagerPosition);
			// The photo is removed and put back at the same index once its counts are set, so its
			// place in the list stays the same.
			photoList.remove(pagerPosition);
			int commentNum = data.getExtras().getInt("commentNum");
			int collectionNum = data.getExtras().getInt("collectionNum");

			if (collectionNum != photo.getCollections()) {
				if (collectionsTv.getText().equals("已喜欢")) {
					checkData.setHad_collect(1);
					collectionsIv
							.setBackgroundResource(R.drawable.image_collections);
					collectionsTv.setText("喜欢");
				} else if (collectionsTv.getText().equals("喜欢")) {
					collectionsIv
							.setBackgroundResource(R.drawable.image_collections_pree);
					collectionsTv.setText("已喜欢");
				}
			}
			photo.setComments(commentNum);
			photo.setCollections(collectionNum);

			photoList.add(pagerPosition, photo);
			// initData redraws using the field pagerPosition with the new counts.
			initData();
			AppSetting.setRefreshAlbumInfo(context, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Fields are cleared so the activity's views and list can be collected; the handler drops
		// replies that arrive later, while a late page callback would meet nulls.
		context = null;
		pager = null;
		imagePagerAdapter = null;
		collectionsCount = null;
		imageDescribe = null;
		comments = null;
		photoList = null;
		titleTv = null;
		dialog = null;
		checkData = null;
		bitmapUtils = null;
		bmBitmapDisplayConfig = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Handles clicks from the header, info bar, both dialogs and the delete confirmation; only the
	 * branches that start an activity fill in the shared intent.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The base class sees each click before this switch does.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// The options dialog is built once and then reused; the delete or protect label is set
			// on every open, for the photo showing at that moment.
			if (dialog == null) {
				dialog = new Dialog(this, R.style.AnimBottomStyle);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				dialog.setContentView(R.layout.dialog_photoview);
				// Non-members get no cover or protect entry; for members both entries are shown
				// and routed back to this method.
				if (!isMembers) {
					dialog.findViewById(R.id.photo_private_tv).setVisibility(
							View.GONE);
					dialog.findViewById(R.id.setting_cover_tv).setVisibility(
							View.GONE);
				} else {
					dialog.findViewById(R.id.photo_private_tv).setVisibility(
							View.VISIBLE);
					dialog.findViewById(R.id.setting_cover_tv).setVisibility(
							View.VISIBLE);
					dialog.findViewById(R.id.photo_private_tv)
							.setOnClickListener(this);
					dialog.findViewById(R.id.setting_cover_tv)
							.setOnClickListener(this);
				}

				dialog.findViewById(R.id.save_photo_tv)
						.setOnClickListener(this);
				dialog.findViewById(R.id.share_tv).setOnClickListener(this);
				dialog.findViewById(R.id.cancel_tv).setOnClickListener(this);
			} else {
				dialog.show();
			}
			// The same ownership test as photo_private_tv: the uploader or the intent's userid
			// sees a delete entry, and others see a protect entry.
			if ((Constants.userinfo.getUserid() == photoList.get(
					pagerPosition).getUserid())
					|| Constants.userinfo.getUserid() == userid) {
				((TextView) dialog.findViewById(R.id.photo_private_tv))
						.setText("删除照片");
			} else {
				((TextView) dialog.findViewById(R.id.photo_private_tv))
						.setText("照片私有保护");
			}

			break;
		case R.id.cancel_protect_btn:
			// Sends mode 0 for the current photo; case 102 unprotects it for other viewers and
			// removes it for the uploader.
			mode = 0;
			getSettingData();
			break;
		case R.id.iamge_info:
			intent.setClass(this, PhotoInfoActivity.class);
			intent.putExtra("imageid", photoList.get(pagerPosition)
					.getImageid());
			intent.putExtra("albumsid", photoList.get(pagerPosition)
					.getAlbumsid());
			intent.putExtra("pagerPosition", pagerPosition);
			// Request code 17 ties this to onActivityResult, which receives the updated counts.
			startActivityForResult(intent, 17);
			break;
		case R.id.collections_layout:
			getCollectionsDate();
			break;
		case R.id.share_tv:
			// The share dialog is also built once and reused; its cancel entry only dismisses it,
			// while the other entries come back here. The options dialog closes when it opens.
			if (dialog2 == null) {
				dialog2 = new Dialog(this, R.style.AnimBottomStyle);
				dialog2.setCanceledOnTouchOutside(false);
				dialog2.getWindow().setGravity(Gravity.BOTTOM);
				dialog2.show();
				dialog2.setContentView(R.layout.dialog_share);
				dialog2.findViewById(R.id.sina_web_layout).setOnClickListener(
						this);
				dialog2.findViewById(R.id.qq_web_layout).setOnClickListener(
						this);
				dialog2.findViewById(R.id.friend_circle_layout)
						.setOnClickListener(this);
				dialog2.findViewById(R.id.weixin_layout).setOnClickListener(
						this);
				dialog2.findViewById(R.id.cancel_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog2.dismiss();
							}
						});

			} else {
				dialog2.show();
			}
			dialog.dismiss();
			break;
		case R.id.cancel_tv:
			dialog.dismiss();
			break;
		// The confirmation's button; mode was set to 0 when the delete entry was picked, so this
		// request deletes the photo.
		case R.id.confirm:
			getMsgDialog().dismiss();
			getSettingData();
			break;
		case R.id.photo_private_tv:
			dialog.dismiss();
			mode = 0;
			// Owners must confirm before the delete request is sent, while other viewers send the
			// protect request at once.
			if ((Constants.userinfo.getUserid() == photoList.get(pagerPosition)
					.getUserid())
					|| Constants.userinfo.getUserid() == userid) {
				msgDialog("", "确定要删除图片？删除后无法恢复！");
				// The confirmation button is routed back here and handled as R.id.confirm.
				getMsgDialog().findViewById(R.id.confirm).setOnClickListener(
						this);
			} else {
				getSettingData();
			}
			break;
		case R.id.setting_cover_tv:
			dialog.dismiss();
			// With mode 1, case 102 reports the new cover and marks the album screens for reload.
			mode = 1;
			getSettingData();
			break;
		case R.id.save_photo_tv:
			// Only members may save; the download and the write run on a worker thread and report
			// back through codes 91 or 92.
			if (isMembers) {
				dialog.dismiss();
				new Thread(saveFileRunnable).start();
			} else {
				toast(context, "你不是该影集成员，只有该影集成员才能保存图片");
			}
			break;
		case R.id.sina_web_layout:
			// With a valid stored token the photo URL goes straight to the share screen with its
			// target tag; otherwise authorization starts, and OnAuthComplete opens the share
			// screen after it succeeds.
			accessToken = AccessTokenKeeper.readAccessToken(this);
			if (accessToken.isSessionValid()) {
				intent.putExtra("url", photoList.get(pagerPosition).getImage());
				intent.setClass(this, ShareToWeiboActivity.class);
				intent.putExtra("weibo", "sina");
				startActivity(intent);
			} else {
				WeiboAuthor();
			}
			dialog2.dismiss();
			break;
		case R.id.qq_web_layout:
			// The same flow for the second target, which is checked by its own token test.
			if (isTQQTokenValid()) {
				intent.putExtra("url", photoList.get(pagerPosition).getImage());
				intent.setClass(this, ShareToWeiboActivity.class);
				intent.putExtra("weibo", "qq");
				startActivity(intent);
			} else {
				TQQAuth();
			}
			dialog2.dismiss();
			break;
		case R.id.friend_circle_layout:
			// isTimeline is true for the circle entry and false for the chat entry, and it is
			// passed on to SendToWeiXinImage.
			SendToWX(true);
			dialog2.dismiss();
			break;
		case R.id.weixin_layout:
			SendToWX(false);
			dialog2.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送给微信
	 */
	private void SendToWX(final boolean isTimeline) {
		// The image is downloaded to storage on a worker thread, then sent from the main thread;
		// an empty path is reported as a network error.
		final String image = photoList.get(pagerPosition).getImage();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download blocks, so it runs off the main thread, and only the resulting path
				// is passed back.
				final String path = BitmapUtil.loadBitMapToSDcard(image);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (StringUtils.isEmpty(path)) {
							toast(ImagePagerActivity.this, "网络错误，请稍后再试！");
						} else {
							SendToWeiXinImage(isTimeline, path);
						}
					}
				});
			}
		}).start();
	}

	private void share() {
		InputStream is = null;
		try {
			URL url = new URL(photoList.get(pagerPosition).getImage());
			if (url == null || url.getContent() == null) {
				return;
			}
			is = (InputStream) url.getContent();
			BitmapDrawable bmDrawable = (BitmapDrawable) Drawable
					.createFromStream(is, "src");
			Bitmap bmp = bmDrawable.getBitmap();
			if (bmp == null || bmp.isRecycled()) {
				return;
			}
			String f = Constants.MX_FILE_PATH_HOME + "share.jpg";
			boolean sStorage = FileUtil.getInstance().storeImageToFile(bmp, f,
					Bitmap.CompressFormat.JPEG, 75);
			if (!sStorage) {
				return;
			}

			if (!bmp.isRecycled()) {
				bmp.recycle();
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/png");
			File file = new File(f);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享图片"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 保存图片
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			// Any exception from save is turned into the failure code, so the user always gets a
			// toast.
			try {
				if (save()) {
					handler.sendEmptyMessage(91);
				} else {
					handler.sendEmptyMessage(92);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(92);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Downloads the current photo, decodes it, writes a JPEG at quality 75 and returns whether the
	 * write succeeded; any exception returns false. It is called from saveFileRunnable's worker
	 * thread.
	 */
	private boolean save() {
		InputStream is = null;
		try {
			URL url = new URL(photoList.get(pagerPosition).getImage());
			if (url == null || url.getContent() == null) {
				return false;
			}
			is = (InputStream) url.getContent();
			BitmapDrawable bmDrawable = (BitmapDrawable) Drawable
					.createFromStream(is, "src");
			Bitmap bmp = bmDrawable.getBitmap();
			if (bmp == null || bmp.isRecycled()) {
				return false;
			}
			// The file is named after the current time in milliseconds, so saves made in different
			// milliseconds do not overwrite each other.
			String f = Constants.MX_FILE_PATH_SAVE + System.currentTimeMillis()
					+ ".jpg";
			boolean sStorage = FileUtil.getInstance().storeImageToFile(bmp, f,
					Bitmap.CompressFormat.JPEG, 75);
			// The bitmap is recycled after the write because nothing displays it.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
			return sStorage;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including the early returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes one page per photo over the list it is given, which is photoList itself; each page is
	 * taken out of the container when the pager drops it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<Photos> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<Photos> images, Context context) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page is the inflated item layout, and that same view is returned as the page
			// key, which is why isViewFromObject compares with equals.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			// PhotoView takes single taps through its tap listener (after this screen's own
			// gesture detector has seen them), so the bars are toggled from here.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View v, float x, float y) {
					isClick = true;
					new MyGesture().onSingleTapConfirmed(null);
				}
			});
			// Thumbnail URLs are swapped for the full image by name, so ".../p_thumb.jpg" becomes
			// ".../p_origin.jpg"; an empty URL leaves the view without an image.
			String imgUrl = images.get(position).getImage();
			if (!StringUtils.isEmpty(imgUrl)) {
				imgUrl = imgUrl.replace("_thumb", "_origin");
				// This flag is set on the config that every page shares.
				bmBitmapDisplayConfig.setShowOriginal(true);
				bitmapUtils.display(imageView, imgUrl, bmBitmapDisplayConfig);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current item under STATE_POSITION.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the detector here only while isClick is set.
		if (isClick) {
			return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Listens to the screen-wide detector and is also called directly by each page's tap listener.
	 */
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// When no view tap came first, isClick is false and the tap is consumed without
			// toggling anything.
			if (!isClick) {
				return true;
			}
			// The header's visibility decides the toggle, and the info bar follows it.
			if (findViewById(R.id.head).isShown()) {
				findViewById(R.id.head).setVisibility(View.GONE);
				findViewById(R.id.iamge_info).setVisibility(View.GONE);
			} else {
				findViewById(R.id.head).setVisibility(View.VISIBLE);
				findViewById(R.id.iamge_info).setVisibility(View.VISIBLE);
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Clears the flag on each tap's up event, which GestureDetector reports before it
			// confirms a single tap.
			isClick = false;
			return super.onSingleTapUp(e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before normal dispatch, so it sees taps even when a
		// child view consumes them.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs once authorization for a share target succeeds, and opens the share screen for the
	 * current photo with that target's tag.
	 */
	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		switch (snsType) {
		case SINAWEIBO:
			intent.putExtra("path", photoList.get(pagerPosition).getImage());
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("weibo", "sina");
			startActivity(intent);
			break;
		case QQWEIBO:
		case QQ:
			intent.putExtra("path", photoList.get(pagerPosition).getImage());
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("weibo", "qq");
			startActivity(intent);
			break;

		}
	}

}
