/*
 * Startup screen: onCreate loads the saved user and socket config from DBHelper into Constants,
 * records screen size, density and the AppSetting latitude and longitude there, sends the init
 * request, and posts jump to run after DELAY. jump picks the next screen from Constants.userinfo,
 * so that value must be loaded before jump runs.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.InitHandler;
import com.talbevel.inshare.http.request.InitRequest;

/**
 * 启动页：恢复本地保存的用户与推送配置，记下屏幕尺寸，稍候（等 PushService 绑定完成）
 * 已登录则进入 MainActivity（转交通知带来的 tab_tag），否则进入引导页 WhatsPagerActivity。
 */
public class WelcomeActivity extends BaseActivity {

	/** 停留时间，期间 InShareApplication 绑定 PushService */
	private static final long DELAY = 1500;

	/**
	 * Created on the main thread, so the delayed jump and InitHandler's messages both run there;
	 * handleMessage takes no action for any message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 33 = 初始化数据已由 InitHandler 保存；-1/1 启动时不提示
		}
	};

	private Runnable jump = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			if (Constants.userinfo != null) {
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				// Passes on the tab the launching intent asked for, or 0 when it carried none.
				intent.putExtra("tab_tag", getIntent().getIntExtra("tab_tag", 0));
			} else {
				intent.setClass(WelcomeActivity.this, WhatsPagerActivity.class);
			}
			startActivity(intent);
			// Finishing keeps the splash out of the back stack.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		// 恢复登录状态
		Constants.userinfo = DBHelper.getInstance().getUserInfo();
		Constants.socket_config = DBHelper.getInstance().getSocket_config();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constants.WIDTH_PIXELS = dm.widthPixels;
		Constants.HEIGHT_PIXELS = dm.heightPixels;
		Constants.DENSITY = dm.density;

		Constants.UserAgent.latitude = AppSetting.getLocationLatitude(this);
		Constants.UserAgent.longitude = AppSetting.getLocationLongitude(this);

		getInitData();
		handler.postDelayed(jump, DELAY);
	}

	/**
	 * 取初始化数据（版本、照片提醒），InitHandler 自行保存
	 */
	private void getInitData() {
		InitRequest request = new InitRequest();
		// A version string that is not a plain float, such as one with two dots, or a null one,
		// makes parseFloat throw; the request then goes out without app_version.
		try {
			request.setApp_version(Float.parseFloat(InShareApplication.getInstances().getVersion()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setOs_version(Constants.UserAgent.osversion);
		new InitHandler(handler).excute(request);
	}

	@Override
	protected void onDestroy() {
		// Leaving before DELAY ends cancels the pending jump, so no next screen opens after the
		// splash is gone.
		handler.removeCallbacks(jump);
		super.onDestroy();
	}
}
