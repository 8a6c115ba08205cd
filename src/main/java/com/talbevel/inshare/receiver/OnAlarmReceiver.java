/*
 * Handles broadcasts. For the heartbeat alarm action, it sends a heartbeat when logged in and
 * otherwise a login request. Then, on every broadcast, it adds the images that MediaStore has
 * gained since the stored sync time to a stored reminder count and moves the sync time to now. If
 * the app init data exists and the count has reached its threshold, it checks whether now is
 * within a minute of one of the configured "HH:mm" reminder times. If so, it posts a notification,
 * records the reminder time and resets the count to zero.
 */
package com.talbevel.inshare.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.MediaStore;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnAlarmReceiver extends BroadcastReceiver {
    public static final int GET_NOTIFY = 3;

    public static long nlastGetNotifyTime = 0;
    /**
     * Formats the current time as 24-hour "HH:mm", so characters 0-2 are the hour and 3-5 the
     * minutes.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("onReceive startedACTION:" + intent.getAction());
        if("com.talbevel.inshare.intent.action.ACTION_ALARM_HEART_BEAT".equalsIgnoreCase(intent.getAction()))
        {
        	if(ProtocalHandler.getInstance().isLogined())
        	{
        		ProtocalHandler.getInstance().sendHeartBeat();
        	}
        	else
        	{
        		ProtocalHandler.getInstance().sendLoginRequest();
        	}
        }

        // 上次同步后手机里新增的照片计入提醒数
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
        		MediaStore.Images.Media.DATE_ADDED + ">?", new String[] { AppSetting.getSynImagesDate(context) }, null);
        if (cursor != null) {
        	AppSetting.saveRemindImagesCount(context, AppSetting.getRemindImagesCount(context) + cursor.getCount());
        	// Stores seconds because MediaStore DATE_ADDED is in seconds, so the next query's ">?"
        	// compares like with like.
        	AppSetting.saveSynImagesDate(context, String.valueOf(System.currentTimeMillis() / 1000));
        	cursor.close();
        }

        int newImagesCount = AppSetting.getRemindImagesCount(context);
        InitResponseData initData = DBHelper.getInstance().getAppInitData();
        if(initData == null)return;
        // The reminder times come as a comma-separated list, such as "09:00,20:30".
        String[] times = initData.getImage_remind().split(",");
        int imagesRemindCount = initData.getRemind_count();
        // Returns unless the threshold is at least 1 and the count has reached it. For example, a
        // threshold of 5 with 3 new images returns here.
        if(times == null || imagesRemindCount < 1 || newImagesCount < imagesRemindCount)return;
        
        
        for (String remindTime : times) {
			// Each entry must be exactly two-digit hour, separator, two-digit minutes. Only
			// entries in the current hour are checked further.
			if(remindTime.substring(0, 2).equals(formatter.format(new Date()).substring(0, 2))){
				String remindMin = remindTime.substring(3, 5);
				String curMin = formatter.format(new Date()).substring(3, 5);
				// For a reminder at "20:30", 20:31 gives a difference of 1 and notifies, while
				// 20:32 gives 2 and does not.
				int minuteDiff = Math.abs(Integer.parseInt(remindMin) - Integer.parseInt(curMin));
				if(minuteDiff < 2){
					showNotificationMsg(context, newImagesCount);
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					AppSetting.saveRemindImagesDate(context, formatter2.format(new Date()));
					// Resetting the count means the threshold must be reached again before the
					// next reminder. The return limits each broadcast to one notification.
					AppSetting.saveRemindImagesCount(context, 0);
					return;
				}
			}
		}
    }
  
    
    /**
	 * 发出Notification的method.
	 */
	private void showNotificationMsg(Context ctx, int count) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "您手机里新增了" + count + "张照片，创建影集，邀请朋友，影享帮您收集更多照片。";
		long when = System.currentTimeMillis();

		Notification notification = new Notification();
		
		// With user info, the voice setting plus a normal ringer gives sound and vibration.
		// Failing that, the shake setting gives vibration only. Otherwise defaults stays 0 and the
		// notification is silent. Without user info, all defaults apply.
		if(Constants.userinfo != null){
			if(Constants.userinfo.getOpenvoice() == 1 && isAudioNormal(ctx)){
				notification.defaults = Notification.DEFAULT_ALL;
			}else if(Constants.userinfo.getOpenshake() == 1){
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
		}else{
			notification.defaults = Notification.DEFAULT_ALL;
		}

		CharSequence contentTitle = ctx.getString(R.string.app_name);
		CharSequence contentText = "您手机里新增了" + count + "张照片，创建影集，邀请朋友，影享帮您收集更多照片。";

		Intent notificationIntent = new Intent(ctx, WelcomeActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); //PendingIntent.FLAG_UPDATE_CURRENT 使用当前的Intent内容进行更新

		// Only the defaults chosen above carry over from the placeholder Notification into the
		// built one.
		notification = new Notification.Builder(ctx).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// ID 2 makes each new reminder replace the previous one. PushService uses ID 1 for its
		// kick-out notice, so the two never overwrite each other.
		mNotificationManager.notify(2, notification);
	}
	
	/**
	 * Returns true only for RINGER_MODE_NORMAL; silent and vibrate modes give false.
	 */
	public boolean isAudioNormal(Context ctx){
		AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			return true;
		return false;
	}
}
