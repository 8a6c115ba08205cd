/*
 * Shows another user's profile, loaded by the "userid" extra, in one list that switches between
 * that user's albums (three per row) and the friends you share. Profile, add-friend and
 * delete-friend requests reply through handler, which closes the loading dialog and updates the
 * header; a deletion reloads the profile. The "more" dialog leads to alias editing, deletion and
 * reporting. A changed alias comes back through onActivityResult. onDestroy nulls listView, which
 * makes handler drop late replies.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.UserAlbumListAdapter;
import com.talbevel.inshare.adapter.UsersAdapter;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.DelFriendHandler;
import com.talbevel.inshare.http.httphandler.UserInfoHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.DelFriendRequest;
import com.talbevel.inshare.http.request.PersonalInfoRequest;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.http.response.UserInfoResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 他人资料：头像、昵称、备注、性别、ID，他的影集与共同好友；加好友、删除好友、修改备注、举报
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code for AliasActivity, matched in onActivityResult.
	 */
	private static final int REQ_ALIAS = 1;

	/**
	 * Taken from the intent, 0 when the extra is missing. Every request uses this id, not user's.
	 */
	private int userid;
	/**
	 * Null until the first profile reply arrives; the more dialog and the avatar click check for
	 * it.
	 */
	private Users user;
	private ListView listView;
	private View headView;
	private ImageView avatar;
	private Dialog moreDialog;

	/**
	 * Row index to up to three albums, filled in place by initData and then announced to
	 * albumAdapter.
	 */
	private HashMap<Integer, ArrayList<Album>> albumRows = new HashMap<Integer, ArrayList<Album>>();
	/**
	 * Common friends, refilled in place by initData, like albumRows.
	 */
	private List<Users> friends = new ArrayList<Users>();
	private UserAlbumListAdapter albumAdapter;
	private UsersAdapter usersAdapter;

	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig avatarDisplayConfig;

	/**
	 * 0 用户资料，102 已申请加好友，103 已删除好友，-1/1 错误信息
	 */
	private Handler handler = new Handler() {
		// The loading dialog is closed for every reply. Once onDestroy has nulled listView, any
		// reply that arrives later is ignored.
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			if (listView == null)
				return;
			switch (msg.what) {
			case 0:
				UserInfoResponseData data = (UserInfoResponseData) msg.obj;
				if (data != null)
					initData(data);
				break;
			case 102:
				toast(UserInfoActivity.this, "好友申请已经发送");
				break;
			case 103:
				toast(UserInfoActivity.this, "成功删除好友");
				// Reload so is_friend, the buttons and the friend list reflect the deletion.
				getData();
				break;
			case -1:
			case 1:
				toast(UserInfoActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		setTitle("详细资料");
		userid = getIntent().getIntExtra("userid", 0);
		initPage();
		// Closed by handler when the profile reply comes.
		loadingDialog();
		getData();
	}

	private void initPage() {
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("更多");
		findViewById(R.id.right_tv).setOnClickListener(this);
		// Hidden until initData knows the profile is someone else's.
		findViewById(R.id.right_tv).setVisibility(View.GONE);

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setRound(Constants.ROUND_RADIUS);
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		listView = (ListView) findViewById(R.id.listview);
		headView = LayoutInflater.from(this).inflate(R.layout.user_info_headview, null);
		avatar = (ImageView) headView.findViewById(R.id.avatar_iv);
		avatar.setOnClickListener(this);
		headView.findViewById(R.id.friend_album_count_tv).setOnClickListener(this);
		headView.findViewById(R.id.same_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_friend_btn).setOnClickListener(this);
		headView.findViewById(R.id.friend_btn_layout).setVisibility(View.GONE);
		// The header must be added before setAdapter on older Android versions; switching adapters
		// later keeps it.
		listView.addHeaderView(headView);

		albumAdapter = new UserAlbumListAdapter(this, albumRows);
		usersAdapter = new UsersAdapter(this, friends);
		usersAdapter.setFriendList(true);
		// Albums are shown first; the header's count views switch between the two adapters.
		listView.setAdapter(albumAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 只有好友列表的行打开资料，影集行由适配器处理
				Object item = parent.getItemAtPosition(position);
				// The header row and album rows are not Users, so only friend rows open another
				// profile.
				if (item instanceof Users) {
					Intent intent = new Intent(UserInfoActivity.this, UserInfoActivity.class);
					intent.putExtra("userid", ((Users) item).getUserid());
					startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		PersonalInfoRequest request = new PersonalInfoRequest();
		request.setUserid(userid);
		new UserInfoHandler(handler).excute(request);
	}

	private void initData(UserInfoResponseData data) {
		user = data.getUser_info();
		if (user != null) {
			setTitle(user.getNickname());
			((TextView) headView.findViewById(R.id.nickname_tv)).setText(user.getNickname());
			((TextView) headView.findViewById(R.id.id_tv)).setText("ID: " + user.getUserid());
			showAlias();
			ImageView gender = (ImageView) headView.findViewById(R.id.gender_iv);
			if (user.getGender() == 1) {
				gender.setVisibility(View.VISIBLE);
				gender.setBackgroundResource(R.drawable.gender_men_icon);
			} else if (user.getGender() == 2) {
				gender.setVisibility(View.VISIBLE);
				gender.setBackgroundResource(R.drawable.gender_women_icon);
			} else {
				gender.setVisibility(View.GONE);
			}
			bitmapUtils.display(avatar, user.getAvatar(), avatarDisplayConfig);

			// Without a signed-in user the profile counts as someone else's, so the friend buttons
			// and "more" are shown.
			boolean isSelf = Constants.userinfo != null && Constants.userinfo.getUserid() == user.getUserid();
			View friendBtnLayout = headView.findViewById(R.id.friend_btn_layout);
			friendBtnLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
			findViewById(R.id.right_tv).setVisibility(isSelf ? View.GONE : View.VISIBLE);
			// is_friend 1 shows the friend label instead of the add button.
			if (user.getIs_friend() == 1) {
				headView.findViewById(R.id.is_friend_tv).setVisibility(View.VISIBLE);
				headView.findViewById(R.id.add_friend_btn).setVisibility(View.GONE);
			} else {
				headView.findViewById(R.id.is_friend_tv).setVisibility(View.GONE);
				headView.findViewById(R.id.add_friend_btn).setVisibility(View.VISIBLE);
			}
		}

		// 影集每行三个
		albumRows.clear();
		List<Album> albums = data.getAlbums_list();
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++) {
				// A new row starts at every third album: e.g. 7 albums give rows 0 and 1 with
				// three each and row 2 with one.
				if (i % 3 == 0) {
					albumRows.put(i / 3, new ArrayList<Album>());
				}
				albumRows.get(i / 3).add(albums.get(i));
			}
		}
		friends.clear();
		if (data.getFriends_list() != null) {
			friends.addAll(data.getFriends_list());
		}
		((TextView) headView.findViewById(R.id.friend_album_count_tv)).setText("影集 "
				+ (albums == null ? 0 : albums.size()));
		((TextView) headView.findViewById(R.id.same_friend_count_tv)).setText("共同好友 " + friends.size());
		// Both adapters are notified because either may be on screen.
		albumAdapter.notifyDataSetChanged();
		usersAdapter.notifyDataSetChanged();
	}

	private void showAlias() {
		TextView aliasTv = (TextView) headView.findViewById(R.id.alias_tv);
		// An alias is shown only for a friend who has one.
		if (user.getIs_friend() == 1 && !StringUtils.isEmpty(user.getAlias())) {
			aliasTv.setText("备注：" + user.getAlias());
			aliasTv.setVisibility(View.VISIBLE);
		} else {
			aliasTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			showMoreDialog();
			break;
		case R.id.avatar_iv:
			// The full-size picture's address is the avatar's with every "_thumb" turned into
			// "_origin", e.g. "a_thumb.jpg" to "a_origin.jpg".
			if (user != null && !StringUtils.isEmpty(user.getAvatar())) {
				intent.setClass(this, ZoomActivity.class);
				intent.putExtra("imageUrl", user.getAvatar().replace("_thumb", "_origin"));
				startActivity(intent);
			}
			break;
		case R.id.friend_album_count_tv:
			listView.setAdapter(albumAdapter);
			break;
		case R.id.same_friend_layout:
			listView.setAdapter(usersAdapter);
			break;
		// Success only shows a toast (102); the profile is not reloaded, so the add button stays
		// visible.
		case R.id.add_friend_btn:
			loadingDialog();
			AddFriendRequest addRequest = new AddFriendRequest();
			addRequest.setTo_userid(userid);
			new AddFriendHandler(handler).excute(addRequest);
			break;
		// AliasActivity gets the current alias and answers under "strEdit".
		case R.id.update_alias_tv:
			moreDialog.dismiss();
			intent.setClass(this, AliasActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("alias", user.getAlias());
			startActivityForResult(intent, REQ_ALIAS);
			break;
		// Deletion asks for confirmation first; the reply (103) reloads the profile.
		case R.id.del_friend_tv:
			moreDialog.dismiss();
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确定删除好友" + user.getNickname() + "?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadingDialog();
							DelFriendRequest delRequest = new DelFriendRequest();
							delRequest.setTo_userid(userid);
							new DelFriendHandler(handler).excute(delRequest);
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.report_tv:
			moreDialog.dismiss();
			intent.setClass(this, ReportUserActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 更多：好友可删除、改备注，任何人可举报
	 */
	private void showMoreDialog() {
		if (user == null)
			return;
		// Built once and reused; its three items send their clicks to onClick.
		if (moreDialog == null) {
			moreDialog = new Dialog(this, R.style.AnimBottomStyle);
			moreDialog.setCanceledOnTouchOutside(true);
			moreDialog.getWindow().setGravity(Gravity.BOTTOM);
			moreDialog.setContentView(R.layout.dialog_userinfo);
			moreDialog.findViewById(R.id.del_friend_tv).setOnClickListener(this);
			moreDialog.findViewById(R.id.update_alias_tv).setOnClickListener(this);
			moreDialog.findViewById(R.id.report_tv).setOnClickListener(this);
		}
		// Recomputed on each show because a reload can change is_friend.
		int friendVisibility = user.getIs_friend() == 1 ? View.VISIBLE : View.GONE;
		moreDialog.findViewById(R.id.del_friend_tv).setVisibility(friendVisibility);
		moreDialog.findViewById(R.id.update_alias_tv).setVisibility(friendVisibility);
		moreDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the local alias is updated and redrawn; no reload is made.
		if (requestCode == REQ_ALIAS && resultCode == RESULT_OK && data != null && user != null) {
			user.setAlias(data.getStringExtra("strEdit"));
			showAlias();
		}
	}

	@Override
	protected void onDestroy() {
		// An open dialog is dismissed before the activity goes away.
		if (moreDialog != null) {
			moreDialog.dismiss();
		}
		// handler checks listView, so clearing it here stops late replies from touching the views.
		listView = null;
		headView = null;
		avatar = null;
		bitmapUtils = null;
		super.onDestroy();
	}
}
