/*
 * Wraps AlarmManager around one PendingIntent that broadcasts the heartbeat action to the given
 * receiver class. registerAlarm repeats it every two minutes with RTC, which does not wake the
 * device. registerNextAlarme replaces that with a single RTC_WAKEUP trigger two minutes ahead.
 * cancelAlarm removes whichever schedule is set.
 */
package com.talbevel.inshare.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbevel.inshare.util.LogUtil;

public class RecommandAlarm {

	private final AlarmManager mAlarmManager;
	private final PendingIntent mAlarmIntent;
	
	public long nlastGetNotifyTime = 0;
	public int last_get_notify = 0;
		
	/**
	 * 120000 ms is two minutes.
	 */
	public static final long INTER_ACTIVE = 120000;

	public static final int GET_NOTIFY = 3;
	
	public RecommandAlarm(Context srv, Class<? extends BroadcastReceiver> cls) {
		mAlarmManager = (AlarmManager)srv.getSystemService(Context.ALARM_SERVICE);					
		Intent i = new Intent(srv, cls);
		i.setAction("com.talbevel.inshare.intent.action.ACTION_ALARM_HEART_BEAT");
		// With request code 0 and the same action and receiver, instances built for one receiver
		// produce equal PendingIntents, so any of them can replace or cancel the schedule.
		mAlarmIntent = PendingIntent.getBroadcast(srv, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);	
	}
	
	public void registerAlarm() {
		mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), INTER_ACTIVE, mAlarmIntent);
		LogUtil.d("Register ACTIVE alarm INTER_ACTIVE is " + INTER_ACTIVE);
	}

	public void registerNextAlarme() {
		this.cancelAlarm();
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTER_ACTIVE, mAlarmIntent);
		LogUtil.d("registerNextAlarme ACTIVE alarm INTER_ACTIVE is " + INTER_ACTIVE);
	}
	
	public void cancelAlarm() {
		if (mAlarmManager != null && mAlarmIntent != null) {
			mAlarmManager.cancel(mAlarmIntent);
		}
	}
}
