/*
 * Bound service that clients reach through a Messenger. On creation it starts the repeating
 * heartbeat alarm aimed at OnAlarmReceiver and hands its context to ProtocalHandler. LOGIN_SERVER
 * sends a login request and re-registers the alarm. KICK_OUT releases the handler, clears the
 * user, cancels the alarm, and then either opens WhatsPagerActivity or posts a notification.
 * GET_RESULT replies with a running counter, and destroying the service cancels the alarm.
 */
package com.talbevel.inshare.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.WhatsPagerActivity;
import com.talbevel.inshare.receiver.OnAlarmReceiver;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.util.List;

public class PushService extends Service {
	/**
	 * Values of msg.what that clients send to the Messenger.
	 */
	public  static final int GET_RESULT = 0x1;
	public  static final int LOGIN_SERVER = 0x2;
	public  static final int KICK_OUT = 0x3;
	
	private RecommandAlarm mAlarm;
	
	private final Messenger mMessenger = new Messenger(new Handler() {
		// Counter returned as arg1 of each GET_RESULT reply; the first reply carries 1, the next
		// 2, and so on.
		private int remoteInt = 1;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case LOGIN_SERVER:
					ProtocalHandler.getInstance().sendLoginRequest();
					if (null == mAlarm) {
						mAlarm = new RecommandAlarm(PushService.this, OnAlarmReceiver.class);
					}
					// Registering again with the same PendingIntent replaces the existing schedule
					// rather than adding a second one.
					mAlarm.registerAlarm();
					break;
				case KICK_OUT:
					KickOut();
					break;
			}
			// GET_RESULT is handled outside the switch, and the client must set msg.replyTo for
			// the reply.
			if (msg.what == GET_RESULT) {
				try {
					msg.replyTo.send(Message.obtain(null, GET_RESULT, remoteInt++, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// Every other code, including LOGIN_SERVER and KICK_OUT, also reaches the base
				// Handler, whose handleMessage does nothing.
				super.handleMessage(msg);
			}
		}
	});
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The repeating alarm's first trigger is now, so a heartbeat or login attempt follows
		// right away.
		if (null == mAlarm) {
			mAlarm = new RecommandAlarm(this, OnAlarmReceiver.class);
		}
		mAlarm.registerAlarm();
		// InShareApplication has already initialised the handler; from here on it uses this service
		// as its context.
		ProtocalHandler.getInstance().init(PushService.this);
	}

	@Override
	public void onStart(Intent intent, int ids) {
		super.onStart(intent, ids);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (null != mAlarm) {
			// Stops further heartbeat broadcasts once the service is gone.
			mAlarm.cancelAlarm();
		}
		}

	
	/**
	 * The alarm must be cancelled here. Otherwise OnAlarmReceiver would see the session as not
	 * logged in and keep sending login requests for the kicked-out account.
	 */
	protected void KickOut() {
		//退出登陆
		ProtocalHandler.getInstance().release();
		
		//清除用户登陆信息
		Constants.userinfo = null;
		InShareApplication mApp = (InShareApplication) this.getApplication();
		mApp.logout();
		
		//停止心跳
		if (null != mAlarm) {
			mAlarm.cancelAlarm();
		}
		
		//是否为顶层，如果是，转到首页
		if( getPackageName().equalsIgnoreCase(getCurrentTopActivity()) ){
			Toast.makeText(getApplicationContext(), "你的账号在其他地方登陆！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getApplicationContext(),WhatsPagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}else
		{
			//发送notification
			showNotificationKickOut();
		}
	}
	
	private String getCurrentTopActivity()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskInfo = am
				.getRunningTasks(1);

		// Takes the first entry of the list getRunningTasks(1) returns, so it assumes at least one
		// task is running.
		String activityName = taskInfo.get(0).topActivity.getPackageName();
		return activityName;
	}
	
	/**
	 * 发出Notification的method.
	 */
	private void showNotificationKickOut(){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = 
			(NotificationManager) getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "您的账号在其他地方登陆";
		long when = System.currentTimeMillis();

		Notification notification = new Notification();

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = "您的账号在其他地方登陆，点击登陆";

		Intent notificationIntent = new Intent(this, WhatsPagerActivity.class);

		Bundle extras = new Bundle();
		extras.putString("operation_status", "0");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); //PendingIntent.FLAG_UPDATE_CURRENT 使用当前的Intent内容进行更新

		notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// ID 1 keeps this notice separate from the photo reminder, which uses ID 2.
		mNotificationManager.notify(1, notification);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients communicate only through this Messenger binder; the handler above processes
		// their messages one at a time.
		return mMessenger.getBinder();
	}

}
