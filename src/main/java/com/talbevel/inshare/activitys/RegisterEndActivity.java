/*
 * Final registration step: it collects a nickname, the password twice and an optional avatar, then
 * posts a RegisterRequest for the phone number and verification code passed in the launching
 * Intent. On success it sets up the signed-in session. onClick validates the form and calls
 * getVerCodeData, which hands the request to a RegisterHandler bound to the handler field, and the
 * reply comes back to the main thread as a Message. OnPhotoReady runs after selectPhoto and
 * supplies the image path that getVerCodeData attaches, so the avatar is only uploaded if it is
 * picked before submitting.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.WeiboBind;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.RegisterHandler;
import com.talbevel.inshare.http.request.RegisterRequest;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class RegisterEndActivity extends PhotoBaseActivity {

	private String name;
	private String tel;
	private ImageView avatar;
	private EditText nickName;
	private EditText passWord;
	private EditText repassWord;
	private String verCode;
	private Context context;
	/**
	 * Original (not thumbnail) path of the chosen avatar; it stays null when no photo was picked,
	 * and then the request carries no image.
	 */
	private String mHeadImagePath;

	/**
	 * Receives RegisterHandler results: what 0 carries a RegisterResponseData in obj, and 1 or -1
	 * carry error text in obj that is toasted. The loading dialog is closed first for every
	 * outcome.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				RegisterResponseData rrd = (RegisterResponseData) msg.obj;
				// A null response is ignored, which leaves the user on this screen with no
				// message.
				if (rrd != null) {
					Intent intent = new Intent(RegisterEndActivity.this,MainActivity.class);
					RegisterEndActivity.this.startActivity(intent);
					UserInfo userinfo = rrd.getUserinfo();
					// Each unread counter above zero turns on the matching red-dot flag, so the
					// main screen shows it on first display.
					if (userinfo.getNew_album_msg() > 0)
						AppSetting.setShowAlbumMsgRedPoint(
								RegisterEndActivity.this, true);
					if (userinfo.getNew_msg() > 0)
						AppSetting.setShowMsgRedPoint(
								RegisterEndActivity.this, true);
					if (userinfo.getNew_friend_msg() > 0)
						AppSetting.setShowFriendAlbumRedPoint(
								RegisterEndActivity.this, true);
					if (userinfo.getNew_notice() > 0)
						AppSetting.setShowPersonalRedPoint(context, true);

					// Session state is published in the static Constants fields and persisted
					// through DBHelper before the socket login request is sent.
					Constants.userinfo = userinfo;
					Constants.socket_config = rrd.getSocket_config();
					DBHelper.getInstance().saveUserInfo(Constants.userinfo);
					DBHelper.getInstance().saveSocketConfig(
							Constants.socket_config);
					ProtocalHandler.getInstance().sendLoginRequest();

					AppSetting.setUserInfo(RegisterEndActivity.this,
							userinfo.getNickname(), userinfo.getAvatar(), tel);

					// Copies each server-side binding into local token storage: bind_type 1 goes
					// through AccessTokenKeeper, bind_type 2 goes into shared-preference keys
					// through Util, and any other type is skipped.
					List<WeiboBind> weiboBindAll = userinfo.getWeibo_bind();
					if (weiboBindAll != null) {
						for (WeiboBind weiboBind : weiboBindAll) {
							if (weiboBind.getBind_type() == 1) {
								Oauth2AccessToken accessToken = new Oauth2AccessToken();
								accessToken.setToken(weiboBind
										.getAccessTokenKey());
								AccessTokenKeeper.keepAccessToken(context,
										accessToken);
								// Long.valueOf throws NumberFormatException if the stored user id
								// is not numeric, which would stop the rest of this handler.
								AccessTokenKeeper.keepUid(context,
										Long.valueOf(weiboBind.getUserIDKey()));
							}
							if (weiboBind.getBind_type() == 2) {
								Util.saveSharePersistent(context,
										"ACCESS_TOKEN",
										weiboBind.getAccessTokenKey());
								Util.saveSharePersistent(context, "EXPIRES_IN",
										weiboBind.getExpirationDateKey());
								Util.saveSharePersistent(context, "OPEN_ID",
										weiboBind.getUserIDKey());
								Util.saveSharePersistent(context,
										"REFRESH_TOKEN",
										weiboBind.getRefresh_token());
								Util.saveSharePersistent(context, "NAME",
										weiboBind.getName());
								Util.saveSharePersistent(context, "CLIENT_ID",
										"YOUR_TENCENT_WEIBO_CLIENT_ID");
								// Authorization time is stored in whole seconds: 1234567890123 ms
								// divided by 1000 gives 1234567890.
								Util.saveSharePersistent(
										context,
										"AUTHORIZETIME",
										String.valueOf(System
												.currentTimeMillis() / 1000l));
							}
						}
					}
					// Closes the registration screen so that Back from MainActivity does not
					// return here.
					RegisterEndActivity.this.finish();
				}
				break;
			case 1:
			case -1:
				String info = (String) msg.obj;
				toast(RegisterEndActivity.this, info);
				break;
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_end_activity);
		// The phone number and verification code come from the previous step's Intent extras and
		// are sent unchanged in the request.
		tel = getIntent().getStringExtra("tel");
		verCode = getIntent().getStringExtra("verCode");
		setTitle("注册");
		initPage();
	}

	private void initPage() {

		context = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("提交");
		avatar = (ImageView) findViewById(R.id.avatar_iv);
		avatar.setOnClickListener(this);
		((TextView) findViewById(R.id.tel_tv)).setText(tel);
		nickName = (EditText) findViewById(R.id.nike_name_et);
		passWord = (EditText) findViewById(R.id.password_et);
		repassWord = (EditText) findViewById(R.id.repassword_et);

	}

	/**
	 * Builds the request from the extras and the current field text; onClick has already checked
	 * that the passwords match. If the avatar file cannot be opened, the error is only printed and
	 * the request is sent without an image.
	 */
	private void getVerCodeData() {
		RegisterRequest registerRequest = new RegisterRequest();
		registerRequest.setAccount(tel);
		registerRequest.setVer_code(verCode);
		registerRequest.setNickname(nickName.getText().toString());
		registerRequest.setPassword(passWord.getText().toString());
		registerRequest.setRepassword(repassWord.getText().toString());
		if (mHeadImagePath != null) {
			File origin_image = new File(mHeadImagePath);
			try {
				registerRequest.setOrigin_image(origin_image);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		new RegisterHandler(handler).excute(registerRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Checks run in the order nickname, password, repeat password, then equality; the
			// first failing check shows its toast and nothing is sent.
			if (!"".equals(nickName.getText().toString())) {
				name = nickName.getText().toString();
				if (!"".equals(passWord.getText().toString())) {

					if (!"".equals(repassWord.getText().toString())) {
						if (passWord.getText().toString()
								.equals(repassWord.getText().toString())) {
							getVerCodeData();
						} else {
							toast(RegisterEndActivity.this, "输入的密码不一致");
						}

					} else {
						toast(RegisterEndActivity.this, "重复密码不能为空");
					}

				} else {
					toast(RegisterEndActivity.this, "密码不能为空");
				}
			} else {
				toast(RegisterEndActivity.this, "昵称不能为空");
			}
			break;
		case R.id.avatar_iv:
			selectPhoto();
			break;
		}
	}

	/**
	 * Shows the thumbnail as a preview but keeps the original path for upload.
	 */
	@Override
	protected void OnPhotoReady(String original_path, String thumbnail_path) {
		Drawable drawable = Drawable.createFromPath(thumbnail_path);
		avatar.setImageDrawable(drawable);
		mHeadImagePath = original_path;
	}

}
