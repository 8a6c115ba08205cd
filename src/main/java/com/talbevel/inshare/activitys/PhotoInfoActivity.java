/*
 * Shows one album photo with its details, the users who liked it and its comments, and lets the
 * user like it or post a comment or a reply. onCreate reads the photo ids from the intent and
 * sends three requests: likers, photo info and comment list. Liking and sending a comment send
 * more requests. Every request is given the shared handler, which picks the reply kind by msg.what
 * and updates the views and the shared lists and counters. Once a like or comment has changed
 * something, leaving the screen returns RESULT_OK with the position and new counts so the caller
 * can refresh. Reply state is set by a comment row's reply icon, read when the comment is sent and
 * cleared when the post succeeds.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AddCommentHandler;
import com.talbevel.inshare.http.httphandler.AlbumPhotosInfoHandler;
import com.talbevel.inshare.http.httphandler.CollectionImageHandler;
import com.talbevel.inshare.http.httphandler.CollectionUsersHandler;
import com.talbevel.inshare.http.httphandler.CommentListHandler;
import com.talbevel.inshare.http.request.AddCommentRequest;
import com.talbevel.inshare.http.request.AlbumPhotosInfoRequest;
import com.talbevel.inshare.http.request.CollectionImageReques;
import com.talbevel.inshare.http.request.CollectionUsersRequest;
import com.talbevel.inshare.http.request.CommentListRequest;
import com.talbevel.inshare.http.response.AlbumPhotosInfoResponseData;
import com.talbevel.inshare.http.response.CollectionImageResponseData;
import com.talbevel.inshare.http.response.CollectionUsersResponseData;
import com.talbevel.inshare.http.response.CommentListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoInfoActivity extends BaseActivity {

	private Context context = this;
	/**
	 * imageid and albumsid identify the photo in every request below; a missing extra leaves them
	 * at 0.
	 */
	private int imageid;
	private int albumsid;
	/**
	 * Full-size image URL, set in case 0 and handed to ZoomActivity.
	 */
	private String imageUrl;
	/**
	 * Not used here; only passed back unchanged in the result intent so the caller knows which
	 * pager item to refresh.
	 */
	int pagerPosition;
	private EditText comment;
	private InputMethodManager imm;
	/**
	 * bitmapUtils loads the large image and the liker avatars; bitmapUtils2 loads the round
	 * avatars with a placeholder while loading and on failure.
	 */
	public BitmapUtils bitmapUtils;
	public BitmapUtils bitmapUtils2;
	private ImageView isCollection;
	private Typeface typeFace;
	private ForegroundColorSpan blackSpan;
	/**
	 * Set after a like toggle or a posted comment, and checked on leaving so that a result is
	 * returned only when something changed.
	 */
	private boolean isRefresh;
	/**
	 * Reply target, set by a row's reply icon; getCommentDate sends it and case 107 copies it into
	 * the local comment.
	 */
	private boolean isReplying = false;
	private String reply_nickname;
	private int reply_userid;
	/**
	 * Sent as the page index of the comment list request and not changed anywhere in this class.
	 */
	private int page = 0;// 初始页索引0
	/**
	 * Counts returned to the caller, kept in step with the replies in handleMessage.
	 */
	int collectionNum;
	int commentNum;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	BitmapDisplayConfig bmBitmapDisplayConfig2;
	private LayoutInflater inflater = null;
	/**
	 * Starts empty, so a like reply (103) can add or remove the current user before the liker list
	 * (101) has arrived; 101 replaces the whole list.
	 */
	private List<CollectionUsersResponseData> usersData = new ArrayList<CollectionUsersResponseData>();
	/**
	 * Null until the comment list (108) or a posted comment (107) sets it.
	 */
	private List<CommentListResponseData> commentListData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_info_activity);
		setTitle("详情");
		imageid = getIntent().getIntExtra("imageid", 0);
		albumsid = getIntent().getIntExtra("albumsid", 0);
		pagerPosition = getIntent().getIntExtra("pagerPosition", 0);
		// The three requests run in this order: likers, photo info, comments. initPage sits
		// between them so the image loaders and views exist before any reply is handled.
		getCollectDate();
		initPage();
		getDate();
		getCommentListDate();
	}

	@Override
	protected void onDestroy() {
		// References are dropped here; the handler checks isDestroyed() before touching any of
		// them.
		isCollection = null;
		imm = null;
		comment = null;
		blackSpan = null;
		inflater = null;
		usersData = null;
		commentListData = null;
		super.onDestroy();
	}

	/**
	 * Every network callback lands here. The loading dialog closes for any message, and msg.what
	 * selects the response kind. Replies that come after onDestroy cleared the fields are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				AlbumPhotosInfoResponseData data = (AlbumPhotosInfoResponseData) msg.obj;
				// A null reply means the photo can't be shown: the scroll view and comment bar are
				// hidden and del_this_image_tv is shown in their place.
				if (data == null) {
					findViewById(R.id.photo_info_sv).setVisibility(View.GONE);
					findViewById(R.id.send_comment_layout).setVisibility(View.GONE);
					findViewById(R.id.del_this_image_tv).setVisibility(View.VISIBLE);
					return;
				}
				String imgUrl = data.getAvatar();
				bitmapUtils2.display((ImageView) findViewById(R.id.avatar_iv), imgUrl, bmBitmapDisplayConfig2);
				((TextView) findViewById(R.id.user_name_tv)).setText(data.getNickname());
				((TextView) findViewById(R.id.description_tv)).setText(data.getDescription());
				((TextView) findViewById(R.id.collections_tv)).setText(data.getCollections() + "人喜欢了这张图片");
				// Starting value for the count returned to the caller.
				collectionNum = data.getCollections();
				// With zero likers the layouts are swapped; with more, they stay as the layout
				// file defines them.
				if (data.getCollections() == 0) {
					findViewById(R.id.collection_member_layout).setVisibility(View.GONE);
					findViewById(R.id.not_collection_layout).setVisibility(View.VISIBLE);
				}
				imageUrl = data.getImage();
				if (!StringUtils.isEmpty(imageUrl)) {
					// The large view and ZoomActivity get the full-size image.
					imageUrl = imageUrl.replace("_thumb", "_origin");
					bitmapUtils.display((ImageView) findViewById(R.id.image_iv), imageUrl, bmBitmapDisplayConfig);
					// The click listener is set only when there is an image URL, so ZoomActivity
					// never opens with an empty one.
					findViewById(R.id.image_iv).setOnClickListener(PhotoInfoActivity.this);
				}
				break;
			case 103:
				CollectionImageResponseData imageData = (CollectionImageResponseData) msg.obj;
				// Reply to a like toggle: the server's new total decides which of the two layouts
				// shows.
				if (imageData.getCollections() == 0) {
					findViewById(R.id.not_collection_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.collection_member_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.not_collection_layout).setVisibility(View.GONE);
					findViewById(R.id.collection_member_layout).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.collections_tv)).setText(imageData.getCollections() + "人喜欢了这张图片");
				}
				// getCollect() == 1 means the current user now likes the photo. A local entry with
				// their avatar and id goes to the front, so likers [A, B] become [me, A, B]
				// without a new request.
				if (imageData.getCollect() == 1) {
					isCollection.setBackgroundResource(R.drawable.image_like_red_icon);
					CollectionUsersResponseData me = new CollectionUsersResponseData();
					me.setAvatar(Constants.userinfo.getAvatar());
					me.setUserid(Constants.userinfo.getUserid());
					usersData.add(0, me);
					initUsersLayout(usersData);
				} else {
					isCollection.setBackgroundResource(R.drawable.image_like_gray_icon);
					// Otherwise the current user's entry is dropped, and the row is rebuilt after
					// each removal.
					for (int i = 0; i < usersData.size(); i++) {
						if (usersData.get(i).getUserid() == Constants.userinfo.getUserid()) {
							usersData.remove(i);
							initUsersLayout(usersData);
						}
					}
				}
				collectionNum = imageData.getCollections();
				isRefresh = true;
				break;
			case 101:
				usersData = (List<CollectionUsersResponseData>) msg.obj;
				initUsersLayout(usersData);
				break;
			case 107:
				CommentListResponseData newComment = new CommentListResponseData();
				// Without a logged-in user the local comment keeps no name, avatar or id.
				if (Constants.userinfo != null) {
					newComment.setNickname(Constants.userinfo.getNickname());
					newComment.setAvatar(Constants.userinfo.getAvatar());
					newComment.setUserid(Constants.userinfo.getUserid());
				}
				// Shown as the time until the list is fetched again from the server.
				newComment.setCreated_time("刚刚");
				// The reply target is kept so that addLayout draws the reply prefix for this row.
				if (isReplying) {
					newComment.setContent(comment.getText().toString());
					newComment.setReply_userid(reply_userid);
					newComment.setReply_nickname(reply_nickname);
				} else {
					newComment.setReply_userid(0);
					newComment.setContent(comment.getText().toString());
				}
				if (findViewById(R.id.not_comments_layout).isShown()) {
					findViewById(R.id.not_comments_layout).setVisibility(View.GONE);
				}
				if (!findViewById(R.id.iamge_comments_layout).isShown()) {
					findViewById(R.id.iamge_comments_layout).setVisibility(View.VISIBLE);
				}
				// The new comment is built locally from the text still in the box, so the box is
				// cleared only after this line. Every comment row is then rebuilt. The list is still
				// null while the comment list has not come in.
				if (commentListData == null) {
					commentListData = new ArrayList<CommentListResponseData>();
				}
				commentListData.add(0, newComment);
				addLayout(commentListData);
				// Reply state is reset so the next comment is a plain one unless a reply icon is
				// tapped again.
				isReplying = false;
				toast(PhotoInfoActivity.this, "评论成功！");
				comment.setHint("");
				comment.setText("");
				// Flags the album info for refresh through AppSetting.
				AppSetting.setRefreshAlbumInfo(context, true);
				commentNum++;
				isRefresh = true;
				break;
			case 108:
				// A null list means no comments. It is swapped for an empty list so a later post
				// can add to it, and commentNum keeps its current value.
				commentListData = (List<CommentListResponseData>) msg.obj;
				if (commentListData != null) {
					commentNum = commentListData.size();
					findViewById(R.id.not_comments_layout).setVisibility(View.GONE);
					findViewById(R.id.iamge_comments_layout).setVisibility(View.VISIBLE);
					addLayout(commentListData);
				} else {
					commentListData = new ArrayList<CommentListResponseData>();
					findViewById(R.id.not_comments_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.iamge_comments_layout).setVisibility(View.GONE);
				}
				break;
			// Both codes carry a message string in msg.obj, which is shown as a toast.
			case -1:
			case 1:
				toast(PhotoInfoActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	private void initPage() {
		// Colors the reply prefix in addLayout.
		blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.send_tv).setOnClickListener(this);
		isCollection = (ImageView) findViewById(R.id.is_collection_iv);
		isCollection.setOnClickListener(this);
		comment = (EditText) findViewById(R.id.comment_info_et);
		// If the emoji font fails to load, typeFace stays null and the box keeps its default font.
		try {
			typeFace = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/AndroidEmoji.ttf");
			comment.setTypeface(typeFace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		findViewById(R.id.title_line_iv).setVisibility(View.GONE);
		findViewById(R.id.right_tv).setVisibility(View.GONE);

		// The large image loader has no placeholder and decodes as RGB_565 to use less memory.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		// The avatar loader shows photo_default while loading and on failure, and rounds with
		// Constants.ROUND_RADIUS.
		bitmapUtils2 = new BitmapUtils(context);
		bitmapUtils2.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils2.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils2.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig2 = new BitmapDisplayConfig();
		bmBitmapDisplayConfig2.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig2.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig2.setShowOriginal(false);
		bmBitmapDisplayConfig2.setRoundStyle(true);
		bmBitmapDisplayConfig2.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig2.setBitmapConfig(Bitmap.Config.RGB_565);

		// A tap on the page background hides the keyboard (see the photo_info_layout case in
		// onClick).
		findViewById(R.id.photo_info_layout).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// With nothing changed no result is set, so the caller gets the default
			// RESULT_CANCELED.
			if (isRefresh) {
				Intent intentRefresh = new Intent();
				intentRefresh.putExtra("pagerPosition", pagerPosition);
				intentRefresh.putExtra("commentNum", commentNum);
				intentRefresh.putExtra("collectionNum", collectionNum);
				setResult(RESULT_OK, intentRefresh);
			}
			finish();
			return true;
		}
		// Keys other than back are not consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Same exit as the back key in onKeyDown.
		case R.id.left_tv:
			if (isRefresh) {
				Intent intentRefresh = new Intent();
				intentRefresh.putExtra("pagerPosition", pagerPosition);
				intentRefresh.putExtra("commentNum", commentNum);
				intentRefresh.putExtra("collectionNum", collectionNum);
				setResult(RESULT_OK, intentRefresh);
			}
			finish();
			break;
		case R.id.photo_info_layout:
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.image_iv:
			Intent intent = new Intent(this, ZoomActivity.class);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
			break;
		case R.id.is_collection_iv:
			// Only sends the toggle; the icon, layouts and counts change when reply 103 arrives.
			getCollectionsDate();
			break;
		case R.id.send_tv:
			// Empty text is refused with a toast and no request is sent.
			if (!StringUtils.isEmpty(comment.getText().toString())) {
				getCommentDate();
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				toast(PhotoInfoActivity.this, "评论内容不能为空！");
			}
			break;

		}
	}

	// Shifts the gallery by a negative left margin so its items start at the left edge
	private void alignGalleryToLeft(View anchor, Gallery gallery) {
		// Example: width 720, item 100, spacing 10 gives 620 - 100 - 20 = 500, so the left margin
		// becomes -500. With width 180, 80 <= 100 picks the second formula: 40 - 50 - 10 = -20, so
		// the margin becomes +20.
		int width = anchor.getWidth();
		int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		int spacing = context.getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
		int choiceOffset = (width - itemWidth) - itemWidth - spacing * 2;
		if ((width - itemWidth) <= itemWidth) {
			choiceOffset = (width - itemWidth) / 2 - itemWidth / 2 - spacing;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-choiceOffset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

	}

	private void initUsersLayout(final List<CollectionUsersResponseData> users) {
		// A local round-avatar config that hides the field of the same name.
		BitmapDisplayConfig bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.collection_member);
		// Rows are rebuilt from scratch on each call, so the list passed in is the whole truth.
		listLayout.removeAllViewsInLayout();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = null;
		try {
			for (int i = 0; i < users.size(); i++) {
				final int j = i;
				layout = inflater.inflate(R.layout.collection_member_item, null);
				ImageView avatarIv = (ImageView) layout.findViewById(R.id.collection_member_cover_iv);
				// When the current user is among the likers the icon turns red; this is how reply
				// 101 shows the starting like state.
				if (users.get(i).getUserid() == Constants.userinfo.getUserid()) {
					isCollection.setBackgroundResource(R.drawable.image_like_red_icon);
				}
				// A liker without an avatar still gets a row, but the row has no click listener.
				if (!StringUtils.isEmpty(users.get(i).getAvatar())) {
					bitmapUtils.display(avatarIv, users.get(i).getAvatar(), bmBitmapDisplayConfig);
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (users != null) {
								int userid = users.get(j).getUserid();
								Intent intent = new Intent(PhotoInfoActivity.this, UserInfoActivity.class);
								intent.putExtra("userid", userid);
								startActivity(intent);
							}
						}
					});
				}
				listLayout.addView(layout);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each request below carries albumsid and imageid, and its reply comes back through the shared
	 * handler.
	 */
	private void getCollectionsDate() {
		CollectionImageReques request = new CollectionImageReques();
		request.setAlbumsid(albumsid);
		request.setImageid(imageid);
		new CollectionImageHandler(handler).excute(request);
	}

	private void getDate() {
		AlbumPhotosInfoRequest request = new AlbumPhotosInfoRequest();
		request.setAlbumsid(albumsid);
		request.setImageid(imageid);
		new AlbumPhotosInfoHandler(handler).excute(request);
	}

	private void getCollectDate() {
		CollectionUsersRequest request = new CollectionUsersRequest();
		request.setAlbumsid(albumsid);
		request.setImageid(imageid);
		new CollectionUsersHandler(handler).excute(request);
	}
	private void getCommentListDate() {
		CommentListRequest request = new CommentListRequest();
		request.setAlbumsid(albumsid);
		request.setImageid(imageid);
		request.setPage(page);
		new CommentListHandler(handler).excute(request);
	}
	private void getCommentDate() {
		AddCommentRequest request = new AddCommentRequest();
		request.setAlbumsid(albumsid);
		// The text is read here when sending; case 107 reads the box again when the reply comes,
		// so the box must not be cleared in between.
		request.setContent(comment.getText().toString());
		request.setImageid(imageid);
		if (isReplying) {
			request.setReply_nickname(reply_nickname);
			request.setReply_userid(reply_userid);
		}
		new AddCommentHandler(handler).excute(request);
	}

	public void addLayout(List<CommentListResponseData> dataList) {
		// Rebuilds every comment row; it is called after the list loads and after each new local
		// comment.
		inflater = LayoutInflater.from(this);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.iamge_comments_layout);
		listLayout.removeAllViewsInLayout();
		for (int i = 0; i < dataList.size(); i++) {
			final CommentListResponseData data = dataList.get(i);
			View v = inflater.inflate(R.layout.comment_item, null);
			ImageView avatar = (ImageView) v.findViewById(R.id.avatar_iv);
			String imgUrl = data.getAvatar();
			bitmapUtils2.display(avatar, imgUrl, bmBitmapDisplayConfig2);
			((TextView) v.findViewById(R.id.nickname_tv)).setText(data.getNickname());
			((TextView) v.findViewById(R.id.date_tv)).setText(data.getCreated_time());
			// The reply icon is hidden on the current user's own comments.
			if (data.getUserid() == Constants.userinfo.getUserid()) {
				v.findViewById(R.id.reply_comment_iv).setVisibility(View.GONE);
			}
			TextView comment_tv = (TextView) v.findViewById(R.id.comment_tv);
			comment_tv.setTypeface(typeFace);
			// reply_userid 0 marks a plain comment; anything else is shown as a reply.
			if (data.getReply_userid() == 0) {
				comment_tv.setText(data.getContent());
			} else {
				try {
					// Example: nickname Tom and content hi give "回复Tom:hi". The colon is at index
					// 5, so the span covers indexes 0 to 6, that is "回复Tom:".
					String s = "回复" + data.getReply_nickname() + ":" + data.getContent();
					int end = s.indexOf(":");
					SpannableStringBuilder sp = new SpannableStringBuilder(s);
					sp.setSpan(blackSpan, 0, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					comment_tv.setText(sp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.findViewById(R.id.reply_comment_iv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only stores the reply target and focuses the box; nothing is sent until
					// send_tv is tapped.
					isReplying = true;
					reply_nickname = data.getNickname();
					reply_userid = data.getUserid();
					toast(PhotoInfoActivity.this, "回复" + reply_nickname + "的评论！");
					comment.setHint("回复" + reply_nickname + ":");
					comment.setFocusable(true);
					comment.setFocusableInTouchMode(true);
					comment.requestFocus();
					comment.requestFocusFromTouch();
					// Toggles the soft keyboard 500 ms later, on the Timer's own thread.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 500);
				}
			});
			// The divider is hidden on the last row. The check uses commentListData, which is the
			// list every call in this class passes. Example: with 3 comments, the row at index 2
			// has no line.
			if (commentListData.size() > 0 && commentListData.indexOf(data) == commentListData.size() - 1) {
				v.findViewById(R.id.line_iv).setVisibility(View.GONE);
			}
			listLayout.addView(v);
		}
	}
}
