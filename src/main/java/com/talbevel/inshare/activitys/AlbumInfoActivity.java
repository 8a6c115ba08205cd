/*
 * Shows one album, identified by the integer "albumsid" extra. onCreate sends an album-info
 * request and a photo-list request, and every reply comes back as a message to the Handler field,
 * which fills the header (cover, members, message badge, controls that depend on membership) and
 * builds a list adapter from the photos. Clicks on the header, the sort dialog and the share
 * dialog all go through onClick, which either opens another screen or sends another request whose
 * reply returns to the same Handler. Fields such as data, isMember, collection and photosList are
 * set by those replies and read later by clicks, so most actions expect the album-info reply to
 * have arrived. Sharing saves a cropped screenshot as a JPEG and passes its path on.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumInfoPhotosListAdapter;
import com.talbevel.inshare.adapter.AlbumInfoPhotosListOtherAdapter;
import com.talbevel.inshare.beans.ImageJson;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.beans.User;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumInfoHandler;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.ApplyJoinAlbumHandler;
import com.talbevel.inshare.http.httphandler.CollectAlbumHandler;
import com.talbevel.inshare.http.httphandler.ShareAlbumHandler;
import com.talbevel.inshare.http.httphandler.UpdateSameImageHandler;
import com.talbevel.inshare.http.httphandler.WXshareHandler;
import com.talbevel.inshare.http.request.AlbumInfoRequest;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.ApplyJoinAlbumRequest;
import com.talbevel.inshare.http.request.CollectAlbumRequest;
import com.talbevel.inshare.http.request.ShareAlbumRequest;
import com.talbevel.inshare.http.request.UpdateSameImageRequest;
import com.talbevel.inshare.http.request.WXshareRequest;
import com.talbevel.inshare.http.response.AlbumInfoResponseData;
import com.talbevel.inshare.http.response.AlbumPhotosListResponseData;
import com.talbevel.inshare.http.response.WXshareResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helpers such as loadingDialog, closeLoadingDialog, toast, msgDialog, accessToken, sSharePicText
 * and the sharing and auth calls are inherited from SnsBaseActivity, and onClick first passes each
 * click to the superclass.
 */
