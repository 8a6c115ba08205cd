/*
 * Avatar cropper: decodes the photo from the intent, scaled down and turned upright, shows it
 * through an image matrix under a fixed square frame, and lets the user pan, pinch, rotate and
 * choose a colour filter. source holds the upright decode and shown holds source with the current
 * filter. matrix maps shown into the view, and keepCropCovered keeps the frame covered after each
 * change. Filtering and file writing run on plain threads while busy blocks input, and save
 * returns the paths of a 640 and a 160 pixel JPEG.
 */
package com.talbevel.inshare.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.BaseActivity;
import com.talbevel.inshare.filter.ImageFilter;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像: 拖动、双指缩放图片, 取框内的正方形; 可旋转, 可加滤镜(filter.ImageFilter).
 * 输入extra EXTRA_PHOTO_PATH(原图路径); 完成时返回RESULT_OK和裁好的图片、缩略图路径
 * (EXTRA_PHOTO_PATH / EXTRA_PHOTO_THUMB_PATH), 见PhotoBaseActivity.
 */
public class CropImageActivity extends BaseActivity {

	/**
	 * One key names the input photo and also the saved crop in the result; the other carries the
	 * thumbnail path.
	 */
	private static final String EXTRA_PHOTO_PATH = "com.talbevel.inshare.intent.extra.EXTRA_PHOTO_PATH";
	private static final String EXTRA_PHOTO_THUMB_PATH = "com.talbevel.inshare.intent.extra.EXTRA_PHOTO_THUMB_PATH";

	private static final int MAX_DECODE_SIDE = 1280;
	/**
	 * Longest side of the saved crop and of its thumbnail; smaller crops are saved at their own
	 * size.
	 */
	private static final int OUTPUT_SIZE = 640;
	private static final int THUMB_SIZE = 160;

	/**
	 * FILTER_IDS, FILTER_SELECTED_IDS and FILTERS are parallel: position i is one filter's button,
	 * selection marker and colour matrix, so all three must keep 11 entries in the same order;
	 * position 0 is the original with no matrix.
	 */
	private static final int[] FILTER_IDS = { R.id.filter_original, R.id.filter_danya, R.id.filter_gete,
			R.id.filter_guangyun, R.id.filter_heibai, R.id.filter_jiuhong, R.id.filter_landiao, R.id.filter_lomo,
			R.id.filter_menghuan, R.id.filter_qingninga, R.id.filter_yese };
	private static final int[] FILTER_SELECTED_IDS = { R.id.filter_selected_0, R.id.filter_selected_1,
			R.id.filter_selected_2, R.id.filter_selected_3, R.id.filter_selected_4, R.id.filter_selected_5,
			R.id.filter_selected_6, R.id.filter_selected_7, R.id.filter_selected_8, R.id.filter_selected_9,
			R.id.filter_selected_10 };
	private static final float[][] FILTERS = { null, ImageFilter.colormatrix_danya, ImageFilter.colormatrix_gete,
			ImageFilter.colormatrix_guangyun, ImageFilter.colormatrix_heibai, ImageFilter.colormatrix_jiuhong,
			ImageFilter.colormatrix_landiao, ImageFilter.colormatrix_lomo, ImageFilter.colormatrix_menghuan,
			ImageFilter.colormatrix_qingning, ImageFilter.colormatrix_yese };

	private ImageView imageView;
	/** 读入并按EXIF转正的图(旋转后替换) */
	private Bitmap source;
	/** source加上当前滤镜, 显示和裁剪用它 */
	private Bitmap shown;
	private int filterIndex = 0;
	/** 滤镜或保存在后台进行时不接受新的操作 */
	private boolean busy;

