/*
 * Uploads a list of local photos into the album named by the "albumsid" extra and shows a progress
 * bar while doing so. A worker thread started in onCreate runs postData, which decodes each photo,
 * rotates it upright, re-encodes it as JPEG into Constants.MX_FILE_PATH_HOME, and issues one
 * UploadRequest per photo with its cover flag, EXIF location and shoot time. Each success message
 * to handler advances the bar by one. When the count reaches the number of photos, the screen sets
 * the album refresh flag, opens AlbumInfoActivity and finishes, while any failure toasts and
 * finishes.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadActivity extends BaseActivity {
	/**
	 * Read with Bundle.getInt, so it is 0 when the extra is absent.
	 */
	private int albumsid;
	private ArrayList<String> photos;
	/**
	 * Photo count fixed at start; it is both the bar's range and the count of successes that ends
	 * the screen.
	 */
	private int max;

	private ImageView imageView;
	private TextView progressTv;
	private ProgressBar progressBar;

	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	private Context mCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.upload_activity);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			albumsid = bundle.getInt("albumsid");
			photos = bundle.getStringArrayList("photos");
		}

		initPage();

		System.gc();
		new Thread(new Runnable() {
			@Override
			public void run() {
				postData();
			}
		}).start();
	}

	private void initPage() {
		mCon = this;
		imageView = (ImageView) findViewById(R.id.imageView);
		progressTv = (TextView) findViewById(R.id.progress_tv);
		progressBar = (ProgressBar) findViewById(R.id.loadProgressBar);

		max = photos.size();
		progressBar.setMax(max);

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(
				R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(100, 100));

		if (photos == null) {
			photos = new ArrayList<String>();
		} else {
			// The preview shows the first photo, the cover, preferring its thumbnail file when one
			// exists with nonzero length, else the original path.
			String imgUrl = photos.get(0);
			if (!StringUtils.isEmpty(imgUrl)) {

				String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl);
				File file = new File(thumbnailPath);

				if (!file.exists() || (file.exists() && file.length() <= 0)) {
					thumbnailPath = imgUrl;
				}
				bitmapUtils.display(imageView, thumbnailPath,
						bmBitmapDisplayConfig);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that come after onDestroy cleared the fields, e.g. after a failure closed
			// the screen, are dropped.
			if (isDestroyed()) {
				return;
			}

			closeLoadingDialog();
			switch (msg.what) {
			case 0:
			{
				System.gc();
				// Each success message adds one. The percent uses integer division before the
				// float cast: with max 3, after the first success 1*100/3 = 33 gives "33.0%, 1/3".
				int current = progressBar.getProgress();
				current++;
				if (current < max) {
					progressBar.setProgress(current);
					progressBar.setSecondaryProgress(current);
					progressTv.setText(((float) (current * 100 / max)) + "%, "
							+ current + "/" + max);
				} else {
					progressBar.setProgress(max);
					progressBar.setSecondaryProgress(max);
					progressTv.setText("100%, " + max + "/" + max);
					// Marks the album for refresh before opening its detail screen.
					AppSetting.setRefreshAlbumMsg(mCon, true);

					Intent intent = new Intent(mCon, AlbumInfoActivity.class);
					intent.putExtra("albumsid", albumsid);
					startActivity(intent);
					finish();
				}
				break;
			}
			case 1:
			case -1:
			{
				// Failures from storing a photo (what 1) or from the upload handler both end the
				// screen.
				toast(mCon, (String) msg.obj);
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread, so results reach the UI only through handler messages.
	 */
	private void postData() {
		// The loop keeps its own reference, as onDestroy clears the field while it may still run.
		final ArrayList<String> photos = this.photos;
		for (int i = 0; i < photos.size(); i++) {
			int index=i+1;
			UploadRequest request = new UploadRequest();
			request.setAlbumsid(albumsid);
			// Only the first photo is sent as the album cover.
			if (i == 0) {
				request.setIs_cover(1);
			} else {
				request.setIs_cover(0);
			}

			String path = photos.get(i);
			// Keeps the text after the last '/', so "/sdcard/DCIM/a.jpg" is stored as "a.jpg";
			// sources with the same file name map to the same newPath.
			String name = path.substring(path.lastIndexOf("/") + 1,
					path.length());

			String newPath = Constants.MX_FILE_PATH_HOME + name;

			Bitmap bmp = BitmapUtil.instance().getImage(path);
			int degree = BitmapUtil.readBitmapDegree(path);
			// Bitmap.compress writes no EXIF orientation, so the rotation is applied to the pixels
			// before re-encoding.
			if (degree != 0) {
				bmp = BitmapUtil.rotaingBitmap(degree, bmp);
			}
			boolean result = FileUtil.getInstance().storeImageToFile(bmp,
					newPath, Bitmap.CompressFormat.JPEG, 75);
			// Each decoded bitmap is recycled before the next photo is decoded.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			// Stops the loop at the first photo that cannot be stored; requests already issued are
			// left as they are.
			if (!result) {
				handler.obtainMessage(1, "图片数据错误!").sendToTarget();
				break;
			}

			try {
				request.setImage(new File(newPath));

				// Only the last request carries status 1 and the total image count.
				if (i == photos.size() - 1) {
					request.setStatus(1);
					request.setImage_count(photos.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// EXIF is read from the original file because the re-encoded copy has none. Lat
				// and lng are set only when getLatLong returns true, and the shoot time may be
				// null.
				ExifInterface exif = new ExifInterface(path);
				float[] output = new float[2];
				if (exif.getLatLong(output)) {
					request.setLat(output[0]);
					request.setLng(output[1]);
				}

				request.setShoot_time(exif.getAttribute(ExifInterface.TAG_DATETIME));

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Index is the photo's 1-based position in the list.
			new UploadHandler(handler,index).excute(request);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is never called, so the default back handling never runs and back cannot close the
		// screen during the upload; the first back press is reported as handled.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
	}

	@Override
	protected void onDestroy() {
		// The worker thread keeps its own list reference, so clearing this field does not stop
		// uploads already under way.
		photos = null;
		imageView = null;
		progressBar = null;
		progressTv = null;
		bitmapUtils = null;
		bmBitmapDisplayConfig = null;
		System.gc();
		super.onDestroy();
	}
}
