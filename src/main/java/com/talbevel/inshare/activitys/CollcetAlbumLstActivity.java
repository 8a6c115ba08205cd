/*
 * Lists the user's collected albums in a pull-to-refresh list and pages through them with
 * CollectAlbumListHandler. getData sends a page request. The reply reaches the Handler field,
 * which appends the results to albumList (the list the adapter shares) and advances page, or marks
 * the end and limits pulling to the top. Pulling down runs GetDataTask, which waits one second and
 * then posts MSG_REFRESH to reset paging and reload page 0. Pulling up loads the next page unless
 * finish is set.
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
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.CollectAlbumListAdapter;
import com.talbevel.inshare.http.httphandler.CollectAlbumListHandler;
import com.talbevel.inshare.http.request.PageRequest;
import com.talbevel.inshare.http.response.CollectAlbumListResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的影集列表
 */
public class CollcetAlbumLstActivity extends BaseActivity {

	private Context context;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private List<CollectAlbumListResponseData> albumList = new ArrayList<CollectAlbumListResponseData>();
	private CollectAlbumListAdapter adapter;
	/**
	 * Index of the next page to request; it starts at 0, rises only after a non-empty result and
	 * is reset by MSG_REFRESH.
	 */
	private int page = 0;
	/**
	 * Set when a page comes back empty; it blocks pull-up requests until a pull-down refresh
	 * clears it.
	 */
	private boolean finish;
	/**
	 * Read when a reply arrives, not when it is sent, so the latest pull decides whether the
	 * result replaces the list or is appended.
	 */
	private boolean isDown;
	/**
	 * Messages 0, 1 and -1 are delivered by CollectAlbumListHandler; every message first closes
	 * the loading dialog. A message that arrives after the screen is destroyed is dropped.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				// Clearing happens here rather than when the pull starts, so the old rows stay
				// visible until the fresh page arrives.
				if (isDown) {
					albumList.clear();
				}
				List<CollectAlbumListResponseData> list=(List<CollectAlbumListResponseData>)msg.obj;
				if(list!=null&&list.size()>0){
					albumList.addAll(list);
					adapter.notifyDataSetChanged();
					// A failed or empty reply leaves page unchanged, so the next pull asks for the
					// same page again.
					page++;
				}else{
					finish=true;
					// Posted with a 200 ms delay; when it arrives it ends the refresh animation
					// and leaves only pull-from-start, so the user can no longer pull up for more.
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				
				
				break;
			case 1:
			case -1:
				toast(CollcetAlbumLstActivity.this, (String) msg.obj);
				break;
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case MSG_REFRESH:
				// Turns pull-up back on after the end-of-list case turned it off, then asks for
				// page 0; isDown is still true, so that reply clears the list.
				page = 0;
				finish = false;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				getData(page);
				break;
			default:
				break;
			}
		};
	};
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 下拉刷新
			isDown = true;
			// The reload itself happens through MSG_REFRESH after the task's pause, and the task's
			// onPostExecute ends the pull animation.
			new GetDataTask().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 上拉加载
			isDown = false;
			// With isDown false, the task only ends the pull animation after one second; the
			// request for the next page is made right below and is skipped once finish is set.
			new GetDataTask().execute();
			if (!finish) {
				getData(page);
			}
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// doInBackground runs off the main thread, so the sleep does not freeze the UI.
				// handler was created on the main thread, so MSG_REFRESH is handled there.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_activity);
		setTitle("我收藏的影集");
		initPage();
		loadingDialog();
		// First load asks for page 0 while isDown is false, so the result is appended to the empty
		// list.
		getData(page);
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		context = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_tv);
		rightBtn.setVisibility(View.GONE);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView=refreshListView.getRefreshableView();
		adapter = new CollectAlbumListAdapter(this, albumList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectAlbumListResponseData album = (CollectAlbumListResponseData) parent.getItemAtPosition(position);
				int albumid = album.getAlbumsid();
				// Only albums whose can_review is 1 open their detail screen; taps on any other
				// album are ignored.
				if (album.getCan_review() != 1) {
					// 影集不可访问
					return;
				} else {
				Intent intent = new Intent(context, AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumid);
				startActivity(intent);
				}
			}
		});

	}

	private void getData(int pageIndex) {
		PageRequest request = new PageRequest();
			request.setPage(pageIndex);
		// The reply arrives as a message to handler; the page index is the only request field set
		// here.
		new CollectAlbumListHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// The fields are cleared before super.onDestroy; a handler message that arrives later
		// is dropped.
		listView=null;
		albumList=null;
		adapter=null;
		super.onDestroy();
	}


}
