/*
 * Shows a paged, pull-to-refresh list of friends' albums and keeps a stored red point flag in step
 * with whether any loaded album has updates. Page requests go through a FriendsAlbumListHandler,
 * which posts results back to the activity's Handler. The Handler clears the list on a reload,
 * appends each non-empty page, advances the page counter and turns off pull-up once an empty page
 * arrives. Reloads start from onResume, from a pull-down gesture, or from socket packets of type
 * 1012. Those packets reload at once while isActive is true and otherwise leave a stored flag for
 * the next onResume.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.FriendsAlbumListAdapter;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.FriendsAlbumListHandler;
import com.talbevel.inshare.http.request.FriendsAlbumListRequest;
import com.talbevel.inshare.http.response.FriendsAlbumListResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.util.ArrayList;
import java.util.List;

public class FriendsAlbumListActivity extends BaseActivity implements
		IPacketListener {

	private Context context;

	private FriendsAlbumListAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private List<FriendsAlbumListResponseData> albumList;

	/**
	 * finish is set by an empty page and stops further pull-up requests; isDown marks the next
	 * page as a reload, so message 101 clears the list before adding to it.
	 */
	private boolean finish, isDown;
	/**
	 * Next page number to request; it starts at 0 and rises by one per non-empty page, so after
	 * two pages arrive it is 2.
	 */
	private int page = 0;
	/**
	 * Static so packetArrived can read it. It is true from onStart or onResume until onPause or
	 * onStop.
	 */
	static boolean isActive = false;

	private boolean hasNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_albumlist_activity);
		boldText(R.id.title_tv);

		ProtocalHandler.getInstance().installProcessor(this);
		initPage();
		loadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.resume();
		isActive = true;

		// A page below 2 means at most one page was loaded, so a reload is always done. With more
		// pages, it reloads only if the stored flag was set by packet 1012 while inactive, or by
		// opening an album with updates. The flag is cleared first so it does not fire again.
		if (page < 2) {
			AppSetting.setRefreshFriendAlbum(FriendsAlbumListActivity.this, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}else{
			if (AppSetting.isRefreshFriendAlbum(FriendsAlbumListActivity.this)) {
				AppSetting.setRefreshFriendAlbum(FriendsAlbumListActivity.this, false);
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		}

		// Tells listeners for the bottom bar to re-read the news state.
		Intent i = new Intent(
				"com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		sendBroadcast(i);
	}

	@Override
	protected void onDestroy() {
		context = null;
		refreshListView = null;
		listView = null;
		albumList = null;
		super.onDestroy();
		adapter.release();
		// Removes the listener installed in onCreate so packets no longer reach this destroyed
		// screen.
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}

	private void initPage() {
		context = this;

		findViewById(R.id.add_friend_tv).setOnClickListener(this);

		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		listView.setDrawingCacheEnabled(true);

		albumList = new ArrayList<>();
		adapter = new FriendsAlbumListAdapter(this, albumList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FriendsAlbumListResponseData album = (FriendsAlbumListResponseData) parent
						.getItemAtPosition(position);

				// Opening an album with updates sets the refresh flag, so coming back here reloads
				// the list even when two or more pages are loaded.
				if (album.getUpdate_count() > 0) {
					AppSetting.setRefreshFriendAlbum(context, true);
				}

				int albumsid = album.getAlbumsid();

				Intent intent = new Intent(context, AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumsid);
				startActivity(intent);
			}
		});
	}

	/**
	 * The result is not returned here; it comes back later as a message to handler.
	 */
	private void getData(int page) {
		FriendsAlbumListRequest request = new FriendsAlbumListRequest();
		request.setPage(page);
		new FriendsAlbumListHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_friend_tv:
			intent.setClass(this, AddFriendActivity.class);
			startActivityForResult(intent, 101);
			break;

		case R.id.invite_tv:
			intent.setClass(this, ContactListActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back quits through the application instead of just finishing this screen; repeats
			// from a held key are ignored.
			InShareApplication.getInstances().exit(this);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Message codes: MSG_REFRESH reloads from page 0, 101 carries a page of albums,
	 * DISABLE_REFRESH_FROMEND ends paging, and -1 or 1 carries a text to toast.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Drops messages that arrive after destroy, such as a delayed DISABLE_REFRESH_FROMEND
			// or a late response, since onDestroy nulls the views.
			if (isDestroyed()) return;
			closeLoadingDialog();

			switch (msg.what) {
			case MSG_REFRESH:
				// reload the list from the first page
				hasNews = false;
				
				page = 0;
				finish = false;
				// This restores pull in both directions, because DISABLE_REFRESH_FROMEND may have
				// limited it to pull-from-start.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				isDown = true;
				getData(page);
				break;
			case 101:

				// Only a reload replaces the list; pull-up pages are appended.
				if (isDown)
					albumList.clear();

				List<FriendsAlbumListResponseData> list = (List<FriendsAlbumListResponseData>) msg.obj;
				if (list != null && list.size() > 0) {
					albumList.addAll(list);
					adapter.notifyDataSetChanged();
					page++;
				} else {
					// An empty page marks the end of the list. DISABLE_REFRESH_FROMEND, sent after
					// 200 ms, stops the refresh indicator and turns off pull-up.
					finish = true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}

				// The empty view and its invite button show only when no albums are loaded at all.
				if (albumList.size() == 0) {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
					findViewById(R.id.invite_tv).setOnClickListener(FriendsAlbumListActivity.this);
				}else{
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
				
				// hasNews is worked out again from the whole list, not just the page that arrived.
				hasNews = false;
				
				if (!hasNews) {
					for (FriendsAlbumListResponseData album : albumList) {
						if (album.getUpdate_count() != 0) {
							hasNews = true;
							break;
						}
					}
				}
				
				// Both branches send the same broadcast; only the stored red point value differs.
				if (!hasNews) {
					AppSetting.setShowFriendAlbumRedPoint(
							context, false);
					Intent i = new Intent(
							"com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					sendBroadcast(i);
				}else {
					
					AppSetting.setShowFriendAlbumRedPoint(context, true);
					
					Intent i = new Intent(
							"com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					sendBroadcast(i);
				}
				
				break;
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			case -1:
			case 1:
				toast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * This waits one second off the main thread. On a pull-down it then asks for a reload through
	 * MSG_REFRESH. onPostExecute runs on the main thread and always ends the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The sleep runs on the background thread, so the refresh animation shows for at
				// least a second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// A pull-up sends nothing here; onPullUpToRefresh requests its page itself.
			if (isDown)
				handler.sendEmptyMessage(MSG_REFRESH);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isDestroyed()) return;
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			isDown = true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			isDown = false;
			new GetDataTask().execute();

			// After pages 0 and 1 load, page is 2, so this asks for page 2. If that page is empty,
			// finish becomes true, and later pull-ups only run the animation task.
			if (!finish) {
				getData(page);
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.pause();
		isActive = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public boolean accept(InPacket packet) {
		// Takes every packet; packetArrived filters by service type.
		return true;
	}

	@Override
	public void packetArrived(InPacket packet) {
		switch (packet.GetServiceType()) {
		case 1012:
			// Vibrates only when the user's openshake setting is 1.
			if (Constants.userinfo.getOpenshake() == 1) {
				startVibrator();
			}

			// Packet type 1012 reloads the list only while the screen is active. Otherwise it sets
			// the refresh flag, so the reload waits for onResume.
			if (FriendsAlbumListActivity.isActive) {
				handler.sendEmptyMessage(MSG_REFRESH);
			} else {
				AppSetting.setRefreshFriendAlbum(FriendsAlbumListActivity.this, true);
			}
			break;
		}
	}
}