	/**
	 * Maps shown's pixels into imageView coordinates; gestures change it, keepCropCovered corrects
	 * it and crop inverts it.
	 */
	private final Matrix matrix = new Matrix();
	/** 裁剪框, imageView坐标 */
	private RectF cropRect;
	/**
	 * Scale at which shown just covers the crop square; set by resetMatrix and used as the lower
	 * limit for zooming out.
	 */
	private float minScale;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private int lastPointerCount;
	private CropFrame cropFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.iv_rotate).setOnClickListener(this);
		for (int id : FILTER_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		showFilterSelected();

		imageView = (ImageView) findViewById(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
		try {
			source = decode(path);
		} catch (OutOfMemoryError e) {
			source = null;
		}
		// A missing, undecodable or too large file ends the screen with RESULT_CANCELED.
		if (source == null) {
			toast(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		shown = source;
		imageView.setImageBitmap(shown);

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = currentScale();
				// 最多放大到铺满裁剪框时的5倍
				if (scale * factor > minScale * 5) {
					// Example: with minScale 0.5, current scale 2.2 and factor 1.2 the scale would
					// reach 2.64, so factor becomes 2.5 / 2.2, about 1.14, landing on 2.5.
					factor = minScale * 5 / scale;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepCropCovered();
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onImageTouch(event);
			}
		});
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// The crop square depends on the view size, known only after layout; rebuilding it
				// also resets pan and zoom, so that happens only when the size changes.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					initCropRect(right - left, bottom - top);
				}
			}
		});
		toast(this, "拖动或缩放图片, 框内部分即为头像");
	}

	/**
	 * 按屏幕大小缩小解码, 并按EXIF方向转正
	 */
	private Bitmap decode(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.min(MAX_DECODE_SIDE, Math.max(dm.widthPixels, dm.heightPixels));
		int sample = 1;
		// The sample size doubles while halving again still leaves the longer side at least
		// maxSide. Example: 4000 x 3000 with maxSide 1280: 4000 / 2 = 2000 passes, 4000 / 4 = 1000
		// does not, so sample 2 decodes about 2000 x 1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decodeStream(path, options);
		if (bitmap == null) {
			return null;
		}
		int degree;
		try {
			degree = BitmapUtil.readBitmapDegree(path);
		} catch (RuntimeException e) { // 读不了EXIF就按原方向
			degree = 0;
		}
		return degree == 0 ? bitmap : BitmapUtil.rotaingBitmap(degree, bitmap);
	}

	/**
	 * Opens a fresh stream for each pass and closes it in finally; on IOException it returns null,
	 * and in the bounds pass decode then finds no positive size.
	 */
	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 裁剪框: view中间的正方形, 四边留16dp
	 */
	private void initCropRect(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		float margin = 16 * getResources().getDisplayMetrics().density;
		// Example: a 1080 x 1600 view at density 3 has margin 48 and side 984, and the square
		// spans 48,308 to 1032,1292.
		float side = Math.min(width, height) - 2 * margin;
		if (side <= 0) {
			side = Math.min(width, height);
		}
		cropRect = new RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		if (cropFrame == null) {
			cropFrame = new CropFrame();
			// The frame is created and added to the view's overlay once; later layouts only resize
			// it.
			imageView.getOverlay().add(cropFrame);
		}
		cropFrame.setBounds(0, 0, width, height);
		resetMatrix();
	}

	/**
	 * 图片正好盖住裁剪框, 居中
	 */
	private void resetMatrix() {
		if (cropRect == null || shown == null) {
			return;
		}
		int bw = shown.getWidth();
		int bh = shown.getHeight();
		// The larger ratio makes both sides reach the frame. Example: 2000 x 1500 into a 984
		// square gives max(0.492, 0.656) = 0.656, so the image is 1312 x 984 with 164 spare pixels
		// on each side.
		minScale = Math.max(cropRect.width() / bw, cropRect.height() / bh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate(cropRect.centerX() - bw * minScale / 2, cropRect.centerY() - bh * minScale / 2);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	private boolean onImageTouch(MotionEvent event) {
		if (cropRect == null || busy) {
			return false;
		}
		// The detector sees every event, so pinching and panning can happen in the same gesture.
		scaleDetector.onTouchEvent(event);
		// 以各手指的中点跟随移动; 手指数变化时重新取起点
		int count = event.getPointerCount();
		int action = event.getActionMasked();
		float x = 0, y = 0;
		int used = 0;
		for (int i = 0; i < count; i++) {
			// The finger lifted on ACTION_POINTER_UP is left out, so the centre is that of the
			// fingers that remain.
			if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			used++;
		}
		if (used > 0) {
			x /= used;
			y /= used;
		}
		// Translating only when the finger count matches the previous event keeps the image from
		// jumping when a finger is added or lifted.
		if (action == MotionEvent.ACTION_MOVE && used == lastPointerCount) {
			matrix.postTranslate(x - lastX, y - lastY);
			keepCropCovered();
		}
		lastX = x;
		lastY = y;
		lastPointerCount = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? 0 : used;
		return true;
	}

	/**
	 * 不让图片小于或移出裁剪框
	 */
	private void keepCropCovered() {
		float scale = currentScale();
		if (scale < minScale) {
			matrix.postScale(minScale / scale, minScale / scale, cropRect.centerX(), cropRect.centerY());
		}
		RectF rect = new RectF(0, 0, shown.getWidth(), shown.getHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// The image is at least as large as the frame, so on each axis at most one edge can leave
		// a gap; a left edge at 60 with the frame at 48 gives dx -12.
		if (rect.left > cropRect.left) {
			dx = cropRect.left - rect.left;
		} else if (rect.right < cropRect.right) {
			dx = cropRect.right - rect.right;
		}
		if (rect.top > cropRect.top) {
			dy = cropRect.top - rect.top;
		} else if (rect.bottom < cropRect.bottom) {
			dy = cropRect.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While a filter or a save runs, every button, cancel included, is ignored.
		if (busy) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_tv:
			setResult(RESULT_CANCELED);
			finish();
			return;
		case R.id.right_tv:
			save();
			return;
		case R.id.iv_rotate:
			rotate();
			return;
		}
		for (int i = 0; i < FILTER_IDS.length; i++) {
			if (FILTER_IDS[i] == v.getId() && i != filterIndex) {
				filterIndex = i;
				showFilterSelected();
				applyFilter();
			}
		}
	}

	private void showFilterSelected() {
		for (int i = 0; i < FILTER_SELECTED_IDS.length; i++) {
			findViewById(FILTER_SELECTED_IDS[i]).setVisibility(i == filterIndex ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 顺时针转90度, 滤镜保留
	 */
	private void rotate() {
		try {
			source = BitmapUtil.rotaingBitmap(90, source);
		} catch (OutOfMemoryError e) {
			toast(this, "内存不足");
			return;
		}
		if (filterIndex == 0) {
			// showBitmap resets the matrix because width and height have swapped.
			showBitmap(source);
		} else {
			applyFilter();
		}
	}

	private void showBitmap(Bitmap bitmap) {
		shown = bitmap;
		imageView.setImageBitmap(shown);
		resetMatrix();
	}

	private void applyFilter() {
		if (filterIndex == 0) {
			showBitmap(source);
			return;
		}
		busy = true;
		loadingDialog();
		// source and the filter values are captured now, so a later rotate cannot change what this
		// thread filters.
		final Bitmap input = source;
		final float[] filter = FILTERS[filterIndex];
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap output = null;
				try {
					output = new ImageFilter(input).iosFilter(filter);
				} catch (OutOfMemoryError e) {
					output = null;
				}
				final Bitmap result = output;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						busy = false;
						closeLoadingDialog();
						if (isFinishing()) {
							return;
						}
						if (result != null) {
							boolean sameSize = result.getWidth() == shown.getWidth()
									&& result.getHeight() == shown.getHeight();
							shown = result;
							imageView.setImageBitmap(shown);
							if (sameSize) { // 保持当前的位置和缩放
								imageView.setImageMatrix(matrix);
							} else { // 旋转过
								resetMatrix();
							}
						} else {
							toast(CropImageActivity.this, "内存不足");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 裁剪框对应的图片部分; 还没有布局时取中间的正方形
	 */
	private Bitmap crop() {
		int bw = shown.getWidth();
		int bh = shown.getHeight();
		Rect area;
		Matrix inverse = new Matrix();
		// The inverse matrix maps the frame back into bitmap pixels. Example: shown 2000 x 1500 at
		// scale 0.656, moved by -116,308, with the frame at 48,308 to 1032,1292, gives 250,0 to
		// 1750,1500, a 1500 pixel square.
		if (cropRect != null && matrix.invert(inverse)) {
			RectF rect = new RectF(cropRect);
			inverse.mapRect(rect);
			area = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
			// Rounding can step just past the bitmap, so the area is clipped to it; if there is no
			// overlap at all, the whole bitmap is used.
			if (!area.intersect(0, 0, bw, bh)) {
				area.set(0, 0, bw, bh);
			}
		} else {
			int side = Math.min(bw, bh);
			area = new Rect((bw - side) / 2, (bh - side) / 2, (bw + side) / 2, (bh + side) / 2);
		}
		// At least 1 pixel per side, since createBitmap rejects zero sizes.
		return Bitmap.createBitmap(shown, area.left, area.top, Math.max(1, area.width()), Math.max(1, area.height()));
	}

	private void save() {
		busy = true;
		loadingDialog("", "正在保存...", false);
		final Bitmap cropped;
		try {
			// Cropping stays on the UI thread, where an OutOfMemoryError can still clear busy and
			// the dialog.
			cropped = crop();
		} catch (OutOfMemoryError e) {
			busy = false;
			closeLoadingDialog();
			toast(this, "内存不足");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = "crop_" + System.currentTimeMillis();
				final String path = Constants.MX_FILE_PATH_HOME + name + ".jpg";
				final String thumbPath = Constants.MX_FILE_PATH_HOME + name + "_thumb.jpg";
				boolean ok;
				try {
					new File(Constants.MX_FILE_PATH_HOME).mkdirs();
					// The && skips the thumbnail when the main image fails, and either failure
					// leads to the failure toast and no result.
					ok = FileUtil.getInstance().storeImageToFile(scaleTo(cropped, OUTPUT_SIZE), path,
							Bitmap.CompressFormat.JPEG, 90)
							&& FileUtil.getInstance().storeImageToFile(scaleTo(cropped, THUMB_SIZE), thumbPath,
									Bitmap.CompressFormat.JPEG, 90);
				} catch (OutOfMemoryError e) {
					ok = false;
				}
				final boolean saved = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						busy = false;
						closeLoadingDialog();
						if (saved) {
							Intent data = new Intent();
							data.putExtra(EXTRA_PHOTO_PATH, path);
							data.putExtra(EXTRA_PHOTO_THUMB_PATH, thumbPath);
							setResult(RESULT_OK, data);
							finish();
						} else {
							toast(CropImageActivity.this, "保存失败");
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap scaleTo(Bitmap bitmap, int size) {
		if (bitmap.getWidth() <= size && bitmap.getHeight() <= size) {
			return bitmap;
		}
		// Fits the longer side to size and keeps the ratio: 1500 x 1000 at 640 gives scale 0.4267
		// and 640 x 427.
		float scale = Math.min(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * 盖在图片上: 框外变暗, 框线白色
	 */
	private class CropFrame extends Drawable {
		private final Paint dimPaint = new Paint();
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CropFrame() {
			dimPaint.setColor(0x99000000);
			linePaint.setColor(0xFFFFFFFF);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		@Override
		public void draw(Canvas canvas) {
			if (cropRect == null) {
				return;
			}
			// Four dim bands cover the area outside the frame without overlapping, and the border
			// is then stroked on top.
			Rect b = getBounds();
			canvas.drawRect(b.left, b.top, b.right, cropRect.top, dimPaint);
			canvas.drawRect(b.left, cropRect.bottom, b.right, b.bottom, dimPaint);
			canvas.drawRect(b.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
			canvas.drawRect(cropRect.right, cropRect.top, b.right, cropRect.bottom, dimPaint);
			canvas.drawRect(cropRect, linePaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