public class AlbumInfoActivity extends SnsBaseActivity {
	private Context context = this;
	private TextView isShared, albumSettingTv, collectTv;
	private ImageView coverIv,collectIv, albumSetting_iv;
	private LinearLayout sharedLayout;
	private List<Photos> photosList;
	private ListView listView;
	private String albumName, albumCode,albumCodeUp;
	public BitmapUtils bitmapUtils;
	private Dialog dialog, shareDialog;
	private AlbumInfoResponseData data;
	/**
	 * Sort keys for the photo-list request; the sort dialog's four options map to indexes 0 to 3
	 * in this order, and only index 2 is requested with hasUser true.
	 */
	private String[] sorts = { "upload_time", "shoot_time", "userid",
			"collections" };
	/**
	 * Both are set in initData from the album-info reply and handed to the list adapters, so a
	 * photo list built before that reply arrives gets their default false.
	 */
	private boolean isMember,isFriendAlbum;
	/**
	 * Sum of request_count and update_count from the album info; a nonzero value swaps right_tv
	 * for the new_msg_count_tv badge.
	 */
	private int msg_count;
	private int albumsid, userid;
	/**
	 * Assigned in initPage, so it refers to the most recently created instance of this screen.
	 */
	static AlbumInfoActivity instance = null;
	/**
	 * Both are saved by the Weixin share clicks and read only when message 21 arrives, because the
	 * reply alone does not carry the image path or the timeline choice.
	 */
	private String screenShotPath;
	private boolean isTimeline;
	/**
	 * Raw JSON from the album info; when non-empty the same_image_layout banner is shown, and a
	 * click parses it into an ImageJson.
	 */
	private String same_image_json;
	/**
	 * 0 means not collected and any other value means collected; loaded from the album info and
	 * flipped on each message 104.
	 */
	private int collection;
	/**
	 * All replies from the request handlers land here on the main thread, and every message closes
	 * the loading dialog first, including error codes -1 and 1, whose obj is the message text to
	 * show. A message that arrives after the screen is destroyed is dropped.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				String error = (String) msg.obj;
				toast(context, error);
				break;
			// The album-info reply caches the owner id, title and invite codes that later clicks
			// read, then redraws the header; a null payload leaves the previous header as it was.
			case 0:
				data = (AlbumInfoResponseData) msg.obj;
				if (data != null) {
					userid = data.getUserid();
					albumName = data.getTitle();
					albumCode = data.getInvite_code();
					albumCodeUp = data.getInvite_code_up();
					collection =data.getCollection();
					initData();
				}
				break;
			// Payload is photos grouped per uploader, laid out as a heading row per user followed
			// by rows of two.
			case 10:
				List<AlbumPhotosListResponseData> responseData = (List<AlbumPhotosListResponseData>) msg.obj;
				if (responseData != null) {
					initPhotoListOther(responseData);
				}
				break;
			// Payload is a flat photo list, laid out three per row.
			case 11:
				List<Photos> photosListData = (List<Photos>) msg.obj;
				if (photosListData != null) {
					initPhotoList(photosListData);
				}
				break;
			// The returned share_url must pass URLUtil.isValidUrl before it goes to Weixin; the
			// title reads data, so the album-info reply must already be loaded.
			case 21:
				WXshareResponseData wxData = (WXshareResponseData) msg.obj;
				if (wxData != null) {
					String title = "我和好友在影享影集：" + data.getTitle() + sSharePicText;
					String share_url = wxData.getShare_url();
					if (URLUtil.isValidUrl(share_url)) {
						SendToWeiXinWebpage(isTimeline, share_url, title, screenShotPath);
					} else {
						toast(context, "服务器错误，请稍后再试！");
					}
				}
				break;
			case 103:
				toast(context, "申请成功！");
				break;
			// The reply payload is not read: the local flag alone decides the new state, e.g.
			// collection 0 switches the label to "已收藏", shows the pressed icon and becomes 1.
			case 104:
				if(collection == 0){
					collectTv.setText("已收藏");
					collectIv.setImageResource(R.drawable.collections_icon_press);
					toast(context, "收藏成功");
					collection = 1;
				}
				else {
					collectTv.setText("收藏");
					collectIv.setImageResource(R.drawable.collections_icon);
					toast(context, "取消收藏成功");
					collection = 0;
				}
				break;
			// Hides the same-image banner once the server acknowledges the update sent from the
			// banner click.
			case 109:
				findViewById(R.id.same_image_layout).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_info_activity);
		// Defaults to 0 when the extra is missing, and both requests below are still sent with
		// that id.
		albumsid = getIntent().getIntExtra("albumsid", 0);
		// initPage must run before the requests because their replies write to the views and
		// bitmapUtils it sets up.
		initPage();
		getData();
		getPhotosData(sorts[0], false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading tasks are resumed here and paused in onPause, in step with the screen
		// being visible.
		if (bitmapUtils != null) {
			bitmapUtils.resumeTasks();
		}

		// Another screen can raise this flag; both requests are repeated with the default sort key
		// and the flag is cleared so the reload runs once per raise.
		if (AppSetting.isRefreshAlbumInfo(context)) {
			getData();
			getPhotosData(sorts[0], false);
			AppSetting.setRefreshAlbumInfo(context, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bitmapUtils != null) {
			bitmapUtils.pauseTasks();
		}
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// After these references are dropped, the Handler's isDestroyed check keeps late replies
		// from touching the nulled views.
		photosList = null;
		data = null;
		sorts = null;
		albumSettingTv = null;
		collectTv=null;
		collectIv=null;
		albumSetting_iv = null;
		coverIv = null;
		System.gc();
		super.onDestroy();
	}

	private void initPage() {
		instance = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.upload_img_tv).setOnClickListener(this);
		albumSettingTv = (TextView) findViewById(R.id.album_setting_tv);
		collectTv = (TextView) findViewById(R.id.collect_tv);
		collectIv = (ImageView) findViewById(R.id.collect_iv);
		albumSetting_iv = (ImageView) findViewById(R.id.album_setting_iv);
		photosList = new ArrayList<Photos>();
		listView = (ListView) findViewById(R.id.listview);
		listView.addHeaderView(getLayoutInflater().inflate(
				R.layout.album_info_head, null));
		coverIv = (ImageView) findViewById(R.id.album_cover_iv);
		findViewById(R.id.add_member_iv).setOnClickListener(this);
		findViewById(R.id.sort_layout).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.new_msg_count_tv).setOnClickListener(this);
		findViewById(R.id.album_setting).setOnClickListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha, halving
		// bitmap memory for images that use this default.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Config.RGB_565);
	}

	/**
	 * The loading dialog stays up until the reply reaches the Handler, which closes it on every
	 * message.
	 */
	private void getData() {
		loadingDialog();
		AlbumInfoRequest request = new AlbumInfoRequest();
		request.setAlbumsid(albumsid);
		new AlbumInfoHandler(handler).excute(request);
	}

