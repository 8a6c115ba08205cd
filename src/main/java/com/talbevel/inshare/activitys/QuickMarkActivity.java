/*
 * Shows a user's profile card from the PersonalInfoResponseData passed as the "data" extra:
 * nickname, address, ID, gender icon, avatar and QR code image. Two display configs are prepared,
 * a plain one for the QR code and a rounded one with a placeholder for the avatar. Tapping the
 * avatar opens ZoomActivity with the full-size image URL.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

/**
 * 二维码页面
 */
public class QuickMarkActivity extends BaseActivity {
	private PersonalInfoResponseData data;
	public BitmapUtils bitmapUtils,bitmapUtils2;;
	BitmapDisplayConfig bmBitmapDisplayConfig,bmBitmapDisplayConfig2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickmark_activity);
		// May be null; initPage does all of its work, including wiring left_iv, only when a
		// profile is present.
		data = (PersonalInfoResponseData) getIntent().getSerializableExtra("data");
		initPage();
	}

	private void initPage() {
		if (data != null) {
			bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 像素优化 减小内存开销
			bmBitmapDisplayConfig = new BitmapDisplayConfig();
			bmBitmapDisplayConfig.setShowOriginal(false); // 显示原始图片, 不压缩. 尽量不要使用, 图片太大时容易OOM.
			bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			
			bitmapUtils2 = new BitmapUtils(this);
			bitmapUtils2.configDefaultLoadingImage(R.drawable.photo_default);
			bitmapUtils2.configDefaultLoadFailedImage(R.drawable.photo_default);
			bitmapUtils2.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bmBitmapDisplayConfig2 = new BitmapDisplayConfig();
			bmBitmapDisplayConfig2.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
			bmBitmapDisplayConfig2.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
			bmBitmapDisplayConfig2.setShowOriginal(false); // 显示原始图片, 不压缩. 尽量不要使用, 图片太大时容易OOM.
			// Rounds the avatar using Constants.ROUND_RADIUS and shows photo_default while it
			// loads or if loading fails.
			bmBitmapDisplayConfig2.setRoundStyle(true); 
			bmBitmapDisplayConfig2.setRound(Constants.ROUND_RADIUS);
			bmBitmapDisplayConfig2.setBitmapConfig(Bitmap.Config.RGB_565);
			findViewById(R.id.left_iv).setOnClickListener(this);
			((TextView) findViewById(R.id.nick_name_tv)).setText(data.getNickname());
			((TextView) findViewById(R.id.address_tv)).setText(data.getAddress());
			((TextView) findViewById(R.id.id_tv)).setText("ID: "+data.getUserid());
			// Gender code 2 switches to the women icon; any other value keeps the layout's default
			// icon.
			if (data.getGender() == 2) {// 女
				((ImageView) findViewById(R.id.gender_iv)).setBackgroundResource(R.drawable.gender_women_icon);
			}
			ImageView avatar = (ImageView) findViewById(R.id.avatar_iv);
			// The avatar uses the rounded config, so its placeholder and rounding come from
			// bmBitmapDisplayConfig2.
			bitmapUtils.display(avatar, data.getAvatar(), bmBitmapDisplayConfig2);
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userAvatar = data.getAvatar();
					// An empty avatar URL makes the tap do nothing.
					if (!StringUtils.isEmpty(userAvatar)) {
						Intent intent = new Intent(QuickMarkActivity.this, ZoomActivity.class);
						// String.replace swaps every "_thumb" for "_origin", so ".../a_thumb.jpg"
						// becomes ".../a_origin.jpg".
						userAvatar = userAvatar.replace("_thumb", "_origin");
						intent.putExtra("imageUrl", userAvatar);
						startActivity(intent);
					}
				}
			});
			// The QR code is loaded with the plain config, without rounding.
			bitmapUtils.display(((ImageView) findViewById(R.id.quickmark_iv)), data.getQrcode(), bmBitmapDisplayConfig);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_iv:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the profile and loader references before the superclass teardown.
		data = null;
		if (bitmapUtils != null) {
			bitmapUtils = null;
		}
		if (bmBitmapDisplayConfig != null) {
			bmBitmapDisplayConfig = null;
		}
		if (bitmapUtils2 != null) {
			bitmapUtils2 = null;
		}
		if (bmBitmapDisplayConfig2 != null) {
			bmBitmapDisplayConfig2 = null;
		}
		super.onDestroy();
	}
}
