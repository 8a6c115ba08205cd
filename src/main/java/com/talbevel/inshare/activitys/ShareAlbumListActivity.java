/*
 * Shows the user's albums in a pull-to-refresh list, lets them pick albums one at a time or all at
 * once, and sends the chosen ids to be shared. Pages are requested through ShareAlbumListHandler
 * and the share through ShareAlbumHandler. Both report back by posting messages to the activity's
 * Handler, which appends pages, removes shared albums and updates the empty-state views on the UI
 * thread. Selection is held in two places that are kept in step: the adapter's isSelected map,
 * keyed by row index, and selectAlbums, which holds album ids as strings. Pulling up at the end of
 * the list loads the next page until an empty page sets finish.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.ShareAlbumListAdapter;
import com.talbevel.inshare.http.httphandler.ShareAlbumHandler;
import com.talbevel.inshare.http.httphandler.ShareAlbumListHandler;
import com.talbevel.inshare.http.request.ShareAlbumListRequest;
import com.talbevel.inshare.http.request.ShareAlbumRequest;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumListActivity extends BaseActivity {

	private Context context;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private ShareAlbumListAdapter adapter;
	/**
	 * The adapter is built on this same list, so changes here show up after notifyDataSetChanged.
	 */
	private List<Album> albumList = new ArrayList<Album>();
	private ImageView notShare;
	/**
	 * Album ids as strings, in the order the user selected them.
	 */
	private ArrayList<String> selectAlbums;
	private TextView selectedAll;

	/**
	 * Next page to request. It only advances when a non-empty page arrives.
	 */
	private int page = 0;
	/**
	 * Set once an empty page arrives, after which pull-up stops requesting more data.
	 */
	private boolean finish;
	/**
	 * Direction of the last pull, read by GetDataTask on its background thread.
	 */
	private boolean isDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_album_list_activity);
		setTitle("分享影集");
		initPage();
		loadingDialog();
		getData(page);
	}

	private void initPage() {
		context = this;
		findViewById(R.id.right_tv).setVisibility(View.GONE);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		notShare = (ImageView) findViewById(R.id.not_share_album_iv);
		selectedAll = (TextView) findViewById(R.id.selected_all);
		selectedAll.setOnClickListener(this);
		selectAlbums = new ArrayList<String>();
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		// The list starts in load-more mode. It is switched to pull-from-start once the last page
		// has been seen.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView = refreshListView.getRefreshableView();

		adapter = new ShareAlbumListAdapter(ShareAlbumListActivity.this, albumList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Object object = parent.getItemAtPosition(position);
				if(object != null) {
					// the list view's header shifts item positions by one
					int iPosition = position - 1;
					Album album = (Album)object;
					int albumID = album.getAlbumsid();
					// The row and the map stay in step because the handler seeds a false entry for
					// every row it appends.
					if(adapter.isSelected.get(iPosition)) {
						adapter.isSelected.put(iPosition, false);
						selectAlbums.remove(String.valueOf(albumID));
						RelativeLayout selectedLayout = (RelativeLayout)view.findViewById(R.id.selected_layout);
						selectedLayout.setVisibility(View.GONE);
					} else {
						adapter.isSelected.put(iPosition, true);
						selectAlbums.add(String.valueOf(albumID));
						RelativeLayout selectedLayout = (RelativeLayout)view.findViewById(R.id.selected_layout);
						selectedLayout.setVisibility(View.VISIBLE);
					}
					// With nothing selected, the not-shared image returns and the select-all label
					// goes back to its select state.
					if(selectAlbums.size() > 0) {
						notShare.setVisibility(View.GONE);
					} else {
						notShare.setVisibility(View.VISIBLE);
						selectedAll.setText("选择全部");
					}
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.create_album_layout:
			Intent intent = new Intent(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", false);
			startActivity(intent);
			break;
		case R.id.share_layout:
			// Builds a comma-separated list with a trailing comma, e.g. ids 5 and 9 give "5,9,".
			// With no selection the string stays empty and no request is sent.
			String albumsids = "";
			for (int i = 0; i < selectAlbums.size(); i++) {
				albumsids += selectAlbums.get(i) + ",";
			}
			if(!StringUtils.isEmpty(albumsids)) {
			postShareAlbum(albumsids);
			}
			break;
		case R.id.selected_all:
			if(albumList.size() != 0) {
				// The label text doubles as the toggle state for select-all and deselect-all.
				if(selectedAll.getText().equals("选择全部")) {
					selectAlbums.clear();
					selectedAll.setText("取消全选");
					notShare.setVisibility(View.GONE);
					// The loop runs over the map's size and reads albumList at the same index, so
					// the two must be the same length.
					for (int i = 0; i < adapter.isSelected.size(); i++) {
						adapter.isSelected.put(i, true);
						selectAlbums.add(String.valueOf(albumList.get(i).getAlbumsid()));
					}
				} else {
					selectAlbums.clear();
					selectedAll.setText("选择全部");
					notShare.setVisibility(View.VISIBLE);
					for (int i = 0; i < adapter.isSelected.size(); i++) {
						adapter.isSelected.put(i, false);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;	
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed on every message, including the internal refresh-mode message.
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(context, (String) msg.obj);
				break;
			case 101:
				List<Album> albums = (List<Album>) msg.obj;
				if (albums != null && albums.size() > 0) {
					// The old size is captured before appending so the new rows get false entries.
					// For example, with 10 rows and a page of 10, keys 10 to 19 are added.
					int size = albumList.size();
					albumList.addAll(albums);
					adapter.notifyDataSetChanged();
					for (int i = size; i < albumList.size(); i++) {
						adapter.isSelected.put(i, false);
					}
					page = page + 1;
				} else {
					// A null or empty page marks the end of the data. The delayed message stops
					// the refresh indicator and changes the pull mode.
					finish = true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				if (albumList.size() == 0) {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setOnClickListener(ShareAlbumListActivity.this);
				} else {
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
				break;
			case 102:
				toast(context, "分享成功");
				// Each shared id removes the first album whose id matches.
				for(int i = 0 ; i < selectAlbums.size(); i++) {
					String albumID = selectAlbums.get(i);
					for(int k = 0; k < albumList.size(); k++) {
						Album album = albumList.get(k);
						if(albumID.equals(String.valueOf(album.getAlbumsid()))) {
							albumList.remove(album);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Removals shift row indices, so the map is cleared and rebuilt by the adapter
				// instead of being patched.
				adapter.isSelected.clear();
				adapter.initSelectMap();
				notShare.setVisibility(View.VISIBLE);
				selectAlbums.clear();
				if (albumList.size() == 0) {
					selectedAll.setText("选择全部");
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setOnClickListener(ShareAlbumListActivity.this);
				}
				break;
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The parameter shadows the page field. Callers pass the field's current value.
	 */
	private void getData(int page) {
		ShareAlbumListRequest request = new ShareAlbumListRequest();
		request.setPage(page);
		new ShareAlbumListHandler(handler).excute(request);
	}
	
	private void postShareAlbum(String albumsids) {
		loadingDialog();
		ShareAlbumRequest request = new ShareAlbumRequest();
		request.setAlbumsids(albumsids);
		new ShareAlbumHandler(handler).excute(request);
	}

	/**
	 * Waits one second off the UI thread, then ends the refresh animation on the UI thread. A
	 * pull-down also posts MSG_REFRESH.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (isDown) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}
	}

	/**
	 * Both directions update the last-updated label and start GetDataTask. Only pull-up fetches
	 * real data.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = false;
			new GetDataTask().execute();
			// Once finish is set, pull-up only runs the timer task, which closes the indicator
			// after a second.
			if (!finish) {
				getData(page);
			}
		}
	};

}
