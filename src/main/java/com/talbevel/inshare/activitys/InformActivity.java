/*
 * Shows the user's notices in a pull-to-refresh list. The user can open the related user's
 * profile, delete one notice by long press or swipe, or clear them all. Loading is paged: getData
 * sends the page number to NoticeListHandler. Its replies, like those of DelNoticeHandler, come
 * back as messages to the shared handler, which appends rows, advances page and switches pull
 * modes. The flags isDown and finish and the row offset index are shared between the refresh
 * listener, the background task and that handler, so each reply is read against the state left by
 * the gesture that caused it.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.InformAdapter;
import com.talbevel.inshare.http.httphandler.DelNoticeHandler;
import com.talbevel.inshare.http.httphandler.NoticeListHandler;
import com.talbevel.inshare.http.request.DelNoticeRequest;
import com.talbevel.inshare.http.request.PageRequest;
import com.talbevel.inshare.http.response.NoticeListResponseData;
import com.talbevel.inshare.view.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 * 
 */
public class InformActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private InformAdapter adapter;
	/**
	 * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged
	 * before it shows on screen.
	 */
	private List<NoticeListResponseData> msgData = new ArrayList<NoticeListResponseData>();

	/**
	 * Next page to request. It starts at 0, is reset to 0 by MSG_REFRESH and is incremented only
	 * when a page arrives with rows; after pages 0 and 1 load it is 2.
	 */
	private int page = 0;
	/**
	 * True after a pull-down and false after a pull-up; a page reply clears msgData first only
	 * while it is true.
	 */
	private boolean isDown;
	/**
	 * Set once an empty page comes back; pull-up then stops requesting until a pull-down resets
	 * it.
	 */
	private boolean finish;
	/**
	 * Position in msgData that a 102 delete reply removes, or -1 to remove nothing; it must still
	 * hold the row's position when that reply arrives.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_activity);
		setTitle("通知");
		initPage();
		loadingDialog();
		// The first request uses page 0, and the handler closes the loading dialog on whatever
		// message comes back.
		getData(page);

	}

	private void initPage() {
		((Button) findViewById(R.id.left_tv)).setText("关闭");
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("清空");
		findViewById(R.id.right_tv).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		adapter = new InformAdapter(this, msgData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoticeListResponseData noticeListResponseData = (NoticeListResponseData) parent
						.getItemAtPosition(position);
				if (noticeListResponseData != null) {

					int userid = noticeListResponseData.getMsgjson()
							.getTarget_userid();

					// Notices that target the current user open nothing; any other target user
					// opens that user's profile.
					if (Constants.userinfo.getUserid() != userid) {
						Intent intent = new Intent(InformActivity.this,
								UserInfoActivity.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}

				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter position counts one leading row ahead of msgData, so long-pressing
				// position 3 stores index 2.
				index = position - 1;
				final NoticeListResponseData data = (NoticeListResponseData) parent
						.getItemAtPosition(position);

				new AlertDialog.Builder(InformActivity.this)
						.setTitle("提示")
						.setMessage("是否确定删除此通知?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Passing true asks DelNoticeHandler for the reply that
										// makes the handler toast and remove msgData[index].
										delData(data.getNoticeid(), true);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		// Create a ListView-specific touch listener. ListViews are given
		// special treatment because
		// by default they handle touches for their list items... i.e. they're in
		// charge of drawing
		// the pressed state (the list selector), handling list item clicks,
		// etc.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				listView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
					@Override
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						// Only the first dismissed position is handled, shifted by one for the
						// leading row as in the long-press path.
						index = reverseSortedPositions[0] - 1;
						NoticeListResponseData noticeListResponseData = (NoticeListResponseData) listView
								.getItemAtPosition(reverseSortedPositions[0]);
						delData(noticeListResponseData.getNoticeid(), false);
						// The row is removed locally right away; with false, DelNoticeHandler
						// posts no 102 reply, so the row is not removed a second time.
						msgData.remove(index);
						adapter.notifyDataSetChanged();
					}
				});

		listView.setOnTouchListener(touchListener);
		// Setting this scroll listener is required to ensure that during
		// ListView scrolling,
		// we don't look for swipes.
		listView.setOnScrollListener(touchListener.makeScrollListener());
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = true;
			// The task waits a second and then posts MSG_REFRESH, which restarts loading from page 0.
			new GetDataTask().execute();

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = false;
			new GetDataTask().execute();
			
			// The next page is requested directly here, alongside the task, which only ends the
			// refresh animation; once finish is set nothing more is fetched.
			if(!finish)
				getData(page);
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Only a pull-down triggers a reload, and the message is handled on the main thread,
			// where the list may be touched.
			if (isDown)
				handler.sendEmptyMessage(MSG_REFRESH);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The activity may have been destroyed during the one-second wait, and onDestroy has
			// then cleared refreshListView.
			if (isDestroyed())
				return;
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}
	}

	private void getData(int page) {
		PageRequest request = new PageRequest();
		request.setPage(page);
		new NoticeListHandler(handler).excute(request);

	}

	private void delData(int noticeid, boolean isToast) {
		DelNoticeRequest request = new DelNoticeRequest();
		request.setNoticeid(noticeid);
		new DelNoticeHandler(handler, isToast).excute(request);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;

		case R.id.right_tv:
			msgDialog("", "是否确定清空通知？");
			getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
			break;

		case R.id.confirm:
			getMsgDialog().dismiss();
			loadingDialog();
			for (int i = 0; i < msgData.size(); i++) {
				// index is set to -1 so the 102 replies for these deletions remove no rows; the
				// list is cleared once below instead.
				index = -1;
				delData(msgData.get(i).getNoticeid(), false);
			}
			msgData.clear();
			adapter.notifyDataSetChanged();

			closeLoadingDialog();
			// The activity finishes right after sending the requests, without waiting for replies;
			// replies that arrive after destruction are ignored by the handler's isDestroyed
			// check.
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isDestroyed())
				return;
			// Every reply closes the loading dialog, including replies to requests that did not
			// open it.
			closeLoadingDialog();
			switch (msg.what) {
			case MSG_REFRESH:
				// A pull-down restarts at page 0 and re-enables pull-up; the page 0 reply replaces
				// the rows because isDown is still true.
				page = 0;
				finish = false;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				getData(page);
				break;

			case 0:
				// Clearing only when the reply arrives keeps the old rows visible while the reload
				// is in flight.
				if (isDown)
					msgData.clear();
				List<NoticeListResponseData> responseDatas = (List<NoticeListResponseData>) msg.obj;
				if (responseDatas != null && responseDatas.size() > 0) {

					msgData.addAll(responseDatas);
					adapter.notifyDataSetChanged();
					page++;
				} else {
					// An empty or missing page marks the end; the delayed message then ends the
					// spinner and allows only pull-down.
					finish = true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}

				break;

			case 102:
				toast(InformActivity.this, "删除成功");
				if (index != -1) {
					msgData.remove(index);
					adapter.notifyDataSetChanged();
				}
				break;

			// -1 falls through to 1, and both carry the text to show in obj.
			case -1:

			case 1:
				toast(InformActivity.this, (String) msg.obj);
				break;

			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Because these fields are cleared here, the handler and the task check isDestroyed before
		// touching the views.
		refreshListView = null;
		listView = null;
		msgData = null;
		adapter = null;
		super.onDestroy();
	}

}
