/*
 * Shows the user's album list with pull-to-refresh paging, and a dialog for creating an album or
 * joining one with an invitation code. Network replies, cache loads and refresh triggers are all
 * posted to one Handler. It appends pages to albumList, tracks the next page number, and sets the
 * bottom-bar red point from each album's request and update counts. A pull-down, a resume flag or
 * a packet of service type 1010 while the screen is active resets paging to page 0 and reloads. A
 * pull-up fetches the next page until an empty page marks the end.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumListAdapter;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.AlbumListHandler;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.request.AlbumListRequest;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.http.response.AlbumListResponse;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.DatasCache;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements IPacketListener {
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private AlbumListAdapter adapter;
	private Dialog dialog;
	private EditText invitationCode;
	private Context context;
	private List<AlbumListResponseData> albumList=new ArrayList<AlbumListResponseData>();
	/**
	 * isDown true means the next list reply replaces albumList instead of being appended to it.
	 */
	private boolean isDown,hasNews;
	/**
	 * Set once an empty page arrives; it blocks further pull-up fetches until a reload clears it.
	 */
	private boolean finish;
	/**
	 * Next page to request; it advances only on a non-empty page and resets to 0 on reload.
	 */
	private int page=0;
	private View footView;
	/**
	 * True from onStart/onResume until onPause/onStop; incoming packets trigger a reload only
	 * while it is true. It is static, so every instance shares it.
	 */
	static boolean isActive = false;
	private int userid;
	/**
	 * Created on the main thread, so every case below runs there and may touch views directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls the fields used below, so messages that arrive after destroy are
			// dropped.
			if (isDestroyed()) {
				return;
			}
			closeLoadingDialog();
			switch (msg.what) {
			case 101:
				// On a reload the old rows, including rows filled from the cache, are cleared
				// first, so page 0 never duplicates them.
				if(isDown){
					albumList.clear();
					adapter.notifyDataSetChanged();
				}
				@SuppressWarnings("unchecked")
				List<AlbumListResponseData>list=(List<AlbumListResponseData>) msg.obj;
				if (list!=null&&list.size()>0) {
					albumList.addAll(list);
					adapter.notifyDataSetChanged();
					// Example: after pages 0 and 1 both return rows, page is 2, and the next
					// pull-up asks for page 2.
					page++;
				}else{
					// An empty or null page means no more data; DISABLE_REFRESH_FROMEND follows 200 ms
					// later to end the refresh and stop pulling up from the end.
					finish=true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				
				// With no albums, the footer is removed and the empty view and create button are
				// shown; the first-install hint appears only once because its flag is set right
				// away.
				if(albumList.size()==0){
					listView.removeFooterView(footView);
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.create_album_layout).setOnClickListener(HomeActivity.this);
					if (AppSetting.isFirstInstall(context)) {
						AppSetting.setFirstInstallFlag(context);
						findViewById(R.id.home_hint_one_iv).setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
				//判断新消息
				hasNews=false;
				// hasNews is reset and the whole list is rescanned, so one album with a nonzero
				// request or update count is enough to set it.
				if(!hasNews)
					for (AlbumListResponseData responseData : albumList) {
						if (responseData.getRequest_count()!=0||responseData.getUpdate_count()!=0) {
							hasNews=true;
							break;
						}
					}
				// The flag is stored before the broadcast so the bottom view reads the new value;
				// both branches send the same broadcast.
				if (!hasNews) {
					AppSetting.setShowAlbumMsgRedPoint(context, false);
					Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					sendBroadcast(intent);
				}else {
					AppSetting.setShowAlbumMsgRedPoint(context, true);
					Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					sendBroadcast(intent);
				}
				
				break;
			case 66:
				//从缓存读取数据
				getAlbumListCache();
				break;
			case -1:
			case 1:
				// Both codes carry a message string that is shown as a toast.
				toast(context, (String)msg.obj);
				break;
			case DISABLE_REFRESH_FROMEND:
				// Stops the spinner and drops pull-from-end mode, so no more pull-ups can start.
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 102:
			case MSG_REFRESH:
				//	初始化数据
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				page=0;
				finish = false;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				isDown=true;
				getData(page);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		boldText(R.id.title_tv);
		// userid stays 0 when no user info is loaded, and that 0 is used in the requests and the
		// cache key.
		if (Constants.userinfo!=null) {
			userid=Constants.userinfo.getUserid();
		}
		// Registers for server packets; onDestroy unregisters.
		ProtocalHandler.getInstance().installProcessor(this);
		initPage();
		//从缓存初始化相册数据
		handler.sendEmptyMessage(66);
		loadingDialog();
		//进入界面拉取相册列表
		handler.sendEmptyMessage(MSG_REFRESH);
		//登陆聊天服务器	
		((InShareApplication)getApplication()).LoginOnChatServer();
		
		InitResponseData baseBean = DBHelper.getInstance().getAppInitData();
		if (baseBean!=null) {
			// Versions are compared part by part as numbers, as the settings screen does.
			if (SystemSettingActivity.isOlder(InShareApplication.getInstances().getVersion(), baseBean.getVersion())){
				updateDialog(baseBean);
			}
		}
	}
	
	/**
	 * Reads the cached JSON stored under the list URL plus userid and parses it with Gson. Rows
	 * are appended without clearing, and only when the code is 1 and the data list is non-empty.
	 */
	protected void getAlbumListCache() {
		String url=Constants.host.album_list_url+userid;
		String urlCache=DatasCache.getUrlCache(url);
		if (!StringUtils.isEmpty(urlCache)) {
			Gson gson=new Gson();
			AlbumListResponse albumListResponse=gson.fromJson(urlCache, AlbumListResponse.class);
			if (albumListResponse.getCode()==1) {
				List<AlbumListResponseData> albumListResponseDataLists = albumListResponse.getDatas();
				if (albumListResponseDataLists!=null&&albumListResponseDataLists.size()>0) {
					albumList.addAll(albumListResponseDataLists);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Fields are nulled before super.onDestroy. The adapter is kept so it can still be
		// released afterwards.
		context=null;
		refreshListView=null;
		listView=null;
		footView=null;
		albumList=null;
		dialog=null;
		invitationCode=null;
		super.onDestroy();
		adapter.release();
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}
	
	/**
	 * Must run before any handler message is handled, because it creates the adapter bound to
	 * albumList.
	 */
	private void initPage(){
		context=this;
		findViewById(R.id.right_tv).setOnClickListener(this);
		refreshListView=(PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView=refreshListView.getRefreshableView();
		listView.setDrawingCacheEnabled(true);
		footView = getLayoutInflater().inflate(R.layout.home_listview_foot, null);
		// The footer is added before setAdapter and is removed later only when the list comes back
		// empty.
		listView.addFooterView(footView);
		footView.findViewById(R.id.create_album_tv).setOnClickListener(this);
		adapter = new AlbumListAdapter(this, albumList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumListResponseData data=(AlbumListResponseData) parent.getItemAtPosition(position);
				// The footer row is selectable but has no album behind it.
				if (data==null) {
					return;
				}
				int albumsid = data.getAlbumsid();
				Intent intent=new Intent(context,AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumsid);
				startActivity(intent);
			}
		});
	};
	
	/**
	 * A pull-down lets GetDataTask post the reload after its delay. A pull-up fetches the next
	 * page here, unless finish is set, and the task only ends the animation.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView>refreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
			        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown=true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
			        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown=false;
			new GetDataTask().execute();
			if (!finish) {
				getData(page);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		adapter.resume();
		isActive=true;
		// A one-shot flag kept in settings: it is consumed here and triggers a single reload.
		if (AppSetting.isRefreshAlbumMsg(this)) {
			AppSetting.setRefreshAlbumMsg(this, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		
		//发送消息给BottomView刷新新消息提醒
		Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		sendBroadcast(intent);
	}
	
	/**
	 * The reply is posted back to handler, and the page number is passed on with the request.
	 */
	private void getData(int page){
		AlbumListRequest albumListRequest=new AlbumListRequest();
		albumListRequest.setPage(page);
		albumListRequest.setUserid(userid);
		new AlbumListHandler(handler, userid, page).excute(albumListRequest);
	}
	
	private void joinAlbumReq(String invite_code){
		JoinAlbumWithCodeRequest joinWithCodeRequest=new JoinAlbumWithCodeRequest();
		joinWithCodeRequest.setInvite_code(invite_code);
		new JoinAlbumWithCodeHandler(handler).excute(joinWithCodeRequest);
	}

	@Override
	public void onClick(View v) {
		// The dialog is built once and reused. Its click listeners are bound only when it is first
		// built.
		Intent intent=new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_tv:
		case R.id.create_album_layout:
			//首页出现主题相册教程，在这里删除
			if (findViewById(R.id.home_hint_one_iv).isShown()) {
				findViewById(R.id.home_hint_one_iv).setVisibility(View.GONE);
			}
			if (dialog==null) {
				dialog=new Dialog(this,R.style.animRightDialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.create_album_dialog);
				dialog.show();
				dialog.findViewById(R.id.dismiss_dialog_iv).setOnClickListener(this);
				dialog.findViewById(R.id.cteate_activity_album_layout).setOnClickListener(this);
				dialog.findViewById(R.id.cteate_theme_album_layout).setOnClickListener(this);
				dialog.findViewById(R.id.create_type_layout).setOnClickListener(this);
				invitationCode=(EditText) dialog.findViewById(R.id.invitation_code_et);
				dialog.findViewById(R.id.ok_btn_tv).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The code is trimmed; blank input shows a toast instead of sending a
						// request.
						String code=invitationCode.getText().toString().trim();
						if (!StringUtils.isEmpty(code)) {
							joinAlbumReq(code);
						}else
							toast(HomeActivity.this, "邀请码不能为空");
					}
				});
			}else{
				dialog.show();
			}
			
			break;
		case R.id.create_type_layout:
		case R.id.dismiss_dialog_iv:
			// These ids live only inside the dialog, so dialog and invitationCode are already set.
			// If the keyboard is active it is hidden and the panel slides out, with the dismiss at
			// animation end; otherwise the dialog closes at once.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(invitationCode.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
				Animation animation = AnimationUtils.loadAnimation(this,  
						R.anim.slide_right_out);
				RelativeLayout creat_album_layout=(RelativeLayout) dialog.findViewById(R.id.creat_album_layout);
				creat_album_layout.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						dialog.dismiss();
						
					}
				});
				
			}else{
				dialog.dismiss();
			}
			break;
		case R.id.cteate_activity_album_layout:
			//活动普通创建
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			startActivity(intent);
			// The dialog is closed after the next screen starts, so it is not shown on return.
			dialog.dismiss();
			break;
		case R.id.cteate_theme_album_layout:
			//活动主题创建
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", false);
			startActivity(intent);
			dialog.dismiss();
			break;
		case R.id.create_album_tv:
			intent.setClass(this, InviteCodeJoinAlbumActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press exits the app through the application object; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isActive=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adapter.pause();
		isActive=false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActive=false;
	}
	
	@Override
	public boolean accept(InPacket in) { 
		return true;
	}
	@Override
	public void packetArrived(InPacket in) {
		
		switch (in.GetServiceType()) {
		case 1010:
			//震动提醒
			if (Constants.userinfo.getOpenshake()==1) {
				startVibrator();
			}
			if (isActive) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			break;
		}

	}
	
	/**
	 * Waits one second off the main thread, then asks for a full reload if the pull was a
	 * pull-down; onPostExecute ends the refresh animation. Both stop once the screen is destroyed.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (isDestroyed()) {
				return null;
			}
			System.out.println(refreshListView.isRefreshing());
			if (isDown) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isDestroyed()) {
				return;
			}
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}
	}

}
