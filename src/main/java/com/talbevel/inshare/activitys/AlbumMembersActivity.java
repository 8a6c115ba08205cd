/*
 * Shows the members of one album and lets the user open a member's profile, invite people or
 * remove a member. onCreate reads the album id, user id and membership flag from the Intent, binds
 * an adapter to albumUserList, then fires the member-list and friend-list requests. All replies
 * come back to the shared handler, keyed by msg.what. A long press stores the row position in
 * index, and a successful delete reply removes that row and marks the album info for refresh.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumMembersAdapter;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.DelAlbumUserHandler;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.httphandler.UserAlbumListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.DelAlbumUserRequest;
import com.talbevel.inshare.http.request.UserAlbumListRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.UserAlbumListResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册成员列表界面
 * 
 */
public class AlbumMembersActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Decides whether the "添加" invite button is shown and clickable, and is also handed to the
	 * adapter.
	 */
	private boolean isMember;
	private int userid;
	private int albumsid;
	/**
	 * Position of the last long-pressed row; the delete reply removes this position, so it must
	 * still point at the member being deleted when the reply arrives.
	 */
	private int index;
	/**
	 * Copied from the userid extra; a long press offers deletion only when the logged-in user's id
	 * equals this value.
	 */
	private int ownerUserid;
	AlbumMembersAdapter adapter;
	/**
	 * Shared with the adapter, so the handler edits this same list and then calls
	 * notifyDataSetChanged.
	 */
	List<UserAlbumListResponseData> albumUserList;
	/**
	 * Every request in this screen reports here; the loading dialog is closed first, whatever the
	 * result code. A reply that arrives after the screen is destroyed is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(AlbumMembersActivity.this, (String) msg.obj);
				break;
			case 0:// 请求好友列表信息
				// The friend list goes to the adapter on its own and is not merged into
				// albumUserList.
				List<FriendListResponseData> friends = (List<FriendListResponseData>) msg.obj;
				if (friends != null) {
					adapter.setFriendList(friends);
					adapter.notifyDataSetChanged();
				}
				break;
			case 101:// 请求相册人员列表信息
				List<UserAlbumListResponseData> data = (List<UserAlbumListResponseData>) msg.obj;
				if (data != null) {
					// Appends rather than replaces, so rows already in the list stay.
					albumUserList.addAll(data);
					adapter.notifyDataSetChanged();
				}
				break;
			case 103:// 删除相册成员
				toast(AlbumMembersActivity.this, "删除成功");
				// The int overload of remove, so this removes by position, not by object.
				albumUserList.remove(index);
				adapter.notifyDataSetChanged();
				// 设置相册是否刷新
				AppSetting.setRefreshAlbumInfo(AlbumMembersActivity.this, true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_members_activity);
		setTitle("成员列表");
		isMember = getIntent().getBooleanExtra("isMember", false);
		albumsid = getIntent().getIntExtra("albumsid", 0);// 相册id
		userid = getIntent().getIntExtra("userid", 0);// 用户id
		ownerUserid = userid;
		initPage();
		// Created before the adapter so the adapter and the handler share one list instance.
		albumUserList = new ArrayList<>();
		adapter = new AlbumMembersAdapter(this, albumUserList, userid, albumsid,
				isMember);
		listView.setAdapter(adapter);
		// Both requests run independently and either reply may arrive first; each one refreshes
		// the adapter by itself.
		getAlbumListData();
		getFriendListData();
	}

	private void initPage() {
		// Non-members get no listener and the button is hidden.
		if (isMember) {
			findViewById(R.id.right_tv).setOnClickListener(this);
		} else {
			findViewById(R.id.right_tv).setVisibility(View.GONE);
		}
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("添加");
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserAlbumListResponseData data = (UserAlbumListResponseData) parent
						.getItemAtPosition(position);
				if (data != null) {
					int userid = data.getUserid();
					Intent intent = new Intent(AlbumMembersActivity.this,
							UserInfoActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserAlbumListResponseData item = (UserAlbumListResponseData) parent
						.getItemAtPosition(position);
				if (item != null) {
					int myid = Constants.userinfo.getUserid();
					// Example: with myid 5 and ownerUserid 5, a long press on user 8 opens the
					// dialog, while a long press on user 5 (the owner) does nothing.
					if (myid == ownerUserid && myid != item.getUserid()) {
						new AlertDialog.Builder(AlbumMembersActivity.this)
								.setTitle("提示")
								.setMessage(
										"是否确定删除成员" + item.getNickname() + "?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												delUserData(item.getUserid());
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null).show();
					}
					// Recorded on every long press of a non-null row, even when no dialog is
					// shown.
					index = position;
				}
				// Returning true consumes the long press so the item click does not also open the
				// profile.
				return true;
			}
		});
	}

	/**
	 * 获取好友列表数据
	 */
	private void getFriendListData() {
		BaseRequest req = new BaseRequest();
		new FriendListHandler(handler).excute(req);
	}

	/**
	 * 删除相册成员
	 * 
	 * @param userid
	 */
	private void delUserData(int userid) {
		DelAlbumUserRequest req = new DelAlbumUserRequest();
		req.setAlbumsid(albumsid);
		req.setUserid(userid);
		new DelAlbumUserHandler(handler).excute(req);
	}

	/**
	 * 获取相册成员列表
	 */
	private void getAlbumListData() {
		UserAlbumListRequest req = new UserAlbumListRequest();
		req.setAlbumsid(albumsid);
		new UserAlbumListHandler(handler).excute(req);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.left_tv:// 左边按钮
			finish();
			break;
		case R.id.right_tv:// 右边按钮
			Intent intent = new Intent(this, InviteJoinAlbumActivity.class);
			intent.putExtra("albumsid", albumsid);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// The handler checks isDestroyed first, so replies arriving after this never touch these
		// nulled fields.
		listView = null;
		adapter = null;
		albumUserList = null;
		super.onDestroy();
	}
}
