/*
 * Lets the user edit their nickname, address, gender and avatar, seeded from the serializable
 * "data" extra when the caller passes one. Edits to the text fields, a gender pick or a new photo
 * from OnPhotoReady set isRefreshed, and Save sends an UpdateUserInfoRequest only when that flag
 * is set. getData builds the request and hands it to UpdateUserInfoHandler, whose reply comes back
 * through handler. On success the handler copies the new values into the cached
 * Constants.userinfo, saves them through DBHelper, and returns isRefreshed to the caller as a
 * result extra.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.http.response.UpdateUserInfoResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;

/**
 * Edits the current user's nickname, address, gender and avatar. The "data" extra seeds the
 * fields; without it nothing is pre-filled.
 */
public class UpdateUserInfoActivity extends PhotoBaseActivity {
	/**
	 * 昵称
	 */
	private EditText nickName;
	/**
	 * 住址
	 */
	private EditText address;
	/**
	 * 头像
	 */
	private ImageView avatar;
	/**
	 * 性别
	 */
	private ImageView genderIv;
	private TextView gender;

	/**
	 * 性别
	 */
	private String userGender;
	/**
	 * These hold the values seeded from "data" and stay null without it; Save compares the field
	 * text against userName and userAddress, and because "".equals(null) is false, even empty
	 * fields then count as changed.
	 */
	private String userName;
	private String userAddress;
	private String userAvatar;
	private PersonalInfoResponseData data;
	/**
	 * Full-size path of a newly chosen avatar; it stays null until OnPhotoReady runs, and only
	 * then is a file attached to the request.
	 */
	private String mHeadImagePath;

