/*
 * Reads a QR code from an image instead of a camera. The image source is the intent's data URI, or
 * else a file URI built from the "imagePath" extra, or else an image the user picks in a system
 * picker. decode runs on a new thread: loadBitmap reads the image downsampled, decodeImage passes
 * its pixels to a ZXing reader limited to QR codes, and the text (or null) is posted to handler.
 * On success the text is returned to the caller as extra "result" with RESULT_OK. On any failure
 * the activity finishes with RESULT_CANCELED, so every path ends the activity with a result.
 */
package com.talbevel.inshare.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.HybridBinarizer;
import com.talbevel.inshare.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码。这里没有相机：识别交给它的图片（intent 的 data 或 extra "imagePath"），
 * 没有时先让用户选一张图片；识别出的文字以 extra "result" 返回调用者。
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * The request code for the picker, checked in onActivityResult.
	 */
	private static final int REQ_PICK_IMAGE = 1;
	/** 识别前把图片缩到这个边长以内 */
	private static final int MAX_SIDE = 1024;

	/**
	 * Created on the main thread, so the worker's message is handled there. The message codes are
	 * the two resource ids decode_succeeded and decode_failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				toast(CaptureActivity.this, "未识别到二维码");
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);

		Uri uri = getIntent().getData();
		String path = getIntent().getStringExtra("imagePath");
		// A data URI wins over imagePath. The path is used only when no URI was given.
		if (uri == null && path != null) {
			uri = Uri.fromFile(new java.io.File(path));
		}
		if (uri != null) {
			decode(uri);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_PICK_IMAGE) {
			// If the picker is cancelled or returns no URI, the activity ends cancelled instead of
			// waiting for input.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				decode(data.getData());
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * 在后台线程识别图片，结果经 handler 回到界面线程
	 */
	private void decode(final Uri uri) {
		loadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = decodeImage(uri);
				// A null result selects decode_failed. The same handler closes the loading dialog
				// in both cases.
				Message msg = handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String decodeImage(Uri uri) {
		Bitmap bitmap = loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The array holds one int per pixel. After downsampling, both sides are at most about
		// 1024, so a full-size case is about 1024 × 1024 × 4 bytes, roughly 4 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are already copied out, so the bitmap can be freed before the slower decode
		// step.
		bitmap.recycle();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			// Any exception, including "no code found", ends as null, which the caller reports as
			// decode_failed.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			readBitmap(uri, options);
			int sample = 1;
			// Doubles the sample size until both scaled sides fit within MAX_SIDE. For a 3000×2000
			// image: sample 1 gives 3000 (too big), sample 2 gives 1500 (too big), and sample 4
			// gives 750×500, so 4 is used.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			// New options are used so inJustDecodeBounds is false on the second read and real
			// pixels are decoded.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return readBitmap(uri, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap readBitmap(Uri uri, BitmapFactory.Options options) throws Exception {
		// file: URIs are decoded by path. All other URIs go through the ContentResolver stream,
		// which is closed even when decoding throws.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return BitmapFactory.decodeFile(uri.getPath(), options);
		}
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * 把识别结果交回调用者
	 */
	private void handleDecode(String text) {
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}
}
