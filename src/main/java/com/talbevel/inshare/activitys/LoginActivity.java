/*
 * Signs the user in with a phone number and password and, on success, stores the returned session
 * in several places before handing over to the main screen. initPage pre-fills the saved nickname,
 * round avatar and phone. login checks the input, and getLoginData sends the request, whose reply
 * arrives on handler. handler then sets unread markers and starts MainActivity. It keeps user and
 * socket settings in static fields and the database, sends the socket login, saves the profile,
 * copies bound weibo tokens into their token stores and finishes.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.WeiboBind;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.LoginHandler;
import com.talbevel.inshare.http.request.LoginRequest;
import com.talbevel.inshare.http.response.LoginResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.List;

public class LoginActivity extends BaseActivity {
	private EditText userTel;
	private EditText passWord;
	/**
	 * Set to this in initPage; handler uses it for intents and settings.
	 */
	private Context context;
	private TextView nickName;
	private TextView rePassword;
	public BitmapUtils bitmapUtils;
	private ScrollView mScrollView;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setTitle("登录");
		initPage();
	}

	private void initPage() {
		context = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.left_tv)).setText("取消");
		((Button) findViewById(R.id.right_tv)).setText("确定");
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		nickName = (TextView) findViewById(R.id.nick_name_tv);
		rePassword = (TextView) findViewById(R.id.retrieve_password_tv);
		rePassword.setOnClickListener(this);
		userTel = (EditText) findViewById(R.id.tel_et);
		userTel.setOnClickListener(this);
		passWord = (EditText) findViewById(R.id.password_et);
		passWord.setOnClickListener(this);
		// Any editor action on the password field, such as the keyboard's done key, submits the
		// form. Returning true consumes the action.
		passWord.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				login();
				return true;
			}
			
		});
		String username = AppSetting.getUserName(this);
		if (!TextUtils.isEmpty(username)) {
			nickName.setText(username);
		}
		String userAvator = AppSetting.getUserAvator(this);
		// The image loader is built only when a saved avatar exists; otherwise bitmapUtils stays
		// null.
		if (!TextUtils.isEmpty(userAvator)) {
			bitmapUtils = new BitmapUtils(this);
			// The same placeholder is used while loading and on failure. RGB_565 stores 2 bytes
			// per pixel, against 4 for ARGB_8888.
			bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bmBitmapDisplayConfig = new BitmapDisplayConfig();
			bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.photo_default));
			bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(
					R.drawable.photo_default));
			bmBitmapDisplayConfig.setShowOriginal(false);
			bmBitmapDisplayConfig.setRoundStyle(true);
			bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS*80);
			bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(((ImageView) findViewById(R.id.avatar_iv)),
					userAvator, bmBitmapDisplayConfig);
		}
		String phone = AppSetting.getUserPhone(this);
		if (!TextUtils.isEmpty(phone)) {
			userTel.setText(phone);
		}
	}

	private void getLoginData(String mobile, String passwd) {
		// Opens the loading dialog; handler closes it on every reply.
		loadingDialog();
		LoginRequest request = new LoginRequest();
		request.setAccount(mobile);
		request.setPassword(passwd);
		new LoginHandler(handler).excute(request);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before the switch, so a reply with an unexpected what code also
			// ends it.
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				LoginResponseData responseData = (LoginResponseData) msg.obj;
				// A success without data leaves the user on this screen with nothing shown.
				if(responseData!=null){
					Intent intent = new Intent(context, MainActivity.class);
					UserInfo userinfo = responseData.getUserinfo();
					// Each positive count turns on an unread marker. A count of zero leaves the
					// stored flag as it was, so these flags are never cleared here.
					if(userinfo.getNew_album_msg()>0){
						AppSetting.setShowAlbumMsgRedPoint(context, true);
					}
					if(userinfo.getNew_msg()>0){
						AppSetting.setShowMsgRedPoint(context, true);
					}
					if(userinfo.getNew_friend_msg()>0){
						AppSetting.setShowFriendAlbumRedPoint(context, true);
					}
					if(userinfo.getNew_notice()>0){
						AppSetting.setShowPersonalRedPoint(context, true);
					}
					startActivity(intent);
					//保存登陆用户信息和socket服务器配置文件到静态变量里面
					Constants.userinfo = userinfo;
					Constants.socket_config = responseData.getSocket_config();
					//保存登陆用户信息和socket服务器配置文件到数据库
					DBHelper.getInstance().saveUserInfo(Constants.userinfo);
					DBHelper.getInstance().saveSocketConfig(Constants.socket_config);
					//发送给socket登陆请求
					ProtocalHandler.getInstance().sendLoginRequest();
					//保存用户信息到配置文件
					AppSetting.setUserInfo(LoginActivity.this, userinfo.getNickname(),userinfo.getAvatar(), userTel.getText().toString());
					//保存用户登陆信息到授权信息里面
					List<WeiboBind> weiboBindList = userinfo.getWeibo_bind();
					// A user with no bindings skips straight to finish.
					if(weiboBindList!=null){
						for (WeiboBind weiboBind : weiboBindList) {
							//新浪微博
							if(weiboBind.getBind_type()==1){
								// Only the token string is set. The uid must parse as a decimal
								// long, since Long.valueOf throws NumberFormatException otherwise.
								Oauth2AccessToken accessToken = new Oauth2AccessToken();
								accessToken.setToken(weiboBind.getAccessTokenKey());
								AccessTokenKeeper.keepAccessToken(context, accessToken);
								//保存微博关联用户的id
								AccessTokenKeeper.keepUid(context, Long.valueOf(weiboBind.getUserIDKey()));
							}
							//腾讯微博
							if(weiboBind.getBind_type()==2){
								  // The Tencent SDK's shared preferences receive the bound token,
								  // expiry, open id, refresh token and name.
								  Util.saveSharePersistent(context, "ACCESS_TOKEN", weiboBind.getAccessTokenKey());  
						          Util.saveSharePersistent(context, "EXPIRES_IN", weiboBind.getExpirationDateKey());  
						          Util.saveSharePersistent(context, "OPEN_ID", weiboBind.getUserIDKey());  
						          Util.saveSharePersistent(context, "REFRESH_TOKEN", weiboBind.getRefresh_token());
						          Util.saveSharePersistent(context, "NAME", weiboBind.getName());
						          Util.saveSharePersistent(context, "CLIENT_ID", String.valueOf(801259999));
						          // Stored in whole seconds: milliseconds divided by 1000, with
						          // the remainder dropped.
						          Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis()/1000l)); 
							}
						}
					}
					// finish follows startActivity, so this screen is closed behind the main one.
					finish();
				}
				break;
			case -1:
			case 1:
				toast(LoginActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.left_tv:
			// Hides the soft keyboard before closing the screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.right_tv:
			login();
			break;
		case R.id.tel_et:
		case R.id.password_et:
			// Scrolls to the bottom after 200 ms rather than at once. A posted Runnable runs as
			// its callback and never reaches handleMessage, so the loading dialog is left alone.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 200);
			break;
		case R.id.retrieve_password_tv:
			Intent intent = new Intent(this, RetrievePasswordActivity.class);
			startActivity(intent);
		}
	}
	
	private void login(){
		String mobile = userTel.getText().toString();
		String password = passWord.getText().toString();
		// An empty phone or password returns silently, with no message. A number that isNumeric
		// rejects gets a toast instead of a request.
		if ("".equals(mobile) || "".equals(password)) {
		}else{
			if(Constants.isNumeric(mobile)){
				getLoginData(mobile, password);
			}else{
				toast(this, "请输入正确的电话号码!");
			}
		}
	}
}