	/**
	 * Nothing resets this flag to false, so once any edit sets it, it stays set for the life of
	 * the screen and is what the caller receives.
	 */
	private boolean isRefreshed;

	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_user_info_activity);
		this.setTitle("修改个人信息");
		data = (PersonalInfoResponseData) getIntent().getSerializableExtra(
				"data");
		if (data != null) {
			userName = data.getNickname();
			userAddress = data.getAddress();
			// Only "1" and "2" change the gender views in initPage; any other value leaves them as
			// the layout defines them, and getData then sends no gender.
			userGender = String.valueOf(data.getGender());
			userAvatar = data.getAvatar();
			System.out.println(userGender);
		}

		initPage();

	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.left_tv))
				.setText("取消");
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv))
				.setText("保存");
		findViewById(R.id.title_line_iv).setVisibility(View.GONE);

		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.gender_layout).setOnClickListener(this);

		avatar = (ImageView) findViewById(R.id.avatar_iv);
		genderIv = (ImageView) findViewById(R.id.gender_iv);
		gender = (TextView) findViewById(R.id.gender_tv);
		nickName = (EditText) findViewById(R.id.nike_name_et);
		address = (EditText) findViewById(R.id.address_et);

		if (data != null) {
			if (userGender.equals("1")) {
				gender.setText("男");
				genderIv.setBackgroundResource(R.drawable.gender_men_icon);
			} else if (userGender.equals("2")) {
				genderIv.setBackgroundResource(R.drawable.gender_women_icon);
				gender.setText("女");
			}

			if (!StringUtils.isEmpty(userName)) {
				nickName.setText(userName);
			}
			if (!StringUtils.isEmpty(userAddress)) {
				address.setText(userAddress);
			}
		}

		// The loader and display config are built with or without "data": OnPhotoReady needs them.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig
				.setLoadFailedDrawable(getResources().getDrawable(
						R.drawable.photo_default));
		bmBitmapDisplayConfig
				.setLoadingDrawable(getResources().getDrawable(
						R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS * 80);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		bitmapUtils.display(avatar, userAvatar, bmBitmapDisplayConfig);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv: {
			this.finish();
			break;
		}
		case R.id.right_tv: {
			// A text edit that restores the seeded value counts as no change.
			if (!nickName.getText().toString().equals(userName)) {
				this.isRefreshed = true;
			}
			if (!address.getText().toString().equals(userAddress)) {
				this.isRefreshed = true;
			}
			// When nothing has changed, Save does nothing and the screen stays open.
			if (this.isRefreshed) {
				getData();
			}
			break;
		}
		case R.id.avatar_layout: {
			selectPhoto();
			break;
		}
		case R.id.gender_layout: {
			(new AlertDialog.Builder(this).setTitle("选择性别")
					.setSingleChoiceItems(
							new String[] { "男", "女" },

							-1, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isRefreshed = true;
									switch (which) {
									case 0:
										userGender = "1";
										gender.setText("男");
										genderIv.setBackgroundResource(R.drawable.gender_men_icon);
										break;
									case 1:
										userGender = "2";
										genderIv.setBackgroundResource(R.drawable.gender_women_icon);
										gender.setText("女");
										break;
									default:
										break;
									}
									System.out.println(userGender);
									dialog.dismiss();
								}
							})).setNegativeButton("取消", null)
					.create().show();
			;
			break;
		}
		}
	}

	/**
	 * Receives UpdateUserInfoHandler replies: what 0 carries UpdateUserInfoResponseData, while 1
	 * and -1 carry a message string that is toasted, leaving the screen open for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}

			closeLoadingDialog();
			switch (msg.what) {
			case 0:
			{
				// This local shadows the field of the same name; it is the server reply, and its
				// avatar value replaces the cached one.
				UpdateUserInfoResponseData data = (UpdateUserInfoResponseData) msg.obj;
				toast(UpdateUserInfoActivity.this, "修改成功");
				Intent intent = new Intent();
				intent.putExtra("isRefreshed", isRefreshed);
				setResult(RESULT_OK, intent);
				UserInfo userinfo = Constants.userinfo;
				if (userinfo != null) {
					// userGender is null when no "data" extra was passed and no gender was picked;
					// the cached gender then stays, as the request carried none.
					if (userGender != null) {
						userinfo.setGender(Integer.parseInt(userGender));
					}
					userinfo.setNickname(nickName.getText().toString());
					// An empty address leaves the cached address as it was, although getData sent
					// a placeholder to the server in that case.
					if (!StringUtils.isEmpty(address.getText().toString())) {
						userinfo.setAddress(address.getText().toString());
					}
					if (data!=null) {
						userinfo.setAvatar(data.getAvatar());
					}
					DBHelper.getInstance().saveUserInfo(userinfo);
				}
				UpdateUserInfoActivity.this.finish();

				break;
			}
			case -1:
			case 1:
			{
				toast(UpdateUserInfoActivity.this, (String) msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds the request from the current views: an empty address becomes the placeholder "未知地址",
	 * an empty nickname is left out, and gender is sent only for "1" or "2".
	 */
	private void getData() {

		this.loadingDialog();
		UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		if (!StringUtils.isEmpty(address.getText().toString())) {
			request.setAddress(address.getText().toString());
		} else {
			request.setAddress("未知地址");
		}
		if (!StringUtils.isEmpty(nickName.getText().toString())) {
			request.setNickname(nickName.getText().toString());
		}
		if ("1".equals(userGender)) {
			request.setGender("1");
		} else if ("2".equals(userGender)) {
			request.setGender("2");
		}
		System.out.println(userGender);

		// The full-size path is uploaded, not the thumbnail shown in the view.
		if (mHeadImagePath != null) {
			try {
				request.setAvatar(new File(mHeadImagePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		new UpdateUserInfoHandler(handler).excute(request);
	}

	@Override
	protected void OnPhotoReady(String path, String thumbPath) {

		bitmapUtils
				.display(avatar, Uri.fromFile(new File(thumbPath)).toString(),
						bmBitmapDisplayConfig);
		// The thumbnail is only displayed, while the full path is stored for getData, and the flag
		// makes Save send the request even with unchanged text.
		mHeadImagePath = path;
		this.isRefreshed = true;
	}

	@Override
	protected void onDestroy() {
		// Views are released here; the isDestroyed check in handler keeps a late reply from
		// touching them.
		nickName = null;
		address = null;
		avatar = null;
		genderIv = null;
		gender = null;
		data = null;
		super.onDestroy();
	}
}
