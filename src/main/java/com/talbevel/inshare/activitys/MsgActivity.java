/*
 * Shows the user's messages as a paged list with pull-to-refresh at both ends, plus a header row
 * that opens InformActivity. getData sends a PageRequest for page to MsgListHandler, and the
 * results come back to handler. The fields page, isDown and finish carry the paging state between
 * requests. A pull-down runs GetDataTask, which waits a second and then posts MSG_REFRESH to reset
 * paging and reload page 0. A pull-up asks for the next page unless an empty page has already
 * arrived. onResume reloads when a refresh flag is set, clears the bottom red point, and fetches
 * the unread notice count for the header hint.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.MsgAdapter;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.MsgListHandler;
import com.talbevel.inshare.http.httphandler.UnreadNoticeMsgHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.PageRequest;
import com.talbevel.inshare.http.response.MsgListResponseData;
import com.talbevel.inshare.http.response.UnreadNoticeMsgResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息（主界面 MESSAGE 标签）：留言列表，表头进入通知
 */
public class MsgActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View headView;
	private MsgAdapter adapter;
	private List<MsgListResponseData> msgData = new ArrayList<MsgListResponseData>();

	/** 下一页页码，下拉刷新归 0 */
	private int page = 0;
	/** 下拉刷新中，第 0 页替换列表 */
	private boolean isDown = true;
	/** 已取到空页，上拉不再请求 */
	private boolean finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_activity);
		setTitle("消息");
		initPage();
		// The flag is cleared because a fresh load starts right here anyway.
		AppSetting.setRefreshMsg(this, false);
		loadingDialog();
		getData(page);
	}

	private void initPage() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		headView = LayoutInflater.from(this).inflate(R.layout.msg_headview, null);
		headView.findViewById(R.id.inform_layout).setOnClickListener(this);
		listView.addHeaderView(headView);
		adapter = new MsgAdapter(this, msgData);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新消息推送后（MainActivity 置位）重新加载
		if (AppSetting.isRefreshMsg(this)) {
			AppSetting.setRefreshMsg(this, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		// 清除底部消息红点
		AppSetting.setShowMsgRedPoint(this, false);
		Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		// Tells any receiver of this action that the bottom badge state changed, after the red
		// point flag was cleared.
		sendBroadcast(intent);
		// 未读通知提示
		new UnreadNoticeMsgHandler(unreadHandler).excute(new BaseRequest());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.inform_layout:
			headView.findViewById(R.id.new_notice_hint_iv).setVisibility(View.GONE);
			startActivity(new Intent(this, InformActivity.class));
			break;
		default:
			break;
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateLabel());
			isDown = true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateLabel());
			isDown = false;
			new GetDataTask().execute();
			// After an empty page, pull-up only collapses the header through GetDataTask and sends
			// no request.
			if (!finish)
				getData(page);
		}
	};

	private String updateLabel() {
		return DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * 一秒后收起刷新头；下拉时重新加载
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Keeps the refresh header visible for at least one second. onPostExecute then
				// collapses it on the main thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (isDown)
				handler.sendEmptyMessage(MSG_REFRESH);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (refreshListView != null)
				refreshListView.onRefreshComplete();
		}
	}

	private void getData(int page) {
		PageRequest request = new PageRequest();
		request.setPage(page);
		new MsgListHandler(handler).excute(request);
	}

	/**
	 * 999 重新加载，0 一页留言，-1/1 错误信息，901 没有更多
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			// onDestroy nulls the views, so replies that arrive after the activity is gone are
			// dropped here.
			if (refreshListView == null)
				return;
			switch (msg.what) {
			case MSG_REFRESH:
				// Resets all paging state, re-enables pulls at both ends, and reloads from the
				// first page.
				page = 0;
				finish = false;
				isDown = true;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				getData(page);
				break;
			case 0:
				// The old list is cleared only on the first page after a refresh. isDown is then
				// reset so later pages append.
				if (isDown) {
					msgData.clear();
					isDown = false;
				}
				List<MsgListResponseData> responseDatas = (List<MsgListResponseData>) msg.obj;
				if (responseDatas != null && responseDatas.size() > 0) {
					msgData.addAll(responseDatas);
					// page advances only when a page has items. For example, after pages 0 and 1
					// arrive with items, page is 2. If page 2 comes back empty, page stays 2 and
					// finish becomes true.
					page++;
				} else {
					finish = true;
					// The delayed DISABLE_REFRESH_FROMEND message collapses the header 200 ms
					// later and switches to pull-from-start only.
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				adapter.notifyDataSetChanged();
				break;
			case -1:
			case 1:
				toast(MsgActivity.this, (String) msg.obj);
				break;
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				// Pull-up stays disabled until the next MSG_REFRESH sets the mode back to BOTH.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 109 未读数；取不到时不提示
	 */
	private Handler unreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 109 && headView != null) {
				UnreadNoticeMsgResponseData data = (UnreadNoticeMsgResponseData) msg.obj;
				// Missing data or a zero unread count hides the hint.
				boolean hasNotice = data != null && data.getUnread_notice() > 0;
				headView.findViewById(R.id.new_notice_hint_iv).setVisibility(hasNotice ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not repeats, exits the whole app through
		// InShareApplication.exit instead of just closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		refreshListView = null;
		listView = null;
		headView = null;
		adapter = null;
		super.onDestroy();
	}
}
