/*
 * Shows the current user's friends as a list of people to invite into one album, under a header of
 * invite sources, and filters that list by nickname as the user types. The album id, name and code
 * arrive as intent extras and are passed on to whichever invite screen a header row opens.
 * getData's request answers through handler, which fills friendData and attaches the full adapter.
 * Each edit of the search box cancels any running SearchListTask and starts a new one, whose
 * onPostExecute swaps between the filtered and full adapters and removes or restores the header.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.InviteJoinAlbumAdapter;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;

public class InviteJoinAlbumActivity extends SnsBaseActivity {
	private ListView listView;
	/**
	 * Every friend returned by the server; handler appends to it, and each search filters from it.
	 */
	private List<FriendListResponseData> friendData = new ArrayList<FriendListResponseData>();
	/**
	 * Result of the latest search; each SearchListTask replaces it rather than clearing it.
	 */
	private List<FriendListResponseData> filterList = new ArrayList<FriendListResponseData>();
	private InviteJoinAlbumAdapter adapter;
	private EditText searchBox;
	private ImageView del;
	/**
	 * The most recent search. afterTextChanged cancels it before starting the next, and a
	 * cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older filter does not
	 * reach the list.
	 */
	private SearchListTask curSearchTask = null;
	private String searchString;
	/**
	 * True while the last search word was non-empty; onPostExecute uses it to choose between the
	 * filtered and the full list.
	 */
	boolean inSearchMode = false;
	private Object searchLock = new Object();
	private View headView;
	private int albumsid;
	private String albumName;
	private String albumCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_join_album_activity);
		// Defaults to 0 when the extra is missing. It goes only to the adapters and the contacts
		// screen.
		albumsid = getIntent().getIntExtra("albumsid", 0);
		albumName = getIntent().getStringExtra("albumName");
		albumCode = getIntent().getStringExtra("albumCode");
		setTitle("选择好友");
		initPage();
		getData();
	}

	/**
	 * Wires the title buttons, the header rows and the search box. The header is added here,
	 * before handler sets any adapter.
	 */
	private void initPage() {
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		headView = getLayoutInflater().inflate(
				R.layout.addfriend_listview_headview, null);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.add_sina_web_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_qq_web_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_tel_list_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_wenxin_friend_layout).setOnClickListener(this);
		((TextView) headView.findViewById(R.id.addfriend_list_title_tv)).setText("你邀请过的影享朋友");
		searchBox = (EditText) findViewById(R.id.edit);
		searchBox.addTextChangedListener(searchTextChanged);
		
		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a header added, list positions are offset by one, and getItemAtPosition
				// accounts for that. The header was added without data, so for the header row it
				// returns null and tapping it opens nothing.
				FriendListResponseData friendListResponseData = (FriendListResponseData) parent.getItemAtPosition(position);
                if(friendListResponseData!=null){
                	int userid = friendListResponseData.getUserid();
                	Intent intent = new Intent(InviteJoinAlbumActivity.this, UserInfoActivity.class);
        			intent.putExtra("userid", userid);
        			startActivity(intent);
                }
			}
        	
        });
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.add_sina_web_friend_layout:
			// The Sina token is read again on each tap. An invalid token starts authorisation
			// instead, and OnAuthComplete then opens the same list.
			accessToken = AccessTokenKeeper
					.readAccessToken(InviteJoinAlbumActivity.this);
			if (accessToken.isSessionValid()) {
				i.setClass(InviteJoinAlbumActivity.this,
						SnsUserListActivity.class);
				// 0 is sent for Sina and 1 for the QQ branch, the same values OnAuthComplete uses.
				i.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
				i.putExtra("isJoinAlbum", true);
				i.putExtra("albumCode", albumCode);
				i.putExtra("albumName", albumName);
				startActivity(i);
			} else {
				WeiboAuthor();
			}
			break;
		case R.id.add_qq_web_friend_layout:
			if (isTQQTokenValid()) {
				i.setClass(InviteJoinAlbumActivity.this,
						SnsUserListActivity.class);
				i.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
				i.putExtra("isJoinAlbum", true);
				i.putExtra("albumCode", albumCode);
				i.putExtra("albumName", albumName);
				startActivity(i);
			} else {
				TQQAuth();
			}
			break;
		case R.id.add_tel_list_friend_layout:
			i.setClass(InviteJoinAlbumActivity.this, ContactListActivity.class);
			// Only the contacts screen receives albumsid; the SNS list gets just the album code
			// and name.
			i.putExtra("albumsid", albumsid);
			i.putExtra("isJoinAlbum", true);
			i.putExtra("albumCode", albumCode);
			i.putExtra("albumName", albumName);
			startActivity(i);
			break;
		case R.id.add_wenxin_friend_layout:
			// Sends text to WeChat built from the album name and the inherited sSharePicText; no
			// screen opens.
			String description = "我和好友在影享影集：" + albumName + sSharePicText;
			SendToWeiXinText(false, description);
			break;
		case R.id.del:
			// Clearing the text fires searchTextChanged. That hides this button and, once friends
			// are loaded, restores the full list.
			searchBox.setText("");
			break;
		}
	}

	/**
	 * Asks the server for the friend list; the result comes back as a Message to handler.
	 */
	private void getData() {
		BaseRequest request = new BaseRequest();
		new FriendListHandler(handler).excute(request);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, since the fields it would use have
			// been nulled.
			if (isDestroyed()) {
				return;
			}
			closeLoadingDialog();
			// what 0 is success with a list in obj. -1 and 1 carry error text in obj, which is
			// shown as a toast.
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<FriendListResponseData> responseData = (List<FriendListResponseData>) msg.obj;
				if (responseData != null) {
					// A null list still gets an adapter, so an empty list is shown.
					friendData.addAll(responseData);
				}
				adapter = new InviteJoinAlbumAdapter(InviteJoinAlbumActivity.this,
						friendData,albumsid);
				listView.setAdapter(adapter);
				break;
			case -1:
			case 1:
				toast(InviteJoinAlbumActivity.this, (String) msg.obj);
				break;
			}
		}
	};


	/**
	 * Opens the friend list for the network just authorised, as onClick does when a token is
	 * already valid. QQWEIBO and QQ both map to 1, and other types do nothing.
	 */
	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		intent.putExtra("isJoinAlbum", true);
		intent.putExtra("albumCode", albumCode);
		intent.putExtra("albumName", albumName);
		switch (snsType) {
		case SINAWEIBO:
			intent.setClass(InviteJoinAlbumActivity.this,
					SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
			startActivity(intent);
			break;
		case QQWEIBO:
		case QQ:
			intent.setClass(InviteJoinAlbumActivity.this,
					SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The filter is cancelled before the fields it reads are nulled: a queued one never
		// starts, and a running one shows no result.
		if (curSearchTask != null) curSearchTask.cancel(true);
		listView = null;
		headView = null;
		adapter = null;
		friendData = null;
		filterList = null;
		searchBox = null;
		del = null;
		curSearchTask = null;
		searchLock = null;
		super.onDestroy();
	}
	/**
	 * Filters friendData on a worker thread into a new filterList, so the list an adapter shows is
	 * never changed there. filterList and inSearchMode are written there and read in onPostExecute
	 * on the UI thread.
	 */
	private class SearchListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			filterList = new ArrayList<FriendListResponseData>();
			String searchWord = params[0];

			// The word arrives trimmed and upper-cased, so input of only spaces becomes "" and
			// brings back the full list.
			inSearchMode = (searchWord.length() > 0);

			if (inSearchMode) {
				for (FriendListResponseData item : friendData) {
					// Both sides are upper-cased, so matching ignores letter case. For example,
					// "ab" is searched as "AB" and matches the nickname "Abc", read as "ABC", at
					// index 0.
					if (item.getNickname().toUpperCase()
							.indexOf(searchWord) > -1) {
						filterList.add(item);
					}
				}

				return null;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			synchronized (searchLock) {
				if (inSearchMode) {
					InviteJoinAlbumAdapter madapter = new InviteJoinAlbumAdapter(InviteJoinAlbumActivity.this,
							filterList,albumsid);
					// The invite-source rows are hidden while filtering, so only matching friends
					// are listed.
					listView.removeHeaderView(headView);
					listView.setAdapter(madapter);
				} else {
					// The adapter is cleared first so the header can be re-added before the full
					// adapter is attached again; a header still there (no search before) stays.
					listView.setAdapter(null);
					if (listView.getHeaderViewsCount() == 0) {
						listView.addHeaderView(headView);
					}
					listView.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * Keeps the clear button in step with the text and re-runs the filter after every edit.
	 */
	private TextWatcher searchTextChanged = new TextWatcher() {
		// True while the clear button is hidden. Visibility changes only when the text switches
		// between empty and non-empty, not on every keystroke.
		private boolean isnull = true;

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					del.setVisibility(View.GONE);
					isnull = true;
				}
			} else {
				if (isnull) {
					del.setVisibility(View.VISIBLE);
					isnull = false;
				}
			}
			searchString = searchBox.getText().toString().trim().toUpperCase();

			// A filter that is still running is cancelled so its result cannot overwrite the new
			// one.
			if (curSearchTask != null
					&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					curSearchTask.cancel(true);
				} catch (Exception e) {
					Log.i("mobaiContact", "Fail to cancel running search task");
				}
			}
			// No task runs before the friend list has loaded, or when it is empty, so typing then
			// changes nothing on screen.
			if (friendData != null && friendData.size() > 0) {
				curSearchTask = new SearchListTask();

				curSearchTask.execute(new String[] { searchString });
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

}
