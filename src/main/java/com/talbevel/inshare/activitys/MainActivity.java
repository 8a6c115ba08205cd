/*
 * Hosts five tab screens in a TabHost and keeps a custom bottom bar in step with the selected tab.
 * It also turns pushed socket packets into red-dot hints, saved flags, vibration and system
 * notifications. onCreate builds the tabs, wires the bar, registers for packets and picks a
 * starting tab from the "tab_tag" extra. packetArrived shows dots through the handler and saves
 * flags in AppSetting. onResume and the broadcast receiver read those flags back into dot
 * visibility. Notifications carry tab_tag codes of the kind onCreate reads, so tapping one can
 * reopen a specific tab.
 */
package com.talbevel.inshare.activitys;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.util.List;

/**
 * Implements IPacketListener so ProtocalHandler can deliver packets to packetArrived, and
 * OnClickListener so the five bar layouts share one onClick.
 */
public class MainActivity extends TabActivity implements IPacketListener,
		View.OnClickListener {

	private TabHost mTabHost;

	private ImageView myAlbumBtn;
	private ImageView friendAlbumBtn;
	private ImageView discoveryAlbumBtn;
	private ImageView messageBtn;
	private ImageView personBtn;

	private LinearLayout myAlbumLayout;
	private LinearLayout friendAlbumLayout;
	private LinearLayout discoveryLayout;
	private LinearLayout messageLayout;
	private LinearLayout personLayout;
	/**
	 * A new receiver is created and registered in every onResume and unregistered in onPause, so
	 * it is only registered while the activity is in front.
	 */
	myBroadcastReceiver mBroadcastReceiver;

	private Intent mHomeIntent;
	private Intent mFriendIntent;
	private Intent mDiscoveryIntent;
	private Intent mMessageIntent;
	private Intent mPersonIntent;

	/**
	 * Red-dot hint views; the discovery tab has no hint, so it gets no dot from packets or flags.
	 */
	protected ImageView myAlbumHint;
	protected ImageView friendAlbumHint;
	protected ImageView messageHint;
	protected ImageView personHint;

	public static final int MSG_REFRESH = 999;

	/**
	 * Read once in onCreate; blue marks the selected bar item and white marks all the others.
	 */
	private int blueColor;
	private int whiteColor;

	/**
	 * Fetched lazily on the first startVibrator call and reused afterwards.
	 */
	protected Vibrator vibrator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.main_activity);
		((InShareApplication)getApplication()).add(this);

		blueColor = this.getResources().getColor(R.color.blue_four);
		whiteColor = this.getResources().getColor(R.color.white);

		mTabHost = getTabHost();

		mHomeIntent = new Intent(this, HomeActivity.class);
		mFriendIntent = new Intent(this, FriendsAlbumListActivity.class);
		mDiscoveryIntent = new Intent(this, DiscoveryActivity.class);
		mMessageIntent = new Intent(this, MsgActivity.class);
		mPersonIntent = new Intent(this, PersonalInfoActivity.class);

		// Must run before any setCurrentTabByTag call, because tabs are looked up by tag. The add
		// order also fixes the indices that packetArrived compares: HOME=0, FRINED=1, DISCOVERY=2,
		// MESSAGE=3, PERSON=4.
		setupIntent();

		myAlbumLayout = (LinearLayout) findViewById(R.id.my_album_layout);
		friendAlbumLayout = (LinearLayout) findViewById(R.id.friend_album_layout);
		discoveryLayout = (LinearLayout) findViewById(R.id.discovery_layout);
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);
		personLayout = (LinearLayout) findViewById(R.id.person_layout);

		myAlbumBtn = (ImageView) findViewById(R.id.my_album_tab_button);
		friendAlbumBtn = (ImageView) findViewById(R.id.friend_album_tab_button);
		discoveryAlbumBtn = (ImageView) findViewById(R.id.discovery_tab_button);
		messageBtn = (ImageView) findViewById(R.id.message_tab_button);
		personBtn = (ImageView) findViewById(R.id.person_tab_button);

		// HOME is the first tab added, so TabHost shows it by default; the bar is set to match
		// before any tab_tag override.
		myAlbumBtn.setSelected(true);
		myAlbumLayout.setBackgroundColor(blueColor);

		myAlbumLayout.setOnClickListener(this);
		friendAlbumLayout.setOnClickListener(this);
		discoveryLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);

		myAlbumHint = (ImageView) findViewById(R.id.my_album_tab_hint_iv);
		friendAlbumHint = (ImageView) findViewById(R.id.friend_album_tab_hint_iv);
		messageHint = (ImageView) findViewById(R.id.message_tab_hint_iv);
		personHint = (ImageView) findViewById(R.id.person_tab_hint_iv);

		// From here packetArrived receives packets until UninstallProcessor runs in onDestroy.
		ProtocalHandler.getInstance().installProcessor(this);
		// Codes 1012, 1013 and 1014 select the friend, message and person tabs. A missing extra
		// (0), 1011 or any other value falls to default and leaves HOME showing. For example,
		// showNotificationMsg(msg, 3) stores 1013, which maps to MESSAGE here.
		int tab_tag = getIntent().getIntExtra("tab_tag", 0);
		switch (tab_tag) {
		case 1012:

			mTabHost.setCurrentTabByTag("FRINED");
			setTabUnselected();
			friendAlbumBtn.setSelected(true);
			friendAlbumLayout.setBackgroundColor(blueColor);
			break;
		case 1013:

			mTabHost.setCurrentTabByTag("MESSAGE");
			setTabUnselected();
			messageBtn.setSelected(true);
			messageLayout.setBackgroundColor(blueColor);
			break;	
		case 1014:

			mTabHost.setCurrentTabByTag("PERSON");
			setTabUnselected();
			personBtn.setSelected(true);
			personLayout.setBackgroundColor(blueColor);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener so packets stop reaching this activity once it is destroyed.
		ProtocalHandler.getInstance().UninstallProcessor(this);
		((InShareApplication)getApplication()).removeAct(this);
	}

	/**
	 * 设置各个界面 Intent
	 */
	private void setupIntent() {
		// Tag strings here must match those passed to setCurrentTabByTag exactly, including the
		// spelling "FRINED".
		mTabHost.addTab(mTabHost
				.newTabSpec("HOME")
				.setIndicator("HOME", null).setContent(mHomeIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("FRINED")
				.setIndicator("FRINED", null).setContent(mFriendIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("DISCOVERY")
				.setIndicator("DISCOVERY", null).setContent(mDiscoveryIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("MESSAGE")
				.setIndicator("MESSAGE", null).setContent(mMessageIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("PERSON")
				.setIndicator("PERSON", null).setContent(mPersonIntent));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Dot visibility is rebuilt from the saved AppSetting flags, so any flag set or cleared
		// while the activity was paused shows up on return.
		showBottomItemRedPoint();

		// 动态注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		mBroadcastReceiver = new myBroadcastReceiver();
		// The receiver only calls showBottomItemRedPoint, so sending this action makes the bar
		// re-read the flags immediately.
		this.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Codes 1000–1003 map to the album, friend, message and person dots. It only ever shows dots;
	 * hiding is done only by showBottomItemRedPoint. Posting here keeps view changes on the thread
	 * that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000: /* 影集消息 */
				myAlbumHint.setVisibility(View.VISIBLE);
				break;
			case 1001:
				friendAlbumHint.setVisibility(View.VISIBLE);
				break;
			case 1002: /* 消息 */
				messageHint.setVisibility(View.VISIBLE);
				break;
			case 1003:
				personHint.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Each case switches the tab first, then resets the whole bar, then highlights one item. The
	 * reset has to come before the highlight, or it would overwrite it.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_album_layout:
			mTabHost.setCurrentTabByTag("HOME");
			setTabUnselected();
			myAlbumBtn.setSelected(true);
			myAlbumLayout.setBackgroundColor(blueColor);
			break;
		case R.id.friend_album_layout:
			mTabHost.setCurrentTabByTag("FRINED");
			setTabUnselected();
			friendAlbumBtn.setSelected(true);
			friendAlbumLayout.setBackgroundColor(blueColor);
			break;
		case R.id.discovery_layout:
			mTabHost.setCurrentTabByTag("DISCOVERY");
			setTabUnselected();
			discoveryAlbumBtn.setSelected(true);
			discoveryLayout.setBackgroundColor(blueColor);
			break;
		case R.id.message_layout:
			mTabHost.setCurrentTabByTag("MESSAGE");
			setTabUnselected();
			messageBtn.setSelected(true);
			messageLayout.setBackgroundColor(blueColor);
			break;
		case R.id.person_layout:
			mTabHost.setCurrentTabByTag("PERSON");
			setTabUnselected();
			personBtn.setSelected(true);
			personLayout.setBackgroundColor(blueColor);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns all five bar items to unselected, with a white background.
	 */
	private void setTabUnselected() {
		myAlbumBtn.setSelected(false);
		friendAlbumBtn.setSelected(false);
		discoveryAlbumBtn.setSelected(false);
		messageBtn.setSelected(false);
		personBtn.setSelected(false);

		myAlbumLayout.setBackgroundColor(whiteColor);
		friendAlbumLayout.setBackgroundColor(whiteColor);
		discoveryLayout.setBackgroundColor(whiteColor);
		messageLayout.setBackgroundColor(whiteColor);
		personLayout.setBackgroundColor(whiteColor);

	}

	/**
	 * Each dot mirrors one saved flag: a false flag hides its dot with GONE and a true flag shows
	 * it.
	 */
	protected void showBottomItemRedPoint() {
		if (!AppSetting.isShowAlbumMsgRedPoint(this)) {
			myAlbumHint.setVisibility(View.GONE);
		} else {
			myAlbumHint.setVisibility(View.VISIBLE);
		}
		if (!AppSetting.isShowFriendAlbumRedPoint(this)) {
			friendAlbumHint.setVisibility(View.GONE);
		} else {
			friendAlbumHint.setVisibility(View.VISIBLE);
		}
		if (!AppSetting.isShowMsgRedPoint(this)) {
			messageHint.setVisibility(View.GONE);
		} else {
			messageHint.setVisibility(View.VISIBLE);
		}
		if (!AppSetting.isShowPersonalRedPoint(this)) {
			personHint.setVisibility(View.GONE);
		} else {
			personHint.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示通知消息
	 */
	protected void showNotificationMsg(String msg, int whichActivity) {

		// 得到NotificationManager对象
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(ns);
		// 创建一个Notification
		int icon = R.drawable.icon; // 指定在通知栏中显示的小图标
		CharSequence tickerText = msg; // 指定当该通知第一次被通知管理器激活时在status
										// bar显示的文本
		long when = System.currentTimeMillis(); // 指定通知被发现的时间点
		// This temporary Notification only carries the chosen defaults into the builder below.
		// Voice on with a normal ringer gives DEFAULT_ALL; otherwise shake on gives
		// DEFAULT_VIBRATE; otherwise defaults stays 0, with no sound or vibration.
		Notification notification = new Notification();

		// 振动提示和声音提示
		if (Constants.userinfo.getOpenvoice() == 1 && isAudioNormal()) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else {
			if (Constants.userinfo.getOpenshake() == 1) {

				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
		}

		CharSequence contentTitle = MainActivity.this.getString(R.string.app_name); // 指定通知中心的标题
		CharSequence contentText = msg; // 指定通知中心栏的内容
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(this, WelcomeActivity.class);
		Bundle bundle = new Bundle();
		// whichActivity values 1–4 map to tab_tag 1011–1014; any other value leaves the bundle
		// empty. 1011 falls into onCreate's default, so it opens on HOME.
		switch (whichActivity) {
		case 1:
			bundle.putInt("tab_tag", 1011);
			break;
		case 2:
			bundle.putInt("tab_tag", 1012);
			break;	
		case 3:
			bundle.putInt("tab_tag", 1013);
			break;
		case 4:
			bundle.putInt("tab_tag", 1014);
			break;
		default:
			break;
		}
		notificationIntent.putExtras(bundle);
		// 指定从点击通知栏打开Activity
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so each new notification
		// refreshes the extras of the same pending intent.
		notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		// FLAG_AUTO_CANCEL dismisses the notification when tapped. The fixed id 2 below means each
		// new notification replaces the previous one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(2, notification);
	}

	public boolean isAudioNormal() {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(
				Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes both return false, which suppresses the sound defaults
		// in showNotificationMsg.
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * True only if a running process whose name equals the package name has IMPORTANCE_FOREGROUND;
	 * a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断是否锁屏
	 */
	public boolean isKeyguard() {
		KeyguardManager mKeyguardManager = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard is restricting input, e.g. on the lock screen; packetArrived
		// then shows a notification even if the app is in front.
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Its only job is to make the bar re-read the dot flags when the refresh action arrives.
	 */
	public class myBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showBottomItemRedPoint();
		}

	}

	/**
	 * Called with shake on whenever a push targets a tab that is not currently shown.
	 */
	protected void startVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Waits 100 ms, vibrates 400 ms, waits 100 ms, vibrates 400 ms; a repeat index of -1 plays
		// the pattern once.
		long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Service types 1010, 1012 and 1011 are handled; all others are ignored. For each handled
	 * type, a system notification is posted only when the app is not in front or the screen is
	 * locked.
	 */
	@Override
	public void packetArrived(InPacket in) {
		switch (in.GetServiceType()) {
		case 1010:

			// Tab 0 is HOME; when it is already showing, no dot, flag or vibration is added for
			// album pushes.
			if (mTabHost.getCurrentTab() != 0) {
				
				System.out.println("main_IN____home______");
				if (Constants.userinfo.getOpenshake() == 1) {
					startVibrator();
				}
				handler.sendEmptyMessage(1000);
				AppSetting.setRefreshAlbumMsg(this, true); 
				AppSetting.setShowAlbumMsgRedPoint(this, true);				
			}
			// 显示通知栏消息
			if (isAppOnForeground() && !isKeyguard()) {

			} else {
				// These packets are read as PushMsgInPacket to get the text for the notification.
				PushMsgInPacket packet = (PushMsgInPacket) in;
				PushMsgInBean msgInBean = packet.pushMsgInBean;
				showNotificationMsg(msgInBean.getContent(), 1);
			}
			break;
			
		case 1012:
			// Tab 1 is FRINED, per setupIntent's add order.
			if (mTabHost.getCurrentTab() != 1) {

				System.out.println("main_朋友影集---------");
				if (Constants.userinfo.getOpenshake() == 1) {
					startVibrator();
				}
				handler.sendEmptyMessage(1001);
				AppSetting.setRefreshFriendAlbum(this, true);
				AppSetting.setShowFriendAlbumRedPoint(this, true);
				
			}
			// 显示通知栏消息
			if (isAppOnForeground() && !isKeyguard()) {

			} else {
				PushMsgInPacket packet = (PushMsgInPacket) in;
				PushMsgInBean msgInBean = packet.pushMsgInBean;
				showNotificationMsg(msgInBean.getContent(), 2);
			}
			break;	
		// is_msg 1 gives a message dot (suppressed while tab 3 is shown); is_msg 0 gives a person
		// dot (suppressed while tab 4 is shown). The vibration checks depend only on the current
		// tab, not on is_msg.
		case 1011: /* 通知与消息 */
			PushMsgInPacket packet = (PushMsgInPacket) in;
			PushMsgInBean msgInBean = packet.pushMsgInBean;
			if (mTabHost.getCurrentTab() != 3) {

				System.out.println("main_IN______msg____");
				if (Constants.userinfo.getOpenshake() == 1) {
					startVibrator();
				}
				if (msgInBean.getIs_msg() == 1) {
					handler.sendEmptyMessage(1002);
					AppSetting.setRefreshMsg(this, true); 
					AppSetting.setShowMsgRedPoint(this, true);
				}
			}
			if (mTabHost.getCurrentTab() != 4) {

				System.out.println("main_IN______notice____");
				if (Constants.userinfo.getOpenshake() == 1) {
					startVibrator();
				}
				if ( msgInBean.getIs_msg() == 0) {
					handler.sendEmptyMessage(1003);
					AppSetting.setShowPersonalRedPoint(this, true); 
				}
			}
			// A push whose content contains this fixed phrase also sets the friend-album dot and
			// refresh flag, whichever tab is showing.
			if(msgInBean.getContent().contains("可以相互查看对方加入的影集")){
				handler.sendEmptyMessage(1001);
				AppSetting.setRefreshFriendAlbum(this, true);
				AppSetting.setShowFriendAlbumRedPoint(this, true);
			}

			// 显示通知栏消息
			if (isAppOnForeground() && !isKeyguard()) {

			} else {
				// is_msg 0 leads to tab_tag 1014 (PERSON); any other value leads to 1013
				// (MESSAGE).
				if ( msgInBean.getIs_msg() == 0) {
					showNotificationMsg(msgInBean.getContent(), 4);
				}else{
					showNotificationMsg(msgInBean.getContent(), 3);
				}
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Accepts every packet; all filtering happens in packetArrived's switch on the service type.
	 */
	@Override
	public boolean accept(InPacket in) {
		return true;
	}

}
