/*
 * Base for screens that take a photo from the user. selectPhoto shows a dialog with album, camera
 * and cancel rows. The chosen source is started for a result, its image path is handed to
 * CropImageActivity, and the cropped paths reach the subclass through OnPhotoReady.
 * onActivityResult tells the three steps apart by request codes 10 to 12. The camera's target file
 * is kept across recreation through the saved instance state.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.DataAdapter;
import com.talbevel.inshare.crop.CropImageActivity;
import com.talbevel.inshare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PhotoBaseActivity extends BaseActivity {

	private static final int REQUEST_CODE_CAMERA = 10; // 启动相机拍照
	private static final int REQUEST_CODE_GALLERY = 11;
	private static final int REQUEST_CODE_CROP_MSG = 12;

	private File mCameraTempFile;

	/**
	 * Filled on the first selectPhoto only; positions 0, 1 and 2 are the album, camera and cancel
	 * rows that OnSelect switches on.
	 */
	private List<String> dataList = new ArrayList<String>();

	protected void selectPhoto() {
		if (dataList.size() == 0) {
			dataList.add("从相册选择");
			dataList.add("拍照");
			dataList.add("取消");
		}
		showDataDialog(this);
	}

	private Dialog showDataDialog(Context context) {

		final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_ui, null);

		((TextView) layout.findViewById(R.id.title)).setText("选择照片来源");
		LinearLayout layoutFrame = (LinearLayout) layout
				.findViewById(R.id.frameLayout);
		// The sheet is 85% of the screen width, e.g. 720 pixels gives (int) 612.0 = 612.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) (0.85 * Constants.WIDTH_PIXELS),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutFrame.setLayoutParams(layoutParams);

		ListView listView = (ListView) layout.findViewById(R.id.listview);
		DataAdapter adapter = new DataAdapter(inflater, dataList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog closes before the chosen source starts; cancel (position 2) does
				// nothing more.
				dialog.cancel();
				OnSelect(position);
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围可消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/**
	 * Only 0 (album) and 1 (camera) start anything; any other position does nothing.
	 */
	private void OnSelect(int position) {
		if (position == 0) {
			Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT);
			getImageByalbum.setType("image/*");
			getImageByalbum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(getImageByalbum, REQUEST_CODE_GALLERY);
		} else if (1 == position) {
			StartCamera();
		}
	}

	private void StartCamera() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String cameraTempFileName = "tuqutemp.jpg";
		// A fixed name under Constants.MX_FILE_PATH_HOME, so each capture overwrites the previous
		// one.
		mCameraTempFile = new File(Constants.MX_FILE_PATH_HOME
				+ cameraTempFileName);
		Uri pictureUri = Uri.fromFile(mCameraTempFile);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		intentFromCapture.putExtra(
				MediaStore.EXTRA_SIZE_LIMIT, 256 * 1024);
		intentFromCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
	}

	// The camera's file outlives a screen that the system recreates while the camera is in front.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCameraTempFile != null) {
			outState.putString("cameraTempFile", mCameraTempFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getString("cameraTempFile") != null) {
			mCameraTempFile = new File(savedInstanceState.getString("cameraTempFile"));
		}
	}

	/**
	 * The flag tells the crop screen whether the image came from the camera; its result returns
	 * under REQUEST_CODE_CROP_MSG.
	 */
	private void StartCropImage(String imgPath, boolean isFromCamera) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		intent.setClass(this, CropImageActivity.class);
		extras.putBoolean("return-data", true);
		extras.putString("com.talbevel.inshare.intent.extra.EXTRA_PHOTO_PATH", imgPath);
		extras.putBoolean("com.talbevel.inshare.intent.extra.EXTRA_IMAGE_SOURCE", isFromCamera);
		intent.putExtras(extras);
		startActivityForResult(intent, REQUEST_CODE_CROP_MSG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled. super.onActivityResult is reached only when a case ends
		// with break, not after any of the returns.
		if (RESULT_OK == resultCode) {
			Bundle bundle = null;
			if (null != data) {
				bundle = data.getExtras();
			}
			switch (requestCode) {
			case (REQUEST_CODE_CAMERA):

				// File.length is 0 for a missing or empty file, so no crop starts when the camera
				// saved nothing.
				if (mCameraTempFile.length() > 0) {
					StartCropImage(mCameraTempFile.getPath(), true);
				} else {
					return;
				}
				break;
			case (REQUEST_CODE_GALLERY):

				if (resultCode != RESULT_OK || data == null) {
					return;
				}

				Uri imgUri = data.getData();
				String path = null;

				// Content URIs are resolved through the provider: the path is the DATA column of
				// the first row; without a row or that column nothing is picked.
				if (imgUri.toString().startsWith("content://")) {

					ContentResolver c = getContentResolver();
					Cursor cursor = c.query(imgUri, null, null, null, null);
					if (cursor == null) {
						return;
					}
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						return;
					}
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片文件路径

				} else if (imgUri.toString().startsWith("file://")) {
					path = imgUri.toString().replace("file://", "");
				} else if (imgUri.toString().startsWith("data://")) {
					path = imgUri.toString().replace("data://", "");
				} else {
					LogUtil.i("File Error: " + imgUri.toString());
					return;
				}
				LogUtil.i("imgPath: " + path);
				StartCropImage(path, false);

				break;
			case REQUEST_CODE_CROP_MSG:

				if (resultCode == RESULT_OK) {
					if (null != data) {
						// Both paths come from the crop screen's extras; getString yields null for
						// an absent key, and that null is passed on as it is.
						String bmThumbPath = data.getExtras().getString(
								"com.talbevel.inshare.intent.extra.EXTRA_PHOTO_THUMB_PATH");
						String bmPath = data.getExtras().getString(
								"com.talbevel.inshare.intent.extra.EXTRA_PHOTO_PATH");

						OnPhotoReady(bmPath, bmThumbPath);
					}
				} else {
					return;
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Called once a crop returns OK with data: the first argument is the full image path, and the
	 * second is the thumbnail path.
	 */
	protected abstract void OnPhotoReady(String bmPath, String bmThumbPath);
}