	/**
	 * Only page 0 is ever requested here; hasUser goes to the response handler and is true only
	 * for the uploader sort.
	 */
	private void getPhotosData(String sort, boolean hasUser) {
		loadingDialog();
		AlbumPhotosListRequest request = new AlbumPhotosListRequest();
		request.setAlbumsid(albumsid);
		request.setPage(0);
		request.setSort(sort);
		new AlbumPhotosListHandler(handler,  hasUser).excute(request);
	}

	private void postShareAlbum(String albumsids) {
		loadingDialog();
		ShareAlbumRequest request = new ShareAlbumRequest();
		request.setAlbumsids(albumsids);
		new ShareAlbumHandler(handler).excute(request);
	}
	/**
	 * Sends the same request to collect or uncollect; message 104 decides which way the label
	 * flips from the local collection flag.
	 */
	private void getCollectAlbum(int albumsids) {
		loadingDialog();
		CollectAlbumRequest request = new CollectAlbumRequest();
		request.setAlbumsid(albumsids);
		new CollectAlbumHandler(handler,null).excute(request);
	}

	/**
	 * Redraws the whole header from data, so it must only run after message 0 has stored a
	 * non-null AlbumInfoResponseData.
	 */
	private void initData() {
		BitmapDisplayConfig coverDisplayConfig = new BitmapDisplayConfig();
		coverDisplayConfig.setShowOriginal(false);
		coverDisplayConfig.setBitmapConfig(Config.RGB_565);
		((TextView) findViewById(R.id.create_date_tv)).setText(data.getCreated_time());
		// The location line is shown only when location_status is 1, and its text is set only when
		// the location string is non-empty.
		if(data.getLocation_status() == 1){
			findViewById(R.id.location_tv).setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(data.getLocation())){
				((TextView) findViewById(R.id.location_tv)).setText("来自  "+data.getLocation());
			}
		}else {
			findViewById(R.id.location_tv).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.album_name_tv)).setText(data.getTitle());
		((TextView) findViewById(R.id.photo_count_tv)).setText(data
				.getImage_count() + "");
		String imgUrl = data.getCover();
		if (!StringUtils.isEmpty(imgUrl)) {
			// Every "_thumb" in the cover URL becomes "_origin", e.g. ".../a_thumb.jpg" loads
			// ".../a_origin.jpg", so the header shows the full image.
			imgUrl = imgUrl.replace("_thumb", "_origin");
			bitmapUtils.display(coverIv, imgUrl, coverDisplayConfig);
		}
		List<Users> users = data.getUsers();
		initUsersLayout(users);
		msg_count = data.getRequest_count() + data.getUpdate_count();
		// With a zero count the badge and right_tv are left in whatever state they already had.
		if(msg_count != 0){
			findViewById(R.id.right_tv).setVisibility(View.GONE);
			findViewById(R.id.new_msg_count_tv).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.new_msg_count_tv)).setText(msg_count + "");
		}
		// Members get the settings control highlighted and the collect control greyed; non-members
		// get the reverse and the collect state from the reply.
		if (data.getIn_album() == 1) {
			isMember = true;
			findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
			albumSettingTv.setTextColor(getResources().getColor(R.color.white));
			albumSetting_iv.setImageResource(R.drawable.album_setting_icon);
			collectTv.setTextColor(getResources().getColor(R.color.gray_five ));
			collectIv.setImageResource(R.drawable.collections_icon_gray);

		} else {
			findViewById(R.id.right_layout).setVisibility(View.GONE);
			albumSettingTv.setTextColor(getResources().getColor(R.color.gray_five));
			albumSetting_iv.setImageResource(R.drawable.album_setting_icon_gray);
			collectTv.setTextColor(getResources().getColor(R.color.white));
			// Non-members of a friend album see the apply-to-join icon on add_member_iv; for other
			// albums the button is hidden.
			if(data.getIs_friend_album() == 1){
				isFriendAlbum = true;
				((ImageView) findViewById(R.id.add_member_iv)).setImageResource(R.drawable.apply_join_album_icon);
			}else{
				findViewById(R.id.add_member_iv).setVisibility(View.GONE);
				isFriendAlbum = false;
			}
			if(collection == 0 ){
				collectTv.setText("收藏");
				collectIv.setImageResource(R.drawable.collections_icon);
			}else {
				collectTv.setText("已收藏");
				collectIv.setImageResource(R.drawable.collections_icon_press);
			}
		}
		

		same_image_json = data.getSame_image_json();
		// The banner is only ever shown here; it is hidden again only by message 109.
		if(!StringUtils.isEmpty(same_image_json)){
			findViewById(R.id.same_image_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.same_image_layout).setOnClickListener(this);
		}
	}

	/**
	 * Clears the previous member views before adding one item per user, so repeated album-info
	 * replies do not stack duplicates.
	 */
	private void initUsersLayout(List<Users> users) {
		BitmapDisplayConfig avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setBitmapConfig(Config.RGB_565);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.users_layout);
		listLayout.removeAllViewsInLayout();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Any exception, such as a null users list failing on size(), is swallowed, leaving the
		// strip with the items added so far.
		try {
			for (int i = 0; i < users.size(); i++) {
				View layout = inflater.inflate(R.layout.album_member_item, null);
				ImageView avatarIv = (ImageView) layout.findViewById(R.id.member_cover_iv);
				TextView nameTv = (TextView) layout.findViewById(R.id.user_name_tv);
				// Users with an avatar URL get it loaded round; the rest get a default round image
				// with their nickname shown instead.
				if (!StringUtils.isEmpty(users.get(i).getAvatar())) {
					bitmapUtils.display(avatarIv, users.get(i).getAvatar(),
							avatarDisplayConfig);
				} else {
					nameTv.setVisibility(View.VISIBLE);
					avatarIv.setBackgroundResource(R.drawable.photo_round_default);
					nameTv.setText(users.get(i).getNickname());
				}
				listLayout.addView(layout);
			}
		} catch (Exception e) {
		}
		// Tapping anywhere on the strip opens the members screen with the album id, membership and
		// the owner id from the album info.
		listLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumMembersActivity.class);
				intent.putExtra("albumsid", albumsid);
				intent.putExtra("isMember", isMember);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This intent is shared by several branches below, each of which sets its own target class
		// and extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.right_tv:
		// The list is passed as a Serializable extra; after navigating, an unread count restores
		// right_tv, hides the badge and asks the message screen to refresh.
		case R.id.new_msg_count_tv:
			Intent msgIntent = new Intent(this, AlbumMsgActivity.class);
			msgIntent.putExtra("albumsid", albumsid);
			msgIntent.putExtra("data", (Serializable) photosList);
			msgIntent.putExtra("isMembers", isMember);
			startActivity(msgIntent);
			if(msg_count != 0){
				findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
				findViewById(R.id.new_msg_count_tv).setVisibility(View.GONE);
			AppSetting.setRefreshAlbumMsg(this, true);
			}
			break;
		case R.id.left_tv:
			finish();
			break;
		case R.id.upload_img_tv:
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			intent.putExtra("isUpload", true);
			intent.putExtra("albumsid", albumsid);
			startActivity(intent);
			System.gc();
			break;
		case R.id.sort_layout:
			// The sort dialog is built once and reused, so its option highlight persists between
			// openings; its option views route back into this method.
			if (dialog == null) {
				dialog = new Dialog(this, R.style.AnimBottomStyle);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				dialog.setContentView(R.layout.dialog_sort);
				dialog.findViewById(R.id.upload_time_tv).setOnClickListener(this);
				dialog.findViewById(R.id.shoot_time_tv).setOnClickListener(this);
				dialog.findViewById(R.id.upload_name_tv).setOnClickListener(this);
				dialog.findViewById(R.id.liked_tv).setOnClickListener(this);
				dialog.findViewById(R.id.cancel_tv).setOnClickListener(this);
				dialog.findViewById(R.id.upload_time_tv).setSelected(true);
				dialog.show();
			} else {
				dialog.show();
			}
			break;
		case R.id.album_setting:
			// Only members reach settings, and the full album info is passed along as the "data"
			// extra.
			if (isMember) {
				intent.setClass(this, AlbumSettingActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.share:
			// Built once on first tap and reused; the share targets route back into this method
			// while cancel only dismisses.
			if (shareDialog == null) {
				shareDialog = new Dialog(this, R.style.AnimBottomStyle);
				shareDialog.setCanceledOnTouchOutside(false);
				shareDialog.getWindow().setGravity(Gravity.BOTTOM);
				shareDialog.show();
				shareDialog.setContentView(R.layout.dialog_share);
				shareDialog.findViewById(R.id.sina_web_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.qq_web_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.friend_circle_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.weixin_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.cancel_layout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
			} else {
				shareDialog.show();
			}
			break;
		case R.id.collect:
			// Collecting is only offered to non-members, matching the greyed collect control that
			// initData shows members.
			if(!isMember){
				getCollectAlbum(albumsid);
			}
			break;
		case R.id.add_member_iv:
			// Members open the invite screen with the album name and invite code; others get a
			// confirm dialog whose confirm button is routed to the R.id.confirm case.
			if (isMember) {
				Intent inviteIntent = new Intent(this, InviteJoinAlbumActivity.class);
				inviteIntent.putExtra("albumsid", albumsid);
				inviteIntent.putExtra("albumName", albumName);
				inviteIntent.putExtra("albumCode", albumCode);
				startActivity(inviteIntent);
			} else {
				msgDialog("", "你确定要申请加入该影集？");
				getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
			}
			break;
		// Parses the stored JSON into an ImageJson for the photo picker, then tells the server so
		// that message 109 hides the banner.
		case R.id.same_image_layout:
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			intent.putExtra("isUpload", true);
			intent.putExtra("albumsid", albumsid);
			Gson gson = new Gson();
			ImageJson imageJson =gson.fromJson(same_image_json, ImageJson.class);
			intent.putExtra("imageJson", imageJson);
			startActivity(intent);
			System.gc();
			updateSameImageReq();
			break;
		case R.id.cancel_tv:
			dialog.dismiss();
			break;
		case R.id.confirm:
			// The confirm dialog is closed before the join request; message 103 reports success.
			getMsgDialog().dismiss();
			applyReq();
			break;
		case R.id.sina_web_layout:
			accessToken = AccessTokenKeeper.readAccessToken(this);
			// Without a valid saved token the share is deferred: WeiboAuthor starts authorization
			// and OnAuthComplete finishes the share.
			if (accessToken.isSessionValid()) {
				String path = takeScreenShot();
				intent.putExtra("path", path);
				intent.setClass(this, ShareToWeiboActivity.class);
				intent.putExtra("title", "我和好友在影享影集："
						+ data.getTitle());
				intent.putExtra("weibo", "sina");
				startActivity(intent);
			} else {
				WeiboAuthor();
			}
			shareDialog.dismiss();
			break;
		case R.id.qq_web_layout:
			if (isTQQTokenValid()) {
				String path = takeScreenShot();
				intent.putExtra("path", path);
				intent.setClass(this, ShareToWeiboActivity.class);
				intent.putExtra("title", "我和好友在影享影集："
						+ data.getTitle());
				intent.putExtra("weibo", "qq");
				startActivity(intent);
			} else {
				TQQAuth();
			}
			shareDialog.dismiss();
			break;
		case R.id.friend_circle_layout:
			// Scrolling to the top first makes the screenshot show the album header; isTimeline
			// true marks a timeline share rather than a chat share.
			listView.setSelection(0);
			screenShotPath = takeScreenShot();
			isTimeline = true;
			wxShareReq(screenShotPath);
			shareDialog.dismiss();
			break;
		case R.id.weixin_layout:
			listView.setSelection(0);
			isTimeline = false;
			screenShotPath = takeScreenShot();
			wxShareReq(screenShotPath);
			shareDialog.dismiss();
			break;
		// Each sort option clears all highlights, marks itself, closes the dialog and reloads the
		// photos with the matching key from sorts.
		case R.id.upload_time_tv:
			initSelect();
			dialog.findViewById(R.id.upload_time_tv).setSelected(true);
			dialog.dismiss();
			getPhotosData(sorts[0], false);
			break;
		case R.id.shoot_time_tv:
			initSelect();
			dialog.findViewById(R.id.shoot_time_tv).setSelected(true);
			dialog.dismiss();
			getPhotosData(sorts[1], false);
			break;
		case R.id.upload_name_tv:
			initSelect();
			dialog.findViewById(R.id.upload_name_tv).setSelected(true);
			dialog.dismiss();
			getPhotosData(sorts[2], true);
			break;
		case R.id.liked_tv:
			initSelect();
			dialog.findViewById(R.id.liked_tv).setSelected(true);
			dialog.dismiss();
			getPhotosData(sorts[3], false);
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the window's drawing cache and crops off the status bar plus a 44dp band at the top
	 * and bottom, e.g. at density 2 with a 1920-pixel height and a 50-pixel status bar: marginH
	 * 88, drawH 1920-50-176 = 1694, starting at y 138.
	 */
	private String takeScreenShot() {
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true); // 启用DrawingCache并创建位图
		view.buildDrawingCache();
		Bitmap capture = view.getDrawingCache(); // 这个就是该Activity的bitmap
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top; // 状态栏的高度
		int marginH = (int) (44 * Constants.DENSITY);
		int width = (int) Constants.WIDTH_PIXELS;
		int height = (int) Constants.HEIGHT_PIXELS;
		// The screen height from Constants is clamped to the captured bitmap's height so the crop
		// stays inside it.
		if (height > capture.getHeight()) {
			height = capture.getHeight();
		}
		int drawH = height - statusBarHeight - marginH * 2;
		Bitmap crop = Bitmap.createBitmap(capture, 0, statusBarHeight + marginH, width, drawH);
		view.destroyDrawingCache();
		String path = Constants.MX_FILE_PATH_IMAGECACHE + System.currentTimeMillis() + ".jpg";
		boolean result = FileUtil.getInstance().storeImageToFile(crop, path,
				CompressFormat.JPEG, 80);
		// The crop is recycled once written, and the capture's cache was already destroyed, so
		// neither bitmap is kept.
		if (!crop.isRecycled()) {
			crop.recycle();
		}
		// A failed write returns an empty path instead of the name of a file that was never
		// stored.
		if(!result){
			path = "";
		}
		return path;
	}

	/**
	 * No loading dialog is shown for this request; message 21 uses the saved screenshot path and
	 * isTimeline to finish the share.
	 */
	private void wxShareReq(String path) {
		WXshareRequest request = new WXshareRequest();
		request.setTitle("我和好友在影享影集：" + data.getTitle()+ "."+ sSharePicText);
		// Any exception while wrapping the path in a File is swallowed and the request is sent
		// without an image file.
		try {
			File image_file = new File(path);
			request.setImage_file(image_file);
		} catch (Exception e) {
		}
		new WXshareHandler(handler).excute(request);
	}

	/**
	 * The reply is shown as a toast by message 103, or as error text by codes -1 and 1.
	 */
	private void applyReq() {
		loadingDialog();
		ApplyJoinAlbumRequest request = new ApplyJoinAlbumRequest();
		request.setAlbumsid(albumsid);
		new ApplyJoinAlbumHandler(handler).excute(request);
	}

	/**
	 * Sent without a loading dialog; message 109 hides the same-image banner when it returns.
	 */
	private void updateSameImageReq() {
		UpdateSameImageRequest request = new UpdateSameImageRequest();
		request.setAlbumsid(albumsid);
		new UpdateSameImageHandler(handler).excute(request);
	}

	/**
	 * Requires the sort dialog to exist; it is only called from that dialog's option clicks, which
	 * exist only after it is built.
	 */
	private void initSelect() {
		dialog.findViewById(R.id.upload_time_tv).setSelected(false);
		dialog.findViewById(R.id.shoot_time_tv).setSelected(false);
		dialog.findViewById(R.id.upload_name_tv).setSelected(false);
		dialog.findViewById(R.id.liked_tv).setSelected(false);
	}
	
	/**
	 * Builds a map from row index to that row's photos: for each uploader a heading row holding a
	 * Photos built from the user's avatar, nickname and date, then pairs; e.g. a user with 5
	 * photos takes rows heading, [0,1], [2,3], [4], and the next user starts at the next index.
	 */
	protected void initPhotoListOther(List<AlbumPhotosListResponseData> responseDataList) {
		photosList.clear();
		HashMap<Integer, ArrayList<Photos>> data = new HashMap<Integer, ArrayList<Photos>>();
		int listItemNum = -1;
		for (int i = 0; i < responseDataList.size(); i++) {
			AlbumPhotosListResponseData responsedata = responseDataList.get(i);
			ArrayList<Photos> photosTemp  = (ArrayList<Photos>) responsedata.getPhotos();
			// The flat photosList keeps every photo in reply order, separate from the row map, and
			// is handed to the adapter as well.
			photosList.addAll(photosTemp);
			User user = responsedata.getUser();
			ArrayList<Photos> tempList = new ArrayList<Photos>();
			Photos photoTitle = new Photos();
			photoTitle.setImage(user.getAvatar());
			photoTitle.setNickname(user.getNickname());
			photoTitle.setDate(user.getDate());
			tempList.add(photoTitle);
			listItemNum++;
			data.put(listItemNum, tempList);
			int size = photosTemp.size();
			int div = size / 2;
			for (int j = 0; j < div; j++) {
				ArrayList<Photos> tempList1 = new ArrayList<Photos>();
				tempList1.add(photosTemp.get(j * 2));
				tempList1.add(photosTemp.get(j * 2 + 1));
				listItemNum++;
				data.put(listItemNum, tempList1);
			}
			if (size % 2 == 1) {
				ArrayList<Photos> tempList1 = new ArrayList<Photos>();
				tempList1.add(photosTemp.get(size - 1));
				listItemNum++;
				data.put(listItemNum, tempList1);
			}
		}
		AlbumInfoPhotosListOtherAdapter adapter = new AlbumInfoPhotosListOtherAdapter(this, data);
		adapter.setMember(isMember);
		adapter.setPhotosList(photosList);
		adapter.setisFriendAlbum(isFriendAlbum);
		listView.setAdapter(adapter);
	}

	/**
	 * Splits the photos into rows of three keyed from 0; e.g. 7 photos give [0,1,2], [3,4,5], [6]
	 * and 8 give a final pair [6,7]; an empty list gives an empty map.
	 */
	private void initPhotoList(List<Photos> _photosList) {
		photosList.clear();
		// The old list is emptied and the field then points at the incoming list, which the
		// adapter and later clicks use.
		photosList = _photosList;
		HashMap<Integer, ArrayList<Photos>> data = new HashMap<Integer, ArrayList<Photos>>();
		int listItemNum = -1;
		int size = photosList.size();
		int div = size / 3;
		for (int j = 0; j < div; j++) {
			ArrayList<Photos> tempList = new ArrayList<Photos>();
			tempList.add(photosList.get(j * 3));
			tempList.add(photosList.get(j * 3 + 1));
			tempList.add(photosList.get(j * 3 + 2));
			listItemNum++;
			data.put(listItemNum, tempList);
		}
		switch (size % 3) {
		case 1:
			ArrayList<Photos> lastSingle = new ArrayList<Photos>();
			lastSingle.add(photosList.get(size - 1));
			listItemNum++;
			data.put(listItemNum, lastSingle);
			break;
		case 2:
			ArrayList<Photos> lastPair = new ArrayList<Photos>();
			lastPair.add(photosList.get(size - 2));
			lastPair.add(photosList.get(size - 1));
			listItemNum++;
			data.put(listItemNum, lastPair);
			break;
		default:
			break;
		}
		AlbumInfoPhotosListAdapter adapter = new AlbumInfoPhotosListAdapter(this, data);
		adapter.setMember(isMember);
		adapter.setisFriendAlbum(isFriendAlbum);
		adapter.setPhotosList(photosList);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		switch (snsType) {
		case SINAWEIBO:
			String path = takeScreenShot();
			intent.putExtra("path", path);
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("title", "我和好友在影享影集："
					+ data.getTitle());
			intent.putExtra("weibo", "sina");
			startActivity(intent);
			break;
		// QQ has no statements of its own and falls through to the QQWEIBO share.
		case QQ:
			
		case QQWEIBO:
			String path2 = takeScreenShot();
			intent.putExtra("path", path2);
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("title", "我和好友在影享影集："
					+ data.getTitle());
			intent.putExtra("weibo", "qq");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Writes the content to the clipboard with leading and trailing whitespace trimmed; a null
	 * content fails on trim().
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
}
