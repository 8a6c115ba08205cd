/*
 * Full-screen viewer: takes the image address from the launching intent, loads it into a zoomable
 * PhotoView with one placeholder for loading and failure, and closes on a single tap.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏查看一张图片(头像、二维码名片、照片详情的大图): extra "imageUrl"为图片地址, 可双指缩放, 单击关闭
 */
public class ZoomActivity extends BaseActivity {

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_activity);
		String imageUrl = getIntent().getStringExtra("imageUrl");

		PhotoView photoView = (PhotoView) findViewById(R.id.image);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});

		// Kept as a field so onDestroy reaches the same instance that started the load.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_photo);
		// RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		// 不压缩到View大小(按屏幕大小解码), 放大后仍清楚
		displayConfig.setShowOriginal(false);
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(photoView, imageUrl, displayConfig);
	}

	@Override
	protected void onDestroy() {
		// Stops the loader's work when the viewer closes, before the activity is torn down.
		bitmapUtils.stopTasks();
		super.onDestroy();
	}
}
