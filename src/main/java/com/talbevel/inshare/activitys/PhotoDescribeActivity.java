/*
 * Collects a description for photos picked on earlier screens, shows the first photo, and uploads
 * all of them when the submit button is pressed. A background thread re-encodes each photo and
 * fills one shared UploadRequest with the image, EXIF coordinates and shoot time. It then hands
 * that request to a new UploadHandler for each index. The handler field receives the replies and
 * drives the progress bar. When the count reaches the photo total, it closes the selection and
 * preview screens, flags the album for refresh and opens AlbumInfoActivity.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoDescribeActivity extends BaseActivity {

	private ArrayList<String> selectPhotos;
	private EditText description;
	private TextView progressTv;
	private LinearLayout progressLayout;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	/**
	 * Album id from the launching intent, 0 if absent; it is sent with every upload and passed on
	 * to AlbumInfoActivity.
	 */
	private int albumsid;
	private ProgressBar progressBar;
	/**
	 * Number of selected photos, fixed in initPage; it is both the progress bar's maximum and the
	 * upload loop's bound.
	 */
	private int max;
	private Context mCon;

	/**
	 * Runs on the main thread. UploadHandler posts here with what 0 for each finished image, and
	 * -1 or 1 with a String message in obj. Replies that come after onDestroy are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			closeLoadingDialog();
			switch (msg.what) {
			// -1 and 1 carry an error message to show
			case -1:
			case 1:
				toast(PhotoDescribeActivity.this, (String) msg.obj);
				break;
			// 0: one image uploaded
			case 0:
				System.gc();
				// The bar itself stores the count of finished uploads between messages.
				int current = progressBar.getProgress();
				current += 1;
				if (current < max) {
					progressBar.setProgress(current);
					progressBar.setSecondaryProgress(current);
					// The percentage is computed with integer division before the float cast, so
					// with max 3 and current 1 it reads "33.0%, 1/3".
					progressTv.setText(((float) (current * 100 / max)) + "%, " + current + "/" + max);
				} else {
					progressBar.setProgress(max);
					progressBar.setSecondaryProgress(max);
					progressTv.setText("100%, " + max + "/" + max);
					// The earlier selection and preview screens are closed through their static
					// instance fields before the album screen is opened.
					SelectPhotosActivity.instance.finish();
					PreViewActivity.instance.finish();
					AppSetting.setRefreshAlbumMsg(mCon, true);
					AppSetting.setRefreshAlbumInfo(mCon, true);
					Intent intent = new Intent(mCon, AlbumInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("albumsid", albumsid);

					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_describe_activity);
		setTitle("描述一下");
		albumsid = getIntent().getIntExtra("albumsid", 0);
		selectPhotos = getIntent().getStringArrayListExtra("photos");
		// A missing extra is replaced by an empty list, so size() can be called on it.
		if (selectPhotos == null) {
			selectPhotos = new ArrayList<String>();
		}
		initPage();
	}

	private void initPage() {
		mCon = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((TextView) findViewById(R.id.right_tv)).setTextColor(getResources().getColor(R.color.blue_black_textview_selector));
		((Button) findViewById(R.id.right_tv)).setText("提交");
		description = (EditText) findViewById(R.id.photo_describe_et);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.GONE);
		progressTv = (TextView) findViewById(R.id.progress_tv);
		progressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		max = selectPhotos.size();
		progressBar.setMax(max);
		bitmapUtils = new BitmapUtils(this);

		// 设置默认加载图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		// 设置加载失败的默认图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// 设置显示配置对象
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		// 设置是否显示原图
		bmBitmapDisplayConfig.setShowOriginal(false);
		// 设置加载失败的默认显示图片
		bmBitmapDisplayConfig.setLoadFailedDrawable(this.getResources().getDrawable(R.drawable.default_photo));
		// 设置加载中的默认显示图片
		bmBitmapDisplayConfig.setLoadingDrawable(this.getResources().getDrawable(R.drawable.default_photo));
		// 设置图片格式
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// 取第一张图片的路径
		String imgUrl = selectPhotos.get(0);
		if (!StringUtils.isEmpty(imgUrl)) {
			String thumbUrl = ImageUtils.getThumbnailPath(imgUrl);
			File file = new File(thumbUrl);
			// The thumbnail is shown only if its file exists and is non-empty; otherwise the full
			// image path is loaded.
			if (file.exists() && (file.length() > 0)) {

			} else {
				thumbUrl = imgUrl;
			}
			bitmapUtils.display(((ImageView) findViewById(R.id.photo_iv)), thumbUrl, bmBitmapDisplayConfig);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			progressLayout.setVisibility(View.VISIBLE);
			// Decoding, re-encoding and the uploads run off the main thread; results come back
			// only through handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					System.gc();
					postData();
				}
			}).start();
			// The button is made unclickable right after the thread starts, so a second tap cannot
			// start another upload of the same photos.
			findViewById(R.id.right_tv).setClickable(false);
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void postData() {
		// The loop keeps its own reference, as onDestroy clears the field while it may still run.
		final ArrayList<String> selectPhotos = this.selectPhotos;
		// 发送请求
		UploadRequest request = new UploadRequest();
		request.setAlbumsid(albumsid);
		request.setDescription(description.getText().toString());
		request.setImage_count(selectPhotos.size());
		for (int i = 0; i < max; i++) {
			String imagePath = null;
			String photoName = null;
			String image = selectPhotos.get(i);
			if (image != null) {
				imagePath = selectPhotos.get(i);
				// The name is the text after the last slash, so /sdcard/DCIM/a.jpg gives a.jpg;
				// photos with the same name from different folders map to the same store path.
				photoName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
				String storePath = Constants.MX_FILE_PATH_HOME + photoName;
				Bitmap bmp = BitmapUtil.instance().getImage(imagePath);
				// A photo with a non-zero EXIF orientation is rotated by that many degrees, so the
				// saved JPEG holds the turned pixels.
				int ditgree = BitmapUtil.readBitmapDegree(imagePath);
				if (ditgree != 0) {
					bmp = BitmapUtil.rotaingBitmap(ditgree, bmp);
				}
				boolean stored = FileUtil.getInstance().storeImageToFile(bmp, storePath, Bitmap.CompressFormat.JPEG, 75);
				// The bitmap is recycled once it has been written, because only the saved file is
				// attached to the request.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				if (stored) {
					File origin_image = new File(storePath);
					try {
						request.setImage(origin_image);
						// Status 1 is set only for the last index.
						if (i == selectPhotos.size() - 1) {
							request.setStatus(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// After a failed save, the error goes out with what 1, but the request is
					// still sent below, carrying whatever image it held before.
					handler.obtainMessage(1, "图片数据错误!").sendToTarget();
				}
				// 获得图片的经纬度和拍摄时间
				try {
					ExifInterface exifInterface = new ExifInterface(imagePath);
					float[] latLog = new float[2];
					// Coordinates come from EXIF; an image without them is sent with 0, as the first
					// one would be.
					boolean hasLatLong = exifInterface.getLatLong(latLog);
					if (hasLatLong) {
						request.setLat(latLog[0]);
						request.setLng(latLog[1]);
					} else {
						request.setLat(0);
						request.setLng(0);
					}
					String timeStamp = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
					request.setShoot_time(timeStamp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs for every index, including null entries and failed saves. Each time the same
			// request object goes out with index i, and each reply with what 0 counts toward max.
			new UploadHandler(handler, i).excute(request);
		}
	}

	protected void onDestroy() {
		// 释放引用
		selectPhotos = null;
		description = null;
		progressLayout = null;
		progressTv = null;
		bitmapUtils = null;
		bmBitmapDisplayConfig = null;
		System.gc();
		super.onDestroy();
	}
}
