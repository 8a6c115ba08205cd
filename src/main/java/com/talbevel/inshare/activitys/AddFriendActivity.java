/*
 * Friend-finding screen that shows suggested users under a header of four invitation rows (two
 * social networks, the phone contact list and a messaging share) and offers two kinds of search.
 * Typing filters the already loaded suggestions by nickname on a background task, while the search
 * button or keyboard action sends the keyword to the server. Three requests start in onCreate, and
 * every reply lands in one Handler that switches on the reply code; the friend list it stores is
 * passed to the adapter that shows server search results. Tapping a row opens that user's profile
 * screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.MayKnowListAdapter;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.httphandler.MayKnowListHandler;
import com.talbevel.inshare.http.httphandler.SearchUserHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.SearchUserRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.MayKnowListResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends SnsBaseActivity{
	private ListView listView;
	private View headView;
	private MayKnowListAdapter adapter;
	private TextView searchTv;
	/**
	 * Full suggestion list, filled only by reply 111; the local filter searches it, and clearing
	 * the box shows it again.
	 */
	private List<MayKnowListResponseData> mayKnowData = new ArrayList<MayKnowListResponseData>();
	/**
	 * Holds the most recent local filter result, replaced each time a filter completes in search
	 * mode.
	 */
	private List<MayKnowListResponseData> filterList = new ArrayList<MayKnowListResponseData>();
	/**
	 * Replaced by reply 0 and handed to the adapter of server search results; it stays empty until
	 * that reply arrives.
	 */
	private List<FriendListResponseData> friendList = new ArrayList<FriendListResponseData>();
	private EditText searchBox;
	private ImageView del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_activity);
		setTitle("添加好友");
		initPage();
		// The friend list is requested before the suggestions, but replies can arrive in any
		// order; a server search shown before reply 0 gets the still empty list.
		getFriendListData();
		getData();
	}

	private void initPage() {
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.GONE);
		searchTv = (TextView) findViewById(R.id.search_tv);
		searchTv.setVisibility(View.VISIBLE);
		searchTv.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview);
		// The header is inflated once and kept, so the filter can remove it in search mode and add
		// the same view back afterwards.
		headView = getLayoutInflater().inflate(R.layout.addfriend_listview_headview, null);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.add_sina_web_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_qq_web_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_tel_list_friend_layout).setOnClickListener(this);
		headView.findViewById(R.id.add_wenxin_friend_layout).setOnClickListener(this);
		searchBox = ((EditText) findViewById(R.id.edit));
		searchBox.addTextChangedListener(searchTextChanged);
		searchBox.setHint("输入用户ID或昵称查找");
		del = (ImageView)findViewById(R.id.del);
		del.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position counts the header row; for the header, getItemAtPosition returns the
				// null data that addHeaderView stores, which the null check skips.
				MayKnowListResponseData data = (MayKnowListResponseData)parent.getItemAtPosition(position);
				if (data != null) {
					int userid = data.getUserid();
					Intent intent = new Intent(AddFriendActivity.this, UserInfoActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
				
			}
		});
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same rule as the search button: a non-empty keyword hides the keyboard and
				// starts a server search, otherwise a toast appears; the action is always reported
				// as handled.
				if (!StringUtils.isEmpty(searchBox.getText().toString())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					getUserData(searchBox.getText().toString());
				} else {
					toast(AddFriendActivity.this, "关键字不能为空");
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		super.onClick(v);
		switch(v.getId()){
			case R.id.left_tv:
				finish();
				break;
			case R.id.add_sina_web_friend_layout:
				// accessToken is a base-class field; a valid session opens the user list with
				// extra 0 at once, otherwise authorisation starts and OnAuthComplete opens the
				// same screen after it succeeds.
				accessToken = AccessTokenKeeper.readAccessToken(this);
				if(accessToken.isSessionValid()){
					intent.setClass(this, SnsUserListActivity.class);
					intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
					startActivity(intent);
				}else{
					WeiboAuthor();
				}
				
				break;
			case R.id.add_qq_web_friend_layout:
				if(isTQQTokenValid()){
					intent.setClass(this, SnsUserListActivity.class);
					intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
					startActivity(intent);
				}else{
					TQQAuth();
				}
				
				break;
			case R.id.add_tel_list_friend_layout:
				intent.setClass(this, ContactListActivity.class);
				startActivity(intent);
				break;
			case R.id.add_wenxin_friend_layout:
				SendToWeiXinText(false, sInviteText);
				break;
			case R.id.del:
				// Clearing the box also fires afterTextChanged; with suggestions loaded, that
				// starts an empty-keyword filter whose result shows the field adapter again with
				// the header added back.
				searchBox.setText("");
				adapter = new MayKnowListAdapter(AddFriendActivity.this,mayKnowData);
				listView.setAdapter(adapter);
				break;
			case R.id.search_tv:
				if (!StringUtils.isEmpty(searchBox.getText().toString())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					getUserData(searchBox.getText().toString());
				} else {
					toast(this, "关键字不能为空");
				}
				break;
		}
	}
	

	/**
	 * Every reply closes the loading dialog first; one that arrives after the screen is destroyed
	 * is dropped. Codes: 111 appends suggestions, 0 stores the friend list, 102 shows search
	 * results, and 1 or -1 toasts the message string.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (isDestroyed()) return;
			closeLoadingDialog();
			switch (msg.what) {
				case 111:
					// Suggestions are appended to mayKnowData rather than replacing it, and the
					// new adapter is kept in the field so the filter and the clear button can
					// restore it.
					List<MayKnowListResponseData> responseData = (List<MayKnowListResponseData>) msg.obj;
					if (responseData != null) {
						mayKnowData.addAll(responseData);
					} else {
						responseData = new ArrayList<MayKnowListResponseData>();
					}
					adapter = new MayKnowListAdapter(AddFriendActivity.this,mayKnowData);
					listView.setAdapter(adapter);
					break;
				case 0:

						friendList = (List<FriendListResponseData>)msg.obj;

					break;
				case 102:
					// 搜索用户
					List<MayKnowListResponseData> searchUserData = (List<MayKnowListResponseData>)msg.obj;

					if (searchUserData != null) {
						// A local adapter: the field keeps the full suggestion list, which an emptied
						// box restores.
						MayKnowListAdapter adapter = new MayKnowListAdapter(AddFriendActivity.this,searchUserData);
						if (friendList != null) {
							adapter.setFriendList(friendList);
						}
						
						listView.setAdapter(adapter);
					}
					break;
					
				case 1:
				case -1:
					toast(AddFriendActivity.this, (String)msg.obj);
					break;
			}
		}
	};
	/**
	 * All three requests report to the same handler, so the reply code alone tells their results
	 * apart.
	 */
	private void getData(){
		BaseRequest request = new BaseRequest();
		new MayKnowListHandler(handler).excute(request);
	}
	private void getUserData(String keyword) {
		SearchUserRequest request = new SearchUserRequest();
		request.setKeyword(keyword);
		new SearchUserHandler(handler).excute(request);
		
		
	}
	private void getFriendListData() {
	    BaseRequest request = new BaseRequest();
	    new FriendListHandler(handler).excute(request);
	}

	private TextWatcher searchTextChanged = new TextWatcher() {
		
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// isnull mirrors the clear icon, so visibility changes only when the box goes from
			// empty to non-empty or back; typing "ab" shows the icon once, at "a".
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					del.setVisibility(View.GONE);
					isnull = !isnull;
				}
			} else if(isnull){
					del.setVisibility(View.VISIBLE);
					isnull = !isnull;
			}

			// Trimmed and upper-cased once here, and the task upper-cases each nickname, so
			// matching ignores case: "tom" becomes "TOM" and matches "Tommy" as "TOMMY".
			searchString = searchBox.getText().toString().trim().toUpperCase();
			// A filter still pending or running is cancelled so that only the latest keyword's
			// result is shown; a cancelled AsyncTask skips onPostExecute.
			if (curSearchTask != null
					&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					curSearchTask.cancel(true);
				} catch (Exception e) {
					Log.i("mobaiContact", "Fail to cancel running search task");
				}

			}
			// No filter runs until suggestions have arrived, so typing before reply 111 changes
			// only the clear icon.
			if (mayKnowData != null && mayKnowData.size() > 0) {
				curSearchTask = new SearchListTask();
				curSearchTask.execute(searchString);
			}
		}
	};
	private String searchString;
	private class SearchListTask extends AsyncTask<String, Void, List<MayKnowListResponseData>> {
		@Override
		protected List<MayKnowListResponseData> doInBackground(String... params) {
			String keyword;
			// This runs on a background thread and fills a new list, which onPostExecute hands to
			// the list view on the UI thread; a list that an on-screen adapter shows is not touched.
			List<MayKnowListResponseData> found = new ArrayList<MayKnowListResponseData>();
			
				keyword = params[0];
				// An empty keyword leaves the new list empty and returns the list to normal mode.
				inSearchMode = (keyword.length() > 0);
			
			// Matching is a substring test on the upper-cased nickname, so each item's getNickname
			// must not return null.
			if (inSearchMode) {
				for (MayKnowListResponseData item : mayKnowData) {
					if ((item.getNickname()).toUpperCase().indexOf(keyword) > -1) {
						found.add(item);
					}
				}
			}
			return found;
		}
		
		@Override
		protected void onPostExecute(List<MayKnowListResponseData> result) {
			
			// Search mode drops the header so only matches show; normal mode removes the adapter
			// first because on older platform versions a header can be added only while the list
			// has no adapter, then sets the field adapter again.
			synchronized (searchLock) {
				if (inSearchMode) {
					filterList = result;
					MayKnowListAdapter adapter = new MayKnowListAdapter(AddFriendActivity.this,filterList);
					listView.removeHeaderView(headView);
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(null);
					listView.addHeaderView(headView);
					listView.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * Written by each filter task in doInBackground and read in its onPostExecute; a later task
	 * overwrites it.
	 */
	boolean inSearchMode = false;
	private SearchListTask curSearchTask = null;
	private Object searchLock = new Object();

	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		switch(snsType){
		case SINAWEIBO:
			intent.setClass(this, SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
			startActivity(intent);
			break;
		case QQWEIBO:
		case QQ:
			intent.setClass(this, SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onDestroy() {

		// Fields are nulled on destroy, and replies that arrive afterwards are dropped. The filter
		// is cancelled first: a queued one never starts, and a running one shows no result.
		if (curSearchTask != null) curSearchTask.cancel(true);
		listView = null;
		headView = null;
		adapter = null;
		mayKnowData = null;
		filterList = null;
		friendList = null;
		searchBox  = null;
		del = null;
		curSearchTask = null;
		searchLock = null;
		super.onDestroy();
	}
}
