/*
 * On each broadcast it receives, it checks for an active network. If there is one, it logs the
 * mobile and wifi states and then sends a heartbeat when logged in or a login request when not.
 * With no active network it only logs the action.
 */
package com.talbevel.inshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.LogUtil;

public class OnConnectionChange extends BroadcastReceiver {
    public static final int GET_NOTIFY = 3;

    public static long nlastGetNotifyTime = 0;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("OnConnectionChange startedACTION:" + intent.getAction());
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection, so nothing is sent that could not reach the
		// server.
		if (activeNetInfo != null) {
			// A device without a mobile radio (or without wifi) has no entry for it.
			LogUtil.d("mobile:" + (mobNetInfo != null && mobNetInfo.isConnected()) + "\nwifi:"
					+ (wifiNetInfo != null && wifiNetInfo.isConnected()) + "\nactive:"
					+ activeNetInfo.getTypeName());
			// Same choice as the heartbeat alarm in OnAlarmReceiver, so a regained connection
			// re-logs in or refreshes the session at once rather than waiting for the next alarm.
			if(ProtocalHandler.getInstance().isLogined())
        	{
        		ProtocalHandler.getInstance().sendHeartBeat();
        	}
        	else
        	{
        		ProtocalHandler.getInstance().sendLoginRequest();
        	}
		}
    }
	
}
