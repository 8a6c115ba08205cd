/*
 * Runs a five-page guide pager that moves itself forward every three seconds and offers register,
 * login and third-party sign-in entry points. When the MyCount timer finishes it posts message 100
 * to the shared handler, which moves one page forward and restarts the timer; touches on the pager
 * cancel the timer and start it again. Sign-in goes through inherited SnsBaseActivity hooks:
 * OnAuthComplete fetches the profile, the matching On...UserInfoComplete parses it, and DoSnsLogin
 * sends it to the server. The handler then stores the reply and opens MainActivity.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.ViewPagerAdapter;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.SnsLoginHandler;
import com.talbevel.inshare.http.request.SnsLoginRequest;
import com.talbevel.inshare.http.response.SnsLoginResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.LogUtil;
import com.talbevel.inshare.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsPagerActivity extends SnsBaseActivity implements View.OnClickListener {

	private ViewPager viewPager;

	/**
	 * Created at the end of onCreate; the handler and touch listener restart it, and onStop
	 * cancels it.
	 */
	private MyCount mCount;

	/**
	 * Dispatches on msg.what and closes the loading dialog first for every message, so code 2
	 * closes the dialog and then reopens it. Code 0 expects a SnsLoginResponseData in msg.obj;
	 * codes -1 and 1 expect a String to toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			
			case -1:
				String reason = (String) msg.obj;
				Toast.makeText(WhatsPagerActivity.this, reason, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				SnsLoginResponseData response = (SnsLoginResponseData) msg.obj;
				if (response != null) {
					// The login result is kept both in the shared Constants fields and in the
					// database before leaving. finish() removes this activity, so going back from
					// MainActivity does not return here.
					Constants.userinfo  = response.getUserinfo();
					Constants.socket_config = response.getSocket_config();
					DBHelper.getInstance().saveUserInfo(Constants.userinfo);
					DBHelper.getInstance().saveSocketConfig(Constants.socket_config);
					Intent intent = new Intent(WhatsPagerActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 1:
				String errorString = (String) msg.obj;
				Toast.makeText(WhatsPagerActivity.this,errorString, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loadingDialog();
				break;
			case 100:
				// Timer finished: advance to the next guide page, stop on the last one
				int item = viewPager.getCurrentItem();
				// Index 4 is the last of the five pages added in onCreate, so adding or removing a
				// page means changing this number. On that page the timer is cancelled instead of
				// wrapping to the first page.
				if (item == 4) {
					isContinue = false;
					mCount.cancel();
				} else {
					item++;
					viewPager.setCurrentItem(item, true);
					mCount.start();
				}
				break;
			case 111:
				isContinue = true;
				break;
			default:
				break;
			}
		};
	};

	int timerFinishMsg = 100;
	boolean isContinue = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_pager_activity);
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.whats_fornew_one, null);
		View view2 = inflater.inflate(R.layout.whats_fornew_two, null);
		View view3 = inflater.inflate(R.layout.whats_fornew_three, null);
		View view4 = inflater.inflate(R.layout.whats_fornew_four, null);
		View view5 = inflater.inflate(R.layout.whats_fornew_five, null);
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		findViewById(R.id.register_tv).setOnClickListener(this);
		findViewById(R.id.login_tv).setOnClickListener(this);
		findViewById(R.id.sina_login_iv).setOnClickListener(this);
		findViewById(R.id.qq_login_iv).setOnClickListener(this);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mCount.cancel();
					break;
				case MotionEvent.ACTION_UP:
					mCount.start();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Replace the pager's scroller to slow down page transitions
		try {
			Field mScroller;
			// Sets ViewPager's private mScroller field, by reflection, to a FixedSpeedScroller
			// whose mDuration is forced to 500, so the pager animates with it instead of its own
			// scroller. If either field is missing or inaccessible, a toast is shown and the pager
			// keeps its default scroller.
			mScroller = viewPager.getClass().getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this);

			Field duration = scroller.getClass().getDeclaredField("mDuration");
			duration.setAccessible(true);
			duration.set(scroller, 500);

			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			Toast.makeText(this, "something happened", Toast.LENGTH_LONG)
					.show();
		}

		mCount = new MyCount(3000, 1000);
		mCount.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the auto-advance while the activity is not visible; onResume does not restart it,
		// so it runs again only after the next touch release on the pager.
		mCount.cancel();
	}
	
	
	@Override
	public void onClick(View view) {
		// Register and login open their screens without finishing this one. The two icons start
		// the inherited Weibo and QQ sign-in flows, whose results come back through
		// OnAuthComplete.
		Intent intent =new Intent();
		switch (view.getId()) {
		case R.id.register_tv:
			intent.setClass(WhatsPagerActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_tv:
			intent.setClass(WhatsPagerActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.sina_login_iv:
			WeiboAuthor();
			break;
		case R.id.qq_login_iv:
			QQLogin();
			break;
		}
	}

	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(timerFinishMsg);
		}

		@Override
		public void onTick(long time) {

		}
	}


	/**
	 * Sends the profile from the sign-in provider to the server. The SnsLoginHandler reports back
	 * through this activity's handler.
	 */
	@Override
	protected void DoSnsLogin(String sAvatar, String sNickname, String sType,
			String sUnique) {
		SnsLoginRequest request = new SnsLoginRequest();
		request.setAvatar(sAvatar);
		request.setNickname(sNickname);
		request.setType(sType);
		request.setUnique(sUnique);
		new SnsLoginHandler(handler).excute(request);
	}

	@Override
	protected void DoSnsLoginFailure(String sType, String sReason) {
		closeLoadingDialog();
		LogUtil.d("DoSnsLoginFailure:" + sReason);
	}

	@Override
	protected void OnAuthComplete(SnsType snsType) {
		// Shows the loading dialog through the handler before the profile request; it stays up
		// until the next handler message or a failure closes it.
		handler.sendEmptyMessage(2);
		switch (snsType) {
		case SINAWEIBO:
			GetWeiboUserInfo(AccessTokenKeeper.readUid(this));
			break;
		case QQWEIBO:
			GetTQQUserInfo();
			break;
		case QQ:
			GetQQUserInfo();
			break;
		}
	}

	@Override
	protected void OnGetQQUserInfoComplete(JSONObject sResponse) {
		try {
			// The QQ id is the open id held by mTencent, not a field of the profile JSON. A
			// missing key raises JSONException and ends in DoSnsLoginFailure.
			DoSnsLogin(sResponse.getString("figureurl_qq_2"),
					sResponse.getString("nickname"), "qq.com",
					mTencent.getOpenId());
		} catch (JSONException e) {
			DoSnsLoginFailure("qq.com", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void OnGetWeiboUserInfoComplete(String sResponse) {
		try {
			JSONObject jo = new JSONObject(sResponse);
			DoSnsLogin(jo.getString("avatar_large"),
					jo.getString("screen_name"), "weibo.com",
					jo.getString("idstr"));
		} catch (JSONException e) {
			DoSnsLoginFailure("weibo.com", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void OnGetQQWeiboUserInfoComplete(String sResponse) {
			try {
				// The Tencent Weibo profile sits under a data object, unlike the flat Weibo
				// response above.
				JSONObject jo = new JSONObject(sResponse).getJSONObject("data");
				DoSnsLogin(jo.getString("head"), jo.getString("nick"),
						"t.qq.com", jo.getString("openid"));
			} catch (JSONException e) {
				DoSnsLoginFailure("t.qq.com", e.toString());
				e.printStackTrace();
			}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back counts; held-key repeats are ignored. It exits the whole
		// application through InShareApplication instead of finishing this activity, and any other
		// key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			return true;
		}
		return false;
	}

}
