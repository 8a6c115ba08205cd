/*
 * Shows an album's chat messages and loads older pages through pull-to-refresh. onCreate reads the
 * album id, photo list and membership flag, builds the adapter over data and requests page 0. Each
 * pull starts GetDataTask, which waits 500 ms and then posts MSG_REFRESH unless finish is set; the
 * handler then requests the current page. A non-null page is put in front of data, advances page
 * and rebuilds the adapter; a null page sets finish, which stops further requests.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumMsgListAdapter;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.http.httphandler.AlbumMsgHandler;
import com.talbevel.inshare.http.request.AlbumMsgRequest;
import com.talbevel.inshare.http.response.AlbumMsgResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册聊天界面
 * 
 */
public class AlbumMsgActivity extends BaseActivity {
	private ListView listView;
	private Context context = this;
	private List<AlbumMsgResponseData> data;
	private AlbumMsgListAdapter adapter;
	private int albumsid;
	private List<Photos> photosList;
	private boolean isMembers = false;
	private PullToRefreshListView refreshListView;
	/**
	 * Set once a page reply is null; after that GetDataTask no longer triggers requests.
	 */
	private boolean finish;
	/**
	 * Next page number to request; it advances only when a non-null page arrives.
	 */
	private int page = 0;
	/**
	 * Length of the last page received, used as the list selection so the view stays on the
	 * message that was on top before the page was added.
	 */
	private int size = 0;
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Do work to refresh the list here.
			new GetDataTask().execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_msg_activity);
		albumsid = getIntent().getIntExtra("albumsid", 0);// 相册id
		photosList = (List<Photos>) getIntent().getSerializableExtra("data");
		isMembers = getIntent().getBooleanExtra("isMembers", false);
		initPage();
		// Shown for the first page; the handler closes it when any reply arrives.
		loadingDialog();
		getData(page);
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		data = new ArrayList<>();
		adapter = new AlbumMsgListAdapter(context, data);
		listView.setAdapter(adapter);
		// These three setters must be repeated whenever the adapter is rebuilt in the handler.
		adapter.setPhotosList(photosList);
		adapter.setMembers(isMembers);
		adapter.setAlbumsid(albumsid);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(context, (String) msg.obj);
				break;
			case 0:// 请求相册聊天
				List<AlbumMsgResponseData> pageMsgs = (List<AlbumMsgResponseData>) msg.obj;
				if (pageMsgs != null) {
					page++;
					// Inserting at index 0 puts each newly loaded page above the messages already
					// shown.
					data.addAll(0, pageMsgs);
					adapter = null;
					// A fresh adapter replaces the old one instead of a notify, so photos,
					// membership and album id are set on it again.
					adapter = new AlbumMsgListAdapter(context, data);
					listView.setAdapter(adapter);
					adapter.setPhotosList(photosList);
					adapter.setMembers(isMembers);
					adapter.setAlbumsid(albumsid);
					size = pageMsgs.size();
					// Example: if 20 messages were added on top, selecting row 20 keeps the
					// previously first message in view.
					listView.setSelection(size);
				} else {
					finish = true;
				}
				break;
			case 101:
				// Applies the last page's selection position again.
				listView.setSelection(size);
				closeLoadingDialog();
				break;
			case MSG_REFRESH:
				System.gc();
				getData(page);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取相册聊天数据
	 */
	private void getData(int page) {
		AlbumMsgRequest req = new AlbumMsgRequest();
		req.setAlbumsid(albumsid);
		req.setPage(page);
		new AlbumMsgHandler(handler).excute(req);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.left_tv:// 左边按钮
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// The handler and GetDataTask.onPostExecute both check isDestroyed, so they do not use
		// these fields after they are nulled.
		photosList = null;
		data = null;
		listView = null;
		refreshListView = null;
		adapter = null;
		context = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 刷新的异步类
	 * 
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Short pause before asking for the next page; an interruption is ignored and the
				// task carries on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if (!finish) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isDestroyed()) return;
			// Runs on the UI thread and hides the pull indicator whether or not a request was
			// sent; the page itself arrives separately through the handler.
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}

	}
}
