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
		if (activeNetInfo != null) {
			// Only the active network is null-checked; a missing mobile or wifi entry throws here.
			LogUtil.d("mobile:" + mobNetInfo.isConnected() + "\nwifi:"
					+ wifiNetInfo.isConnected() + "\nactive:"
					+ activeNetInfo.getTypeName());
			// Any connectivity change with an active network re-sends a heartbeat or login, as the
			// alarm does.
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
